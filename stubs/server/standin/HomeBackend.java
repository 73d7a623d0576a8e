/*
 * Part of the plain stand-in server (see StandInServer): the message centre's list and message pages, over each
 * user's messages (AppBackend.User.messages, which AppBackend counts for the main screen). Answers are computed from
 * the request and that state.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class HomeBackend {

    private final StandInServer server;

    HomeBackend(StandInServer server) {
        this.server = server;
        server.route("POST", "/view/message/list", req -> server.app.withUser(req, this::messageList));
        server.route("POST", "/view/message/info", req -> server.app.withUser(req, this::messageInfo));
    }

    /** Sends the user a message (messageType 0 活动通知, 1 系统消息, 2 我的消息), as the backend does on an event. */
    public Map<String, Object> addMessage(String mobile, int messageType, String content) {
        List<Map<String, Object>> list = server.app.users.get(mobile).messages;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", String.valueOf(list.size() + 1));
        m.put("messageType", messageType);
        m.put("content", content);
        m.put("createTime", String.format("2026-01-%02d 10:00:00", list.size() % 28 + 1));
        m.put("isRead", false);
        list.add(m);
        return m;
    }

    /** One page (page from 1, size) of the user's messages of a type, newest first. */
    private Reply messageList(Req req, AppBackend.User user) {
        Integer type = Integer.valueOf(req.get("messageType"));
        int page = Integer.parseInt(req.get("page"));
        int size = Integer.parseInt(req.get("size"));
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> m : user.messages) if (type.equals(m.get("messageType"))) ofType.add(0, m);
        int from = Math.min((page - 1) * size, ofType.size());
        return Reply.ok(ofType.subList(from, Math.min(from + size, ofType.size())));
    }

    /** The message, which is read from now on. */
    private Reply messageInfo(Req req, AppBackend.User user) {
        for (Map<String, Object> m : user.messages) {
            if (String.valueOf(m.get("messageId")).equals(req.get("messageId"))) {
                m.put("isRead", true);
                return Reply.ok(m);
            }
        }
        return Reply.error(400, "C", "消息不存在");
    }
}
