/*
 * Part of the plain stand-in server (see StandInServer): the app backend's "my" pages: the profile, the login and pay
 * passwords (each change confirmed by a code sent to the user's phone), real-name verification (name and ID, with ID
 * photos put under review by hand) and feedback. The real name, passwords and profile live in AppBackend.User (which
 * also answers /my/index2 and /my/real-info2); the images are put in CardBackend's OSS bucket; feedback is kept here.
 * Answers are computed from the request and that state.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class MyBackend {

    /** Feedback: from (the user's mobile), mobile (the contact given), content, imgs. */
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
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
        for (String f : new String[]{"sex", "holdImg"}) {
            if (req.get(f) != null) user.real.put(f, req.get(f));
        }
        if (req.get("idImgFront") != null) user.idFront = req.get("idImgFront");
        if (req.get("idImgBack") != null) user.idBack = req.get("idImgBack");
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
}
