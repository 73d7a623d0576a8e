/*
 * Part of the plain stand-in server (see StandInServer): the app's own backend (api/Api.kt): its accounts (SMS codes,
 * signup, login, password recovery, bindings, real name), the version and notices, and what the main screen and its
 * tabs load.
 * Users, their tokens, the codes it issues, banners and home sections are kept in memory; answers are computed from
 * the request and that state.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class AppBackend {

    /** The levels from lowest to highest (C.User.LV_LIST). */
    static final List<String> LEVELS = Arrays.asList("D", "C", "B", "A");
    /** The giftSorts of the FLM sub-account packets (/checkFlmGift), kept apart from /checkGift's. */
    private static final String[] FLM_SORTS = {"1", "2", "3", "4"};

    /**
     * An account of the stand-in backend. It holds the account state several backends read and write (real name,
     * settlement card, wallet, pay password, FLM POS order); state only one backend needs stays in that backend.
     */
    public static final class User {
        public final String mobile;
        public String password;
        public String userName;
        public String realVerifyStatus;
        public String realName;
        public String identity;
        public String question;
        public String answer;
        /** "S" when the settlement (debit) card debitNo of debitBank is bound; "P" while it is reviewed, "F" refused. */
        public String debitCardStatus;
        public String debitNo;
        public String debitBank;
        /** The settlement card's reserved phone, city, branch (name, id) and photos (card front, card in hand), the ID
         * card photos sent with it or with the real name, and why its review failed. */
        public String debitPhone, debitCity, debitBranch, debitBranchId, debitFront, debitHand, idFront, idBack,
                debitRemark;
        /** The spendable wallet balance (usebleGold of /wallet/index), in fen: what wallet payments draw on. */
        public int cash;
        /** The pay password, null until set. */
        public String payPwd;
        public String userLv = "D";
        /** "Y" when the user may level up now. */
        public String isLevelUp = "N";
        /** The mobile of the user who referred this one (the parent in the circle), or null. */
        public String parent;
        /** Circle name, description and logo, set by the circle's leader. */
        public String familyName;
        public String resume;
        public String logo;
        public String pushToken;
        /** When the account was registered (yyyy-MM-dd HH:mm:ss). */
        public String crtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        /** Order status of the FLM POS campaign (1: a paid FLM POS); null when the user has no order. */
        public Integer flmPosOrderStatus;
        /** logtype ("wechat", "qq") → openid bound to this account */
        public final Map<String, String> bound = new ConcurrentHashMap<>();
        /** The other /wallet/index fields, in fen; all zero for a new user. */
        public final Map<String, Object> wallet = new ConcurrentHashMap<>();
        /** Unopened red packets: profitTipsId, giftMoney, amount, giftSort ("XLP" LKL device, "JT" training allowance,
         * "1"–"4" FLM sub-account packets, another kind a consumption rebate). */
        public final List<Map<String, Object>> gifts = new CopyOnWriteArrayList<>();
        /** Messages: messageId, messageType (0 activity, 1 system, 2 mine), content, createTime, isRead, tag. */
        public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
        /** Further fields of the user's /my/index2 answer, set by the parts of the backend that own them. */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();
        /** Further fields of the user's /my/real-info2 answer (sex, holdImg, realVerifyRemark), set by MyBackend. */
        public final Map<String, Object> real = new ConcurrentHashMap<>();

        public User(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
            this.userName = mobile;
            for (String k : new String[]{"lockGold", "creditGold", "goldBeans", "todayEarnings",
                    "yesterdayEarnings", "totalEarnings"}) {
                wallet.put(k, 0);
            }
            wallet.put("iscash", false);
        }
    }

    private final Random random = new Random();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token → mobile */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** mobile → the last SMS code issued to it (logged, as a phone would receive it) */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** mobiles whose password-recovery code was checked */
    private final Set<String> recovering = ConcurrentHashMap.newKeySet();
    /** banner code ("index", "pop", "levelup", …) → banners: title, img, myurl, url */
    public final Map<String, List<Map<String, Object>>> banners = new ConcurrentHashMap<>();
    /** The home page's item sections (type 2: name, itemData); the "index" banners go before them. */
    public final List<Map<String, Object>> homeSections = new CopyOnWriteArrayList<>();
    public final List<String> questions = new CopyOnWriteArrayList<>(Arrays.asList(
            "您母亲的姓名是？", "您就读的小学名称是？", "您最喜欢的电影是？"));
    /** Notices: noticeId, noticeTime, title, notice. */
    public final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();
    /** The newest version of the app on offer, its notes and download address. */
    public String appVer = "1.0";
    public String appInfo = "";
    public String appUrl = "";
    /** Whether the FLM POS campaign runs (its banner shows). */
    public boolean flmCampaign;

    AppBackend(StandInServer server) {
        banners.put("index", new CopyOnWriteArrayList<>(Arrays.asList(
                banner("手机充值", "banner/recharge.png", "APP://phone-recharge"),
                banner("众安保险", "banner/insurance.png", "APP://insurance-za"))));
        homeSections.add(section("生活便利", "手机充值", "流量充值", "生活缴费", "视频卡充值", "加油服务", "红包列表"));
        homeSections.add(section("热门应用", "银联快捷", "闪送", "保险服务", "信用卡申请"));

        server.route("POST", "/signup1/{mobile}", this::signupSms);
        server.route("POST", "/signup2", req -> checkCode(req.get("mobile"), req.get("code"))
                ? Reply.ok("验证成功") : Reply.error(400, "C", "验证码错误"));
        server.route("POST", "/signup3", this::register);
        server.route("POST", "/register", this::register);
        server.route("GET", "/parent/{mobile}", this::parent);
        server.route("GET", "/questions", req -> Reply.ok(questions));
        server.route("POST", "/login", this::login);
        server.route("POST", "/logout", req -> withUser(req, (r, user) -> {
            tokens.remove(r.header("Authorization"));
            return Reply.ok("登出成功");
        }));
        server.route("POST", "/findPwd1/{mobile}", this::findPwdSms);
        server.route("POST", "/findPwd2V2", this::findPwdCheck);
        server.route("POST", "/findPwd3", this::findPwdIdentity);
        server.route("POST", "/findPwd4", this::findPwdReset);
        server.route("POST", "/bound", req -> withUser(req, this::bind));
        server.route("POST", "/remove/bound", req -> withUser(req, (r, user) -> {
            user.bound.remove(String.valueOf(r.get("logtype")));
            return Reply.ok("解绑成功");
        }));
        server.route("GET", "/my/index2", req -> withUser(req, this::userInfo));
        server.route("GET", "/my/real-info2", req -> withUser(req, (r, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", user.realName);
            data.put("identity", user.identity);
            data.put("idCardNo", user.identity);
            data.put("mobile", user.mobile);
            data.put("realVerifyStatus", user.realVerifyStatus);
            data.put("idImgFront", user.idFront);
            data.put("idImgBack", user.idBack);
            data.putAll(user.real);
            return Reply.ok(data);
        }));
        server.route("POST", "/my/umeng/addtoken", req -> withUser(req, (r, user) -> {
            user.pushToken = r.get("token");
            return Reply.ok("");
        }));
        server.route("GET", "/appVersion/{name}", this::appVersion);
        server.route("GET", "/notices", req -> Reply.ok(notices));

        server.route("GET", "/banners/{code}", req -> Reply.ok(banners.getOrDefault(req.get("code"), new ArrayList<>())));
        server.route("POST", "/index/category/indexAndBannerList", req -> withUser(req, this::homeIndex));
        server.route("GET", "/wallet/index", req -> withUser(req, (r, user) -> {
            Map<String, Object> data = new LinkedHashMap<>(user.wallet);
            data.put("usebleGold", user.cash);
            return Reply.ok(data);
        }));
        server.route("GET", "/circle/index", req -> withUser(req, this::circle));
        server.route("GET", "/circle/sub-number", req -> withUser(req, this::subNumber));
        server.route("POST", "/view/message/count", req -> withUser(req, this::messageCount));
        server.route("POST", "/view/message/ebeans/clear", req -> withUser(req, (r, user) -> Reply.ok(
                user.messages.stream().filter(m -> "ebeans".equals(m.get("tag")) && !Boolean.TRUE.equals(m.get("isRead")))
                        .findFirst().orElse(null))));
        server.route("POST", "/checkLevelUp", req -> withUser(req, this::checkLevelUp));
        server.route("GET", "/checkGift", req -> withUser(req, this::checkGift));
        server.route("GET", "/flmBannerStatus", req -> withUser(req, (r, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("flmPosOrderStatus", user.flmPosOrderStatus);
            data.put("flmBannerStatus", flmCampaign);
            return Reply.ok(data);
        }));
        server.route("POST", "/checkFlmGift", req -> withUser(req, this::checkFlmGift));
    }

    public static Map<String, Object> banner(String title, String img, String url) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("title", title);
        b.put("img", img);
        b.put("myurl", url);
        return b;
    }

    /** A home section of items, each shown on Android. */
    public static Map<String, Object> section(String name, String... items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String item : items) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("name", item);
            i.put("indexType", name);
            i.put("androidCode", 1);
            i.put("androidAuditState", true);
            i.put("androidOpenState", true);
            list.add(i);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("type", 2);
        s.put("name", name);
        s.put("itemData", list);
        return s;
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

    /** Issues a new 4-digit code to the mobile and "sends" it: logged, and kept in smsCodes. */
    public String sendCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in SMS] to " + mobile + ": " + code);
        return code;
    }

    private boolean checkCode(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(String.valueOf(mobile)));
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.mobile);
        return token;
    }

    private Reply signupSms(Req req) {
        String mobile = req.get("mobile");
        if (users.containsKey(mobile)) return Reply.error(400, "C", "该手机号已注册");
        sendCode(mobile);
        return Reply.ok("发送成功");
    }

    /** /register and /signup3: a RegisterBean with the code sent to the mobile; a referrer must be a user. */
    private Reply register(Req req) {
        String mobile = req.get("mobile");
        String pmobile = req.get("pmobile");
        if (mobile == null || users.containsKey(mobile)) return Reply.error(400, "C", "该手机号已注册");
        if (!checkCode(mobile, req.get("code"))) return Reply.error(400, "C", "验证码错误");
        if (pmobile != null && !pmobile.isEmpty() && !users.containsKey(pmobile)) return Reply.error(400, "C", "推荐人不存在");
        String pwd = req.get("pwd");
        if (pwd == null || pwd.length() < 6) return Reply.error(400, "C", "密码至少6位");
        smsCodes.remove(mobile);
        User user = addUser(mobile, pwd);
        user.parent = pmobile == null || pmobile.isEmpty() ? null : pmobile;
        user.question = req.get("question");
        user.answer = req.get("answer");
        String openid = req.get("openid");
        if (openid != null && !openid.isEmpty() && req.get("regtype") != null) user.bound.put(req.get("regtype"), openid);
        return Reply.ok(new LinkedHashMap<>());
    }

    private Reply parent(Req req) {
        User p = users.get(req.get("mobile"));
        if (p == null) return Reply.error(400, "C", "推荐人不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alias", p.userName);
        data.put("mobile", p.mobile);
        return Reply.ok(data);
    }

    /** By password (username, password; an openid given too is bound), or by an openid alone (logtype, openid). */
    private Reply login(Req req) {
        Map<String, String> form = req.form();
        String username = form.get("username");
        String logtype = form.get("logtype");
        String openid = form.get("openid");
        User user;
        if (username != null && !username.isEmpty()) {
            user = users.get(username);
            if (user == null || !user.password.equals(form.get("password"))) {
                return Reply.error(400, "C", "手机号或密码错误");
            }
            if (openid != null && !openid.isEmpty() && logtype != null && !logtype.isEmpty()) user.bound.put(logtype, openid);
        } else {
            user = users.values().stream().filter(u -> openid != null && !openid.isEmpty()
                    && openid.equals(u.bound.get(logtype))).findFirst().orElse(null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", user == null ? "N" : "S");
        if (user != null) {
            data.put("token", newToken(user));
            data.put("mobile", user.mobile);
        }
        return Reply.ok(data);
    }

    private Reply findPwdSms(Req req) {
        String mobile = req.get("mobile");
        if (!users.containsKey(mobile)) return Reply.error(400, "C", "该手机号未注册");
        sendCode(mobile);
        return Reply.ok("发送成功");
    }

    /** The code is right: the user may go on; isIdentity says a real-name user must prove it first (findPwd3). */
    private Reply findPwdCheck(Req req) {
        String mobile = req.get("mobile");
        User user = users.get(String.valueOf(mobile));
        if (user == null || !checkCode(mobile, req.get("code"))) return Reply.error(400, "C", "验证码错误");
        boolean identity = "S".equals(user.realVerifyStatus);
        if (!identity) recovering.add(mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isIdentity", identity);
        return Reply.ok(data);
    }

    private Reply findPwdIdentity(Req req) {
        String mobile = req.get("mobile");
        User user = users.get(String.valueOf(mobile));
        if (user == null || !checkCode(mobile, req.get("code"))) return Reply.error(400, "C", "验证码错误");
        if (!String.valueOf(req.get("name")).equals(user.realName)
                || !String.valueOf(req.get("identity")).equalsIgnoreCase(user.identity)
                || req.get("q") != null && !String.valueOf(req.get("a")).equals(user.answer)) {
            return Reply.error(400, "C", "身份信息不匹配");
        }
        recovering.add(mobile);
        return Reply.ok("验证成功");
    }

    private Reply findPwdReset(Req req) {
        String mobile = req.get("mobile");
        String pwd = req.get("pwd");
        if (!recovering.contains(String.valueOf(mobile)) || !checkCode(mobile, req.get("code"))) {
            return Reply.error(400, "C", "请先完成验证");
        }
        if (pwd == null || pwd.length() < 6) return Reply.error(400, "C", "密码至少6位");
        users.get(mobile).password = pwd;
        recovering.remove(mobile);
        smsCodes.remove(mobile);
        tokens.values().removeIf(mobile::equals);
        return Reply.ok("密码修改成功");
    }

    private Reply bind(Req req, User user) {
        String logtype = String.valueOf(req.get("logtype"));
        String openid = req.get("openid");
        if (openid == null || openid.isEmpty()) return Reply.error(400, "C", "授权失败");
        for (User u : users.values()) {
            if (u != user && openid.equals(u.bound.get(logtype))) return Reply.error(400, "C", "该账号已绑定其他用户");
        }
        user.bound.put(logtype, openid);
        return Reply.ok("绑定成功");
    }

    private Reply userInfo(Req req, User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(Math.abs(user.mobile.hashCode())));
        data.put("userName", user.userName);
        data.put("mobile", user.mobile);
        data.put("userLv", user.userLv);
        data.put("isLevelUp", user.isLevelUp);
        data.put("realVerifyStatus", user.realVerifyStatus);
        data.put("debitCardStatus", user.debitCardStatus);
        data.put("roles", "S".equals(user.realVerifyStatus)
                ? Arrays.asList("ROLE_CONSUMER_REAL") : new ArrayList<String>());
        data.put("wechatId", user.bound.containsKey("wechat") ? 1 : 0);
        data.putAll(user.extra);
        return Reply.ok(data);
    }

    private Reply appVersion(Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ver", appVer);
        data.put("info", appInfo);
        data.put("appName", req.get("name"));
        data.put("appUrl", appUrl);
        return Reply.ok(data);
    }

    private Reply homeIndex(Req req, User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> top = banners.getOrDefault("index", new ArrayList<>());
        if (!top.isEmpty()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("type", 1);
            s.put("name", "banner");
            s.put("bannerData", top);
            list.add(s);
        }
        list.addAll(homeSections);
        return Reply.ok(list);
    }

    private static Map<String, Object> person(User u) {
        if (u == null) return null;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", u.userName);
        p.put("mobile", u.mobile);
        p.put("consumerLevel", u.userLv);
        p.put("isReal", "S".equals(u.realVerifyStatus));
        return p;
    }

    private List<User> children(User u) {
        List<User> list = new ArrayList<>();
        for (User c : users.values()) if (u.mobile.equals(c.parent)) list.add(c);
        return list;
    }

    private int familySize(User u) {
        int n = 1;
        for (User c : children(u)) n += familySize(c);
        return n;
    }

    /** The user's circle is the family of its top referrer (the leader). */
    private Reply circle(Req req, User user) {
        User leader = user;
        while (leader.parent != null && users.containsKey(leader.parent)) leader = users.get(leader.parent);
        User p = user.parent == null ? null : users.get(user.parent);
        User p2 = p == null || p.parent == null ? null : users.get(p.parent);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logo", leader.logo);
        data.put("familyName", leader.familyName != null ? leader.familyName : leader.userName + "的圈子");
        data.put("resume", leader.resume);
        data.put("familyNum", familySize(leader));
        data.put("isleader", leader == user);
        data.put("isLevelUp", "Y".equals(user.isLevelUp));
        data.put("leader", person(leader));
        data.put("p", person(p));
        data.put("p2", person(p2));
        return Reply.ok(data);
    }

    /** Per level ("a".."d"): the members the user referred (direct) and those they referred (indirect). */
    private Reply subNumber(Req req, User user) {
        Map<String, Map<String, Integer>> data = new LinkedHashMap<>();
        for (String lv : LEVELS) {
            Map<String, Integer> n = new LinkedHashMap<>();
            n.put("direct_count", 0);
            n.put("indirect_count", 0);
            data.put(lv.toLowerCase(), n);
        }
        for (User c : children(user)) {
            data.get(c.userLv.toLowerCase()).merge("direct_count", 1, Integer::sum);
            for (User g : children(c)) data.get(g.userLv.toLowerCase()).merge("indirect_count", 1, Integer::sum);
        }
        return Reply.ok(data);
    }

    /** Unread messages of types 0, 1 and 2, in that order. */
    private Reply messageCount(Req req, User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            int n = 0;
            for (Map<String, Object> m : user.messages) {
                if (Integer.valueOf(type).equals(m.get("messageType")) && !Boolean.TRUE.equals(m.get("isRead"))) n++;
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("unReadTotal", n);
            list.add(c);
        }
        return Reply.ok(list);
    }

    private Reply checkLevelUp(Req req, User user) {
        int i = LEVELS.indexOf(user.userLv);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nextLevel", i >= 0 && i + 1 < LEVELS.size() ? LEVELS.get(i + 1) : null);
        data.put("isLevelUp", data.get("nextLevel") != null && "Y".equals(user.isLevelUp) ? "Y" : "N");
        return Reply.ok(data);
    }

    private List<Map<String, Object>> gifts(User user, String... sorts) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : user.gifts) if (Arrays.asList(sorts).contains(g.get("giftSort"))) list.add(g);
        return list;
    }

    /** The user's unopened red packets: general ones, LKL device ones (XLP) and training allowances (JT). */
    private Reply checkGift(Req req, User user) {
        List<Map<String, Object>> lkl = gifts(user, "XLP");
        List<Map<String, Object>> jt = gifts(user, "JT");
        int general = user.gifts.size() - lkl.size() - jt.size() - gifts(user, FLM_SORTS).size();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gift", general + lkl.size() + jt.size() > 0);
        data.put("profitTipsCount", general);
        data.put("profitTipslklCount", lkl.size());
        data.put("totalTips", general + lkl.size() + jt.size());
        data.put("ListLklDO", lkl);
        data.put("listJT", jt);
        data.put("countJT", jt.size());
        return Reply.ok(data);
    }

    private Reply checkFlmGift(Req req, User user) {
        List<Map<String, Object>> flm = gifts(user, FLM_SORTS);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ListFlmDO", flm);
        data.put("profitTipsFlmCount", flm.size());
        data.put("gift", !flm.isEmpty());
        return Reply.ok(data);
    }
}
