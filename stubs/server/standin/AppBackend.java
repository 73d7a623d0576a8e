/*
 * Part of the plain stand-in server (see StandInServer): the app's own backend (api/Api.kt), with its users, their
 * tokens and the codes it issues kept in memory. Answers are computed from the request and that state.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class AppBackend {

    /** An account of the stand-in backend. */
    public static final class User {
        public final String mobile;
        public String password;
        public String userName;
        public String realVerifyStatus;
        public String debitCardStatus;
        public String userLv = "A";
        /** Further fields of the user's /my/index2 answer, set by the parts of the backend that own them. */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();

        public User(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
            this.userName = mobile;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token → mobile */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** mobile → the last SMS code issued to it (logged, as a phone would receive it) */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    AppBackend(StandInServer server) {
        server.route("POST", "/login", this::login);
        server.route("GET", "/my/index2", req -> withUser(req, this::userInfo));
    }

    /** Adds an account, as if it had registered. */
    public User addUser(String mobile, String password) {
        User u = new User(mobile, password);
        users.put(mobile, u);
        return u;
    }

    /** The account whose token the request carries (Authorization header), or null. */
    public User user(Req req) {
        String mobile = req.header("Authorization") == null ? null : tokens.get(req.header("Authorization"));
        return mobile == null ? null : users.get(mobile);
    }

    public interface UserHandler {
        Reply handle(Req req, User user) throws Exception;
    }

    /** Runs the handler for a signed-in user; an unknown or missing token gets 401 with rc E03, as the app expects. */
    public Reply withUser(Req req, UserHandler handler) throws Exception {
        User user = user(req);
        return user == null ? Reply.error(401, "E03", "登录已失效，请重新登录") : handler.handle(req, user);
    }

    private Reply login(Req req) {
        Map<String, String> form = req.form();
        User user = users.get(String.valueOf(form.get("username")));
        if (user == null || !user.password.equals(form.get("password"))) {
            return Reply.error(400, "C", "手机号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", "S");
        data.put("token", token);
        data.put("mobile", user.mobile);
        return Reply.ok(data);
    }

    private Reply userInfo(Req req, User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(Math.abs(user.mobile.hashCode())));
        data.put("userName", user.userName);
        data.put("mobile", user.mobile);
        data.put("userLv", user.userLv);
        data.put("realVerifyStatus", user.realVerifyStatus);
        data.put("debitCardStatus", user.debitCardStatus);
        data.putAll(user.extra);
        return Reply.ok(data);
    }
}
