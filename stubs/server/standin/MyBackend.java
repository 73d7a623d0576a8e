/*
 * Part of the plain stand-in server (see StandInServer): the app backend's "my" pages: the profile, the login and pay
 * passwords (each change confirmed by a code sent to the user's phone), real-name verification (name and ID, with ID
 * photos put under review by hand), feedback, and the STS token and OSS bucket the images are put in. The real name,
 * passwords and profile live in AppBackend.User (which also answers /my/index2 and /my/real-info2); feedback and the
 * images put are kept here. Answers are computed from the request and that state.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class MyBackend {

    /** Feedback: from (the user's mobile), mobile (the contact given), content, imgs. */
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    /** OSS object key → size of the body put */
    public final Map<String, Integer> objects = new ConcurrentHashMap<>();
    private final List<String> keys = new CopyOnWriteArrayList<>();
    private final AppBackend app;

    MyBackend(StandInServer server) {
        app = server.app;
        server.route("POST", "/my/change-info", req -> app.withUser(req, this::changeInfo));
        server.route("POST", "/my/change-login-pwd-sms", req -> app.withUser(req, this::sms));
        server.route("POST", "/my/change-login-pwd", req -> app.withUser(req, this::changeLoginPwd));
        server.route("POST", "/my/change-pay-pwd-sms", req -> app.withUser(req, this::sms));
        server.route("POST", "/my/change-pay-pwd", req -> app.withUser(req, this::changePayPwd));
        server.route("POST", "/my/real2", req -> app.withUser(req, this::real));
        server.route("POST", "/my/feedback", req -> app.withUser(req, this::feedback));
        server.route("GET", "/sts/abc", req -> app.withUser(req, this::stsToken));
        server.route("PUT", "/{bucket}/.+", this::putObject);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The profile: the nickname is required; avatar, sex, region and signature go to the user's /my/index2. */
    private Reply changeInfo(Req req, User user) {
        if (blank(req.get("alias"))) return Reply.error(400, "C", "昵称不能为空");
        user.userName = req.get("alias");
        String[][] fields = {{"head", "userImg"}, {"sex", "sex"}, {"location", "location"}, {"pSign", "psign"}};
        for (String[] f : fields) {
            if (req.get(f[0]) != null) user.extra.put(f[1], req.get(f[0]));
        }
        return Reply.ok("修改成功");
    }

    private Reply sms(Req req, User user) {
        app.sendCode(user.mobile);
        return Reply.ok("发送成功");
    }

    private boolean checkCode(User user, String code) {
        return code != null && code.equals(app.smsCodes.get(user.mobile));
    }

    private Reply changeLoginPwd(Req req, User user) {
        if (!checkCode(user, req.get("sms"))) return Reply.error(400, "C", "验证码错误");
        if (!user.password.equals(req.get("oldPwd"))) return Reply.error(400, "C", "原密码错误");
        String pwd = req.get("newPwd");
        if (pwd == null || pwd.length() < 6) return Reply.error(400, "C", "密码至少6位");
        user.password = pwd;
        app.smsCodes.remove(user.mobile);
        return Reply.ok("修改成功");
    }

    /** Sets or changes the pay password: the login password and the code sent to the phone confirm it. */
    private Reply changePayPwd(Req req, User user) {
        if (!checkCode(user, req.get("sms"))) return Reply.error(400, "C", "验证码错误");
        if (!user.password.equals(req.get("loginPwd"))) return Reply.error(400, "C", "登录密码错误");
        String pwd = req.get("payPwd");
        if (pwd == null || !pwd.matches("\\d{6}")) return Reply.error(400, "C", "支付密码须为6位数字");
        user.payPwd = pwd;
        app.smsCodes.remove(user.mobile);
        return Reply.ok("修改成功");
    }

    /** Name and ID are required; with ID photos the request waits for review (P), without them it passes (S). */
    private Reply real(Req req, User user) {
        if (blank(req.get("name")) || blank(req.get("identity"))) return Reply.error(400, "C", "姓名和身份证号不能为空");
        if ("S".equals(user.realVerifyStatus)) return Reply.error(400, "C", "已实名认证");
        user.real.clear();
        for (String f : new String[]{"sex", "idImgFront", "idImgBack", "holdImg"}) {
            if (req.get(f) != null) user.real.put(f, req.get(f));
        }
        user.realName = req.get("name");
        user.identity = req.get("identity");
        user.realVerifyStatus = user.real.containsKey("holdImg") ? "P" : "S";
        return Reply.ok("提交成功");
    }

    private Reply feedback(Req req, User user) {
        if (blank(req.get("content"))) return Reply.error(400, "C", "请填写反馈内容");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("from", user.mobile);
        f.put("mobile", req.get("mobile"));
        f.put("content", req.get("content"));
        f.put("imgs", req.json().has("imgs") ? StandInServer.GSON.fromJson(req.json().get("imgs"), List.class) : null);
        feedback.add(f);
        return Reply.ok("提交成功");
    }

    private Reply stsToken(Req req, User user) {
        String key = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        keys.add(key);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("accessKeyId", key);
        d.put("accessKeySecret", UUID.randomUUID().toString());
        d.put("securityToken", UUID.randomUUID().toString());
        return Reply.ok(d);
    }

    /** OSS PutObject (path style: /bucket/key), signed with a key this server handed out. */
    private Reply putObject(Req req) {
        String auth = String.valueOf(req.header("Authorization"));
        if (keys.stream().noneMatch(k -> auth.startsWith("OSS " + k + ":"))) {
            return Reply.error(403, "AccessDenied", "The OSS Access Key Id you provided does not exist.");
        }
        objects.put(req.path.substring(req.params.get("bucket").length() + 2), req.body.length());
        return new Reply(200, "");
    }
}
