/*
 * Part of the plain stand-in server (see StandInServer): the app's backend for the home page (its sections, banners
 * and load-time checks) and the message centre, with the sections, banners and each user's messages and pending
 * level-up and gifts kept in memory. Answers are computed from the request and that state.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class HomeBackend {

    private static final List<String> FLM_SORTS = Arrays.asList("1", "2", "3", "4");

    /** A message of the message centre; messageType 0 活动通知, 1 系统消息, 2 我的消息. */
    public static final class Message {
        public final String messageId;
        public final int messageType;
        public final String content;
        public final String createTime;
        public boolean isRead;

        Message(String messageId, int messageType, String content, String createTime) {
            this.messageId = messageId;
            this.messageType = messageType;
            this.content = content;
            this.createTime = createTime;
        }
    }

    /** The home page's sections in order: type 1 banners (bannerData), type 2 items (itemData). */
    public final List<Map<String, Object>> sections = new CopyOnWriteArrayList<>();
    /** Banners by place code ("pop" the load-time pop-up, "a_b" the legacy home's). */
    public final Map<String, List<Map<String, Object>>> banners = new ConcurrentHashMap<>();
    /** mobile → the user's messages, oldest first */
    public final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    /** mobile → the level the user has newly reached (checkLevelUp) */
    public final Map<String, String> levelUps = new ConcurrentHashMap<>();
    /** mobile → the user's unopened gifts: {profitTipsId, giftMoney, giftSort}; giftSort XLP (LKL device), JT
     * (training allowance), 1–4 (FLM sub-account packets) or another kind (consumption rebate) */
    public final Map<String, List<Map<String, Object>>> gifts = new ConcurrentHashMap<>();
    /** mobile → the status of the user's FLM POS order while the FLM POS offer runs for them (0: none bought) */
    public final Map<String, Integer> flmPosOrders = new ConcurrentHashMap<>();

    HomeBackend(StandInServer server) {
        server.route("POST", "/index/category/indexAndBannerList", req -> Reply.ok(sections));
        server.route("GET", "/banners/{code}", req -> Reply.ok(banners.getOrDefault(req.get("code"), new ArrayList<>())));
        server.route("POST", "/checkLevelUp", req -> server.app.withUser(req, this::checkLevelUp));
        server.route("GET", "/checkGift", req -> server.app.withUser(req, this::checkGift));
        server.route("GET", "/flmBannerStatus", req -> server.app.withUser(req, this::flmBannerStatus));
        server.route("POST", "/checkFlmGift", req -> server.app.withUser(req, this::checkFlmGift));
        server.route("POST", "/view/message/count", req -> server.app.withUser(req, this::messageCount));
        server.route("POST", "/view/message/list", req -> server.app.withUser(req, this::messageList));
        server.route("POST", "/view/message/info", req -> server.app.withUser(req, this::messageInfo));
    }

    /** Adds a section of banners (each {title, myurl, img}) to the home page. */
    public void addBannerSection(String name, List<Map<String, Object>> bannerData) {
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("type", 1);
        section.put("name", name);
        section.put("bannerData", bannerData);
        sections.add(section);
    }

    /** Adds a section of items to the home page, each shown on Android (androidCode 4, androidOpenState). */
    public void addItemSection(String name, String... items) {
        List<Map<String, Object>> itemData = new ArrayList<>();
        for (String item : items) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", item);
            m.put("indexType", name);
            m.put("androidCode", 4);
            m.put("androidOpenState", true);
            itemData.add(m);
        }
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("type", 2);
        section.put("name", name);
        section.put("itemData", itemData);
        sections.add(section);
    }

    public static Map<String, Object> banner(String title, String myurl, String img) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("myurl", myurl);
        m.put("img", img);
        return m;
    }

    /** Sends the user a message, as the backend does on an event; returns it. */
    public Message addMessage(String mobile, int messageType, String content) {
        List<Message> list = messages.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<>());
        Message m = new Message(String.valueOf(list.size() + 1), messageType, content,
                String.format("2026-01-%02d 10:00:00", list.size() % 28 + 1));
        list.add(m);
        return m;
    }

    private Reply checkLevelUp(Req req, AppBackend.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        String next = levelUps.remove(user.mobile);
        data.put("isLevelUp", next == null ? "N" : "Y");
        data.put("nextLevel", next == null ? user.userLv : next);
        if (next != null) user.userLv = next;
        return Reply.ok(data);
    }

    private Reply checkGift(Req req, AppBackend.User user) {
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> lkl = new ArrayList<>();
        List<Map<String, Object>> jt = new ArrayList<>();
        for (Map<String, Object> g : gifts.getOrDefault(user.mobile, new ArrayList<>())) {
            if (FLM_SORTS.contains(g.get("giftSort"))) continue;
            all.add(g);
            if ("XLP".equals(g.get("giftSort"))) lkl.add(g);
            else if ("JT".equals(g.get("giftSort"))) jt.add(g);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gift", !all.isEmpty());
        data.put("totalTips", all.size());
        data.put("profitTipsCount", all.size() - lkl.size() - jt.size());
        data.put("profitTipslklCount", lkl.size());
        data.put("ListLklDO", lkl);
        data.put("countJT", jt.size());
        data.put("listJT", jt);
        return Reply.ok(data);
    }

    private Reply flmBannerStatus(Req req, AppBackend.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flmBannerStatus", flmPosOrders.containsKey(user.mobile));
        data.put("flmPosOrderStatus", flmPosOrders.get(user.mobile));
        return Reply.ok(data);
    }

    private Reply checkFlmGift(Req req, AppBackend.User user) {
        List<Map<String, Object>> flm = new ArrayList<>();
        for (Map<String, Object> g : gifts.getOrDefault(user.mobile, new ArrayList<>())) {
            if (FLM_SORTS.contains(g.get("giftSort"))) flm.add(g);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gift", !flm.isEmpty());
        data.put("profitTipsFlmCount", flm.size());
        data.put("ListFlmDO", flm);
        return Reply.ok(data);
    }

    private List<Message> messagesOf(AppBackend.User user) {
        return messages.getOrDefault(user.mobile, new ArrayList<>());
    }

    private Reply messageCount(Req req, AppBackend.User user) {
        List<Map<String, Object>> counts = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            int unread = 0;
            for (Message m : messagesOf(user)) if (m.messageType == type && !m.isRead) unread++;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("messageType", type);
            c.put("unReadTotal", unread);
            counts.add(c);
        }
        return Reply.ok(counts);
    }

    /** One page (page from 1, size) of the user's messages of a type, newest first. */
    private Reply messageList(Req req, AppBackend.User user) {
        int type = Integer.parseInt(req.get("messageType"));
        int page = Integer.parseInt(req.get("page"));
        int size = Integer.parseInt(req.get("size"));
        List<Message> ofType = new ArrayList<>();
        for (Message m : messagesOf(user)) if (m.messageType == type) ofType.add(0, m);
        int from = Math.min((page - 1) * size, ofType.size());
        return Reply.ok(ofType.subList(from, Math.min(from + size, ofType.size())));
    }

    /** The message, which is read from now on. */
    private Reply messageInfo(Req req, AppBackend.User user) {
        for (Message m : messagesOf(user)) {
            if (m.messageId.equals(req.get("messageId"))) {
                m.isRead = true;
                return Reply.ok(m);
            }
        }
        return Reply.error(400, "C", "消息不存在");
    }
}
