/*
 * Part of the plain stand-in server (see StandInServer): the app backend's bank cards: the credit and savings cards a
 * user binds (a code sent to the card's phone; kept in PayBackend's card list), the settlement card behind the
 * collection permission (bank, city and branch, card photos, reviewed by hand; kept in AppBackend.User), the bank, city
 * and branch lists, credit-card applications, the STS token and the OSS bucket the card photos are put in. Codes,
 * applications and photos are kept in memory per user; answers are computed from the request and that state.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class CardBackend {

    /** Card BINs the stand-in knows: prefix, bank, "C" savings card or "X" credit card. */
    static final String[][] BINS = {
            {"622202", "中国工商银行", "C"}, {"621700", "中国建设银行", "C"}, {"622848", "中国农业银行", "C"},
            {"621661", "中国银行", "C"}, {"622588", "招商银行", "C"}, {"625965", "中国工商银行", "X"},
            {"436742", "中国建设银行", "X"}, {"622575", "招商银行", "X"}, {"622760", "中国银行", "X"}};
    static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "杭州市", "福州市", "厦门市"};
    static final String[] BRANCHES = {"分行营业部", "中山路支行", "人民路支行", "高新区支行"};
    /** Credit cards on offer: bankId, bank, level, remark. */
    static final String[][] OFFERS = {
            {"cmb", "招商银行", "金卡", "首年免年费，境外消费返现"}, {"icbc", "中国工商银行", "普卡", "新户刷卡送积分"},
            {"ccb", "中国建设银行", "白金卡", "机场贵宾厅，高额度"}};

    /** What this backend keeps for a user. */
    public static final class Account {
        /** card type → {card number, phone} a code was sent for */
        final Map<String, String[]> pending = new ConcurrentHashMap<>();
        /** The collection-permission form sent with its code request, applied once the code is checked. */
        JsonObject role;
        /** Credit-card applications: ApplyOrderInfo fields. */
        public final List<Map<String, Object>> applications = new CopyOnWriteArrayList<>();
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** OSS objects put in the bucket: key → content. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** STS access key ids handed out. */
    final List<String> keys = new CopyOnWriteArrayList<>();
    private final StandInServer server;

    CardBackend(StandInServer server) {
        this.server = server;
        AppBackend app = server.app;
        server.route("GET", "/my/bankcards", req -> app.withUser(req, this::allCards));
        server.route("POST", "/my/bankcard/del/{cardId}", req -> app.withUser(req, this::delete));
        server.route("POST", "/my/creditOrderSet", req -> app.withUser(req, this::setDefault));
        server.route("GET", "/my/getIdent", req -> app.withUser(req, (r, u) -> Reply.ok(map("name", u.realName,
                "identity", u.identity))));
        server.route("POST", "/my/addBankCard/sendSms", req -> app.withUser(req, (r, u) -> bindSms(r, u, "X")));
        server.route("POST", "/my/addBankCard", req -> app.withUser(req, (r, u) -> bind(r, u, "X")));
        server.route("POST", "/my/addDebitBankCard/sendSms", req -> app.withUser(req, (r, u) -> bindSms(r, u, "C")));
        server.route("POST", "/my/addDebitBankCard", req -> app.withUser(req, (r, u) -> bind(r, u, "C")));
        server.route("GET", "/my/debit/card/info2", req -> app.withUser(req, this::debitInfo));
        server.route("POST", "/my/addDebit/sms", req -> app.withUser(req, (r, u) -> {
            app.sendCode(r.get("phone"));
            return Reply.ok("发送成功");
        }));
        server.route("POST", "/my/addDebit/add/save", req -> app.withUser(req, this::saveDebit));
        server.route("POST", "/cashout/role/getbankname", req -> app.withUser(req, this::bankName));
        server.route("POST", "/cashout/role/sms", req -> app.withUser(req, this::roleSms));
        server.route("POST", "/cashout/role/add/{code}", req -> app.withUser(req, this::roleAdd));
        server.route("POST", "/merchant/shop/bankname", req -> Reply.ok(banks(req.get("bankName"))));
        server.route("POST", "/merchant/shop/city", req -> Reply.ok(cities(req.get("cityName"))));
        server.route("POST", "/merchant/shop/bankbranch", req -> Reply.ok(branches(req.get("bankName"),
                req.get("cityName"), req.get("bankBranchName"))));
        server.route("POST", "/bank/branches", req -> Reply.ok(branches(null, req.get("city"), req.get("name"))));
        server.route("GET", "/bank/card/apply/bank/query", req -> Reply.ok(offers(req)));
        server.route("GET", "/bank/card/apply/save/card/business/detail", req -> Reply.ok(map(
                "plan", page(req, "plan"), "apply", page(req, "apply"), "forms", page(req, "forms"))));
        server.route("POST", "/bank/card/apply/applycreditcard", req -> app.withUser(req, this::apply));
        server.route("GET", "/bank/card/apply/record", req -> app.withUser(req, (r, u) -> Reply.ok(
                account(u).applications)));
        server.route("GET", "/sts/abc", req -> app.withUser(req, this::stsToken));
        server.route("PUT", "/{bucket}/.+", this::putObject);
    }

    public Account account(User user) {
        return accounts.computeIfAbsent(user.mobile, m -> new Account());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The BIN entry of a card number, or null. */
    static String[] bin(String cardNo) {
        for (String[] b : BINS) if (cardNo != null && cardNo.matches("\\d{16,19}") && cardNo.startsWith(b[0])) return b;
        return null;
    }

    /** The user's bound cards: PayBackend's list. */
    List<Map<String, Object>> cards(User user) {
        return server.pay.account(user).cards;
    }

    /** Adds a card to the user's list, as if bound; the first of its type is the default. Returns it. */
    public Map<String, Object> addCard(User user, String cardNum, String mobile) {
        String[] bin = bin(cardNum);
        boolean first = cards(user).stream().noneMatch(c -> bin[2].equals(c.get("cardType")));
        Map<String, Object> card = card(user, server.pay.addCard(user, bin[1], cardNum));
        card.putAll(map("cardType", bin[2], "mobile", mobile, "orderNum", first ? "1" : "0", "debit", false));
        return card;
    }

    /** The bound cards and, once passed, the settlement card. */
    private Reply allCards(Req req, User user) {
        List<Map<String, Object>> list = new ArrayList<>(cards(user));
        if ("S".equals(user.debitCardStatus) && user.debitNo != null) {
            list.add(map("bankCardId", "settle", "cardNum", user.debitNo, "cardNo",
                    user.debitNo.substring(user.debitNo.length() - 4), "bankName", user.debitBank, "cardType", "C",
                    "mobile", user.debitPhone, "debit", true));
        }
        return Reply.ok(list);
    }

    private Map<String, Object> card(User user, String id) {
        for (Map<String, Object> c : cards(user)) if (c.get("bankCardId").equals(id)) return c;
        return null;
    }

    private Reply delete(Req req, User user) {
        Map<String, Object> card = card(user, req.get("cardId"));
        if (card == null) return Reply.error(400, "C", "银行卡不存在");
        cards(user).remove(card);
        return Reply.ok("解绑成功");
    }

    private Reply setDefault(Req req, User user) {
        Map<String, Object> card = card(user, req.get("cardId"));
        if (card == null) return Reply.error(400, "C", "银行卡不存在");
        for (Map<String, Object> c : cards(user)) {
            if (c.get("cardType").equals(card.get("cardType"))) c.put("orderNum", c == card ? "1" : "0");
        }
        return Reply.ok("设置成功");
    }

    private Reply bindSms(Req req, User user, String type) {
        if (user.realName == null) return Reply.error(401, "R", "请先实名认证");
        String cardNo = req.get("bankcardNo");
        String mobile = req.get("mobile");
        String[] bin = bin(cardNo);
        if (bin == null) return Reply.error(400, "C", "无法识别的银行卡号");
        if (!bin[2].equals(type)) return Reply.error(400, "C", "X".equals(type) ? "请绑定信用卡" : "请绑定储蓄卡");
        for (Map<String, Object> c : cards(user)) {
            if (c.get("cardNum").equals(cardNo)) return Reply.error(400, "C", "该银行卡已绑定");
        }
        account(user).pending.put(type, new String[]{cardNo, mobile});
        server.app.sendCode(mobile);
        return Reply.ok("发送成功");
    }

    private Reply bind(Req req, User user, String type) {
        String[] p = account(user).pending.get(type);
        if (p == null || !p[0].equals(req.get("bankcardNo")) || !p[1].equals(req.get("mobile"))) {
            return Reply.error(400, "C", "请先获取验证码");
        }
        if (!String.valueOf(req.get("code")).equals(server.app.smsCodes.get(p[1]))) {
            return Reply.error(400, "C", "验证码错误");
        }
        account(user).pending.remove(type);
        server.app.smsCodes.remove(p[1]);
        addCard(user, p[0], p[1]);
        return Reply.ok("绑定成功");
    }

    private Reply debitInfo(Req req, User u) {
        return Reply.ok(map("name", u.realName, "debitCardNO", u.debitNo, "bankName", u.debitBank, "bankLocation",
                u.debitCity, "bankBranchName", u.debitBranch, "cardImgFront", u.debitFront, "holdImgFront",
                u.debitHand, "status", u.debitCardStatus, "remark", u.debitRemark, "isHasPayPwd", u.payPwd != null));
    }

    /** A photo path the app sends names an object put in the bucket. */
    private boolean uploaded(String path) {
        return path != null && objects.keySet().stream().anyMatch(k -> k.endsWith(path));
    }

    /** The pay password given with a settlement card, when the user has none yet: null if fine, else the error. */
    private Reply payPwd(User user, String pwd) {
        if (user.payPwd != null) return null;
        if (pwd == null || !pwd.matches("\\d{6}")) return Reply.error(400, "C", "请设置6位数字支付密码");
        user.payPwd = pwd;
        return null;
    }

    /** Keeps a settlement card sent for review: number, phone, city, branch, card photos. */
    private static void settle(User u, String cardNo, String phone, String city, String branch, String branchId,
            String front, String hand) {
        u.debitNo = cardNo;
        u.debitBank = bin(cardNo)[1];
        u.debitPhone = phone;
        u.debitCity = city;
        u.debitBranch = branch;
        u.debitBranchId = branchId;
        u.debitFront = front;
        u.debitHand = hand;
        u.debitRemark = null;
        u.debitCardStatus = "P";
    }

    private Reply saveDebit(Req req, User user) {
        String phone = req.get("phone");
        String[] bin = bin(req.get("debitCardNO"));
        if (bin == null || !"C".equals(bin[2])) return Reply.error(400, "C", "请输入正确的储蓄卡号");
        if (!uploaded(req.get("cardImgFront")) || !uploaded(req.get("holdImgFront"))) {
            return Reply.error(400, "C", "请上传银行卡照片");
        }
        if (req.get("bankBranchName") == null) return Reply.error(400, "C", "请选择开户支行");
        if (!String.valueOf(req.get("code")).equals(server.app.smsCodes.get(phone))) {
            return Reply.error(400, "C", "验证码错误");
        }
        Reply pwd = payPwd(user, req.get("payPwd"));
        if (pwd != null) return pwd;
        server.app.smsCodes.remove(phone);
        settle(user, req.get("debitCardNO"), phone, req.get("bankLocation"), req.get("bankBranchName"),
                req.get("bankBranchId"), req.get("cardImgFront"), req.get("holdImgFront"));
        return Reply.ok("提交成功");
    }

    private Reply bankName(Req req, User user) {
        String[] bin = bin(req.get("cardNo"));
        return bin == null ? Reply.error(400, "C", "无法识别的银行卡号") : Reply.ok(bin[1]);
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private Reply roleSms(Req req, User user) {
        JsonObject b = req.json();
        JsonObject real = b.getAsJsonObject("real");
        JsonObject debit = b.getAsJsonObject("debit");
        if (!String.valueOf(user.realName).equals(str(real, "name"))) return Reply.error(401, "R", "请先实名认证");
        String[] bin = bin(str(debit, "debitNo"));
        if (bin == null || !"C".equals(bin[2])) return Reply.error(400, "C", "请输入正确的储蓄卡号");
        List<String> kept = Arrays.asList(user.debitFront, user.debitHand, user.idFront, user.idBack);
        for (String img : new String[]{str(real, "imgFront"), str(real, "imgBack"), str(debit, "bankFront"),
                str(debit, "bankHand")}) {
            if (img == null || !uploaded(img) && !kept.contains(img)) {
                return Reply.error(400, "C", "请上传完整的照片");
            }
        }
        if (str(b, "bankBranchName") == null || str(b, "bankBranchName").isEmpty()) {
            return Reply.error(400, "C", "请选择开户支行");
        }
        account(user).role = b;
        server.app.sendCode(str(debit, "phone"));
        return Reply.ok("发送成功");
    }

    private Reply roleAdd(Req req, User user) {
        JsonObject b = account(user).role;
        if (b == null) return Reply.error(400, "C", "请先获取验证码");
        JsonObject real = b.getAsJsonObject("real");
        JsonObject debit = b.getAsJsonObject("debit");
        String phone = str(debit, "phone");
        if (!req.get("code").equals(server.app.smsCodes.get(phone))) return Reply.error(400, "C", "验证码错误");
        Reply pwd = payPwd(user, str(b, "payPwd"));
        if (pwd != null) return pwd;
        server.app.smsCodes.remove(phone);
        account(user).role = null;
        settle(user, str(debit, "debitNo"), phone, str(b, "city"), str(b, "bankBranchName"), str(b, "bankBranchId"),
                str(debit, "bankFront"), str(debit, "bankHand"));
        user.idFront = str(real, "imgFront");
        user.idBack = str(real, "imgBack");
        return Reply.ok("提交成功");
    }

    private static List<Map<String, Object>> banks(String keyword) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] b : BINS) {
            boolean known = list.stream().anyMatch(m -> m.get("bankName").equals(b[1]));
            if (!known && (keyword == null || b[1].contains(keyword))) list.add(map("bankName", b[1]));
        }
        return list;
    }

    private static List<Map<String, Object>> cities(String keyword) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String c : CITIES) if (keyword == null || c.contains(keyword)) list.add(map("simpleName", c));
        return list;
    }

    /** The branches of a bank (or of every bank) in a city whose names hold the keyword. */
    static List<Map<String, Object>> branches(String bank, String city, String keyword) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : banks(bank)) {
            for (String branch : BRANCHES) {
                String name = b.get("bankName") + String.valueOf(city).replace("市", "") + branch;
                if (keyword != null && !name.contains(keyword)) continue;
                String id = String.format("%012d", Math.abs((long) name.hashCode()));
                list.add(map("bankBranchId", id, "bankBranchName", name, "unionPay", id, "cityName", city));
            }
        }
        return list;
    }

    /** A page of the card-application site, on this server. */
    private static String page(Req req, String name) {
        return "http://" + req.header("Host") + "/bank/card/apply/h5/" + name;
    }

    private static List<Map<String, Object>> offers(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < OFFERS.length; i++) {
            String[] o = OFFERS[i];
            list.add(map("bankId", o[0], "bankName", o[1], "bankOrder", i + 1, "bankClass", o[2], "bankRemark", o[3],
                    "bankLogo", page(req, o[0] + ".png"), "progressUrl", page(req, "progress?bankId=" + o[0])));
        }
        return list;
    }

    private Reply apply(Req req, User user) {
        String bankId = req.get("bankId");
        String[] offer = null;
        for (String[] o : OFFERS) if (o[0].equals(bankId)) offer = o;
        if (offer == null) return Reply.error(400, "C", "请选择申请的银行");
        if (req.get("realName") == null || !String.valueOf(req.get("idCardNo")).matches("\\d{17}[\\dXx]")
                || !String.valueOf(req.get("phoneNo")).matches("1\\d{10}")) {
            return Reply.error(400, "C", "申请信息有误");
        }
        String id = String.valueOf(account(user).applications.size() + 1);
        account(user).applications.add(0, map("id", id, "applyRealName", req.get("realName"),
                "applyIdCardNo", req.get("idCardNo"), "applyPhoneNo", req.get("phoneNo"), "bankId", bankId,
                "bankName", offer[1], "bankClass", offer[2], "progressUrl", page(req, "progress?bankId=" + bankId)));
        return Reply.ok(page(req, "apply?bankId=" + bankId + "&id=" + id));
    }

    private Reply stsToken(Req req, User user) {
        String key = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        keys.add(key);
        return Reply.ok(map("accessKeyId", key, "accessKeySecret", UUID.randomUUID().toString(),
                "securityToken", UUID.randomUUID().toString()));
    }

    /** OSS PutObject (path style: /bucket/key), signed with a key this server handed out. */
    private Reply putObject(Req req) {
        String auth = String.valueOf(req.header("Authorization"));
        // Only the access key id at the start of the Authorization header is checked here, and the
        // signature after the colon is never verified. Real OSS computes that signature from the
        // key's secret and rejects a request whose signature does not match.
        if (keys.stream().noneMatch(k -> auth.startsWith("OSS " + k + ":"))) {
            return Reply.error(403, "AccessDenied", "The OSS Access Key Id you provided does not exist.");
        }
        String key = req.path.substring(req.params.get("bucket").length() + 2);
        objects.put(key, req.body.getBytes());
        // The reply is a bare 200 with an empty body and no ETag header, whereas OSS PutObject
        // also returns the stored object's ETag.
        return new Reply(200, "");
    }
}
