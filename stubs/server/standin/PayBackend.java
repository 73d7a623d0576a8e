/*
 * Part of the plain stand-in server (see StandInServer): quick-pay collection (/cashout/*: a credit card charged through
 * a channel, paid out to the settlement card), the pay password and wallet checks (over AppBackend.User), and the
 * WeChat/Alipay app-pay trades the other backends open. Cards, orders, SMS codes and trades are kept in memory.
 */
package standin;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class PayBackend {

    /**
     * A collection channel; its code names the app's pages for it. Amounts in cents. On a repeat channel a card once
     * opened pays again without its details; the others verify the card on every payment.
     */
    static final class Channel {
        final String code;
        final double rate;
        final int fee, least, limit, daily, smsDigits;
        final boolean repeat;

        Channel(String code, double rate, int fee, int least, int limit, int daily, int smsDigits, boolean repeat) {
            this.repeat = repeat;
            this.code = code;
            this.rate = rate;
            this.fee = fee;
            this.least = least;
            this.limit = limit;
            this.daily = daily;
            this.smsDigits = smsDigits;
        }
    }

    /** Every channel the app has pages for. Rates are level A's; each level up takes 0.0003 off. */
    static final Channel[] CHANNELS = {
            new Channel("hk1", 0.0060, 200, 10000, 5000000, 10000000, 4, false),
            new Channel("hm1", 0.0058, 200, 10000, 2000000, 5000000, 4, true),
            new Channel("hs1", 0.0055, 100, 50000, 5000000, 10000000, 6, true),
            new Channel("hsb2", 0.0060, 0, 10000, 5000000, 10000000, 4, false),
            new Channel("hsc4", 0.0052, 200, 50000, 2000000, 5000000, 4, true),
            new Channel("wc13", 0.0038, 100, 10000, 500000, 1000000, 4, false),
            new Channel("wf1", 0.0058, 300, 10000, 5000000, 10000000, 4, true),
            new Channel("xm1", 0.0050, 200, 50000, 2000000, 5000000, 6, false),
            new Channel("zm1", 0.0056, 200, 10000, 3000000, 6000000, 4, false),
    };
    static final String LEVELS = "ABCD";
    /** Payments from this amount up are reviewed by hand: the answer says "P" (processing). */
    static final int REVIEW_FROM = 2000000;

    /** A quick-pay order: the one a user has under way. */
    static final class Order {
        final String id = UUID.randomUUID().toString().replace("-", "");
        String code, cardId, cardTail, cardMobile, sms;
        int price;
        boolean smsChecked, pwdChecked;
    }

    /** What this backend keeps for a user. */
    public static final class Account {
        /** Bound cards: bankCardId, bankName, cardNum, cardNo (last four digits), cardType (X credit, C savings),
         * mobile, orderNum ("1": the default of its type). */
        public final List<Map<String, Object>> cards = new CopyOnWriteArrayList<>();
        /** "cardId:code": the card has been opened on that channel (first use done). */
        public final Set<String> opened = new HashSet<>();
        /** "cardId:code" → cents paid today */
        public final Map<String, Integer> paidToday = new ConcurrentHashMap<>();
        Order order;
    }

    /** A WeChat/Alipay trade: an order a backend took, before the app calls the app-pay SDK with its number. */
    public static final class Trade {
        public final String tradeNo, mobile, subject;
        public final int price;

        public Trade(String tradeNo, String mobile, int price, String subject) {
            this.tradeNo = tradeNo;
            this.mobile = mobile;
            this.price = price;
            this.subject = subject;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** tradeNo → trade, opened by whichever backend took the order */
    public final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private final StandInServer server;
    private final Random random = new Random();

    PayBackend(StandInServer server) {
        this.server = server;
        AppBackend app = server.app;
        server.route("GET", "/cashout/init", req -> app.withUser(req, this::init));
        server.route("POST", "/cashout/bankcards", req -> app.withUser(req, (r, u) -> Reply.ok(cards(u))));
        server.route("POST", "/cashout/channels", req -> app.withUser(req, this::channels));
        server.route("POST", "/cashout/{code}/start", req -> app.withUser(req, this::start));
        // the collection permission's code (/cashout/role/sms) is CardBackend's
        server.route("POST", "/cashout/{code}/sms", req -> "role".equals(req.get("code")) ? null
                : app.withUser(req, this::sms));
        server.route("POST", "/cashout/{code}/check", req -> app.withUser(req, this::check));
        server.route("POST", "/cashout/{code}/card", req -> app.withUser(req, this::firstUse));
        server.route("POST", "/cashout/{code}/pwd", req -> app.withUser(req, this::pwd));
        server.route("POST", "/cashout/{code}/pay", req -> app.withUser(req, this::pay));
        server.route("GET", "/cashout/{code}/h5/{id}", this::bankPage);
        server.route("POST", "/cashout/{code}/h5/{id}", this::bankPay);
        server.route("GET", "/cashout/role/info", req -> app.withUser(req, this::role));
        server.route("GET", "/my/checkwallet", req -> app.withUser(req, this::wallet));
        server.route("GET", "/my/checkPayPwd", req -> app.withUser(req, (r, u) -> Reply.ok(u.payPwd == null ? "N" : "S")));
        server.route("GET", "/wxpay/unified-order", req -> app.withUser(req, this::wxOrder));
        server.route("GET", "/alipay/trade", req -> app.withUser(req, this::aliOrder));
    }

    public Account account(User user) {
        return accounts.computeIfAbsent(user.mobile, m -> new Account());
    }

    /** Adds a credit card to the user's list, as if bound; its reserved phone is the user's. Returns its id. */
    public String addCard(User user, String bankName, String cardNum) {
        Map<String, Object> card = new LinkedHashMap<>();
        String id = String.valueOf(Math.abs(cardNum.hashCode()));
        card.put("bankCardId", id);
        card.put("bankName", bankName);
        card.put("cardNum", cardNum);
        card.put("cardNo", cardNum.substring(cardNum.length() - 4));
        card.put("cardType", "X");
        card.put("mobile", user.mobile);
        account(user).cards.add(card);
        return id;
    }

    /** The user's credit cards (type X; CardBackend binds savings cards, C, into the same list). */
    private Map<String, Object> cards(User user) {
        List<Map<String, Object>> credit = new ArrayList<>();
        for (Map<String, Object> c : account(user).cards) if ("X".equals(c.get("cardType"))) credit.add(c);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_debit", "S".equals(user.debitCardStatus));
        data.put("credit_card", credit);
        return data;
    }

    private Reply init(Req req, User user) {
        Map<String, Object> data = cards(user);
        data.put("cashout_channe", channels(user, null));
        return Reply.ok(data);
    }

    private static String rate(Channel c, int level) {
        return String.format("{\"rate\":%.4f,\"fee\":%d}", c.rate - 0.0003 * level, c.fee);
    }

    /** The channels open to the user's level, those whose single limits hold the price when one is given. */
    private List<Map<String, Object>> channels(User user, Integer price) {
        int level = Math.max(0, LEVELS.indexOf(user.userLv));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Channel c : CHANNELS) {
            if (price != null && (price < c.least || price > c.limit)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("channelId", "CH-" + c.code);
            m.put("channelName", "快捷通道 " + c.code.toUpperCase());
            m.put("code", c.code);
            m.put("levelRate", rate(c, level));
            if (level < LEVELS.length() - 1) m.put("parentLevelRate", rate(c, level + 1));
            m.put("leastOnce", c.least);
            m.put("limitOnce", c.limit);
            m.put("limitDaily", c.daily);
            m.put("availableTime", "00:00-23:59");
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> card(User user, String id) {
        for (Map<String, Object> c : account(user).cards) if (c.get("bankCardId").equals(id)) return c;
        return null;
    }

    private static Channel channel(String code) {
        for (Channel c : CHANNELS) if (c.code.equals(code)) return c;
        return null;
    }

    private static int cents(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Reply channels(Req req, User user) {
        if (!"S".equals(user.debitCardStatus)) return Reply.error(400, "19", "请先绑定收款卡");
        if (card(user, req.get("bankCardId")) == null) return Reply.error(400, "C", "银行卡不存在");
        int price = cents(req.get("price"));
        if (price <= 0) return Reply.error(400, "C", "金额有误");
        return Reply.ok(channels(user, price));
    }

    private Reply start(Req req, User user) {
        Channel c = channel(req.get("code"));
        Map<String, Object> card = card(user, req.get("bankCardId"));
        int price = cents(req.get("price"));
        if (c == null || !("CH-" + c.code).equals(req.get("channelId"))) return Reply.error(400, "C", "通道不存在");
        if (card == null) return Reply.error(400, "C", "银行卡不存在");
        if (price < c.least || price > c.limit) return Reply.error(400, "C", "金额超出通道单笔限额");
        if (user.payPwd == null) return Reply.error(400, "20", "请先设置支付密码");
        Order o = new Order();
        o.code = c.code;
        o.cardId = (String) card.get("bankCardId");
        o.cardTail = (String) card.get("cardNo");
        o.cardMobile = (String) card.get("mobile");
        o.price = price;
        account(user).order = o;
        Map<String, Object> back = new LinkedHashMap<>();
        back.put("isFirst", !c.repeat || !account(user).opened.contains(o.cardId + ":" + c.code));
        back.put("mobile", o.cardMobile.substring(0, 3) + "****" + o.cardMobile.substring(7));
        back.put("code", c.code);
        return Reply.ok(back);
    }

    /** A field of the JSON body (the path's {code} would hide a body "code" from Req.get). */
    private static String body(Req req, String name) {
        JsonObject json = req.json();
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    /** The user's order under way on the path's channel, or null. */
    private Order order(Req req, User user) {
        Order o = account(user).order;
        return o != null && o.code.equals(req.get("code")) ? o : null;
    }

    private static Reply noOrder() {
        return Reply.error(400, "C", "订单已失效，请重新发起收款");
    }

    /** Texts a new code of the channel's length to the card's reserved phone. */
    private void text(Order o) {
        StringBuilder code = new StringBuilder();
        for (int i = channel(o.code).smsDigits; i > 0; i--) code.append(random.nextInt(10));
        o.sms = code.toString();
        server.app.smsCodes.put(o.cardMobile, o.sms);
        System.out.println("[stand-in] SMS to " + o.cardMobile + ": " + o.sms);
    }

    /** Card details sent on a first use (CVN2 and MMYY or YYMM validity) must be well formed. */
    private static boolean cardDetails(Req req) {
        String cvn2 = req.get("cvn2"), date = req.get("valiDate");
        return cvn2 != null && cvn2.matches("\\d{3}") && date != null && date.matches("\\d{4}");
    }

    private Reply sms(Req req, User user) {
        Order o = order(req, user);
        if (o == null) return noOrder();
        if (req.get("cvn2") != null && !cardDetails(req)) return Reply.error(400, "C", "卡信息有误");
        text(o);
        return Reply.ok("短信已发送");
    }

    private Reply check(Req req, User user) {
        Order o = order(req, user);
        if (o == null) return noOrder();
        if (o.sms == null || !o.sms.equals(body(req, "code"))) return Reply.error(400, "3", "短信验证码错误");
        if (req.get("cvn2") != null) {
            if (!cardDetails(req)) return Reply.error(400, "C", "卡信息有误");
            account(user).opened.add(o.cardId + ":" + o.code);
        }
        o.smsChecked = true;
        return Reply.ok("验证成功");
    }

    private Reply firstUse(Req req, User user) {
        Order o = order(req, user);
        if (o == null) return noOrder();
        if (!cardDetails(req)) return Reply.error(400, "C", "卡信息有误");
        account(user).opened.add(o.cardId + ":" + o.code);
        return Reply.ok("开通成功");
    }

    private Reply pwd(Req req, User user) {
        Order o = order(req, user);
        if (o == null) return noOrder();
        if (!String.valueOf(body(req, "payPwd")).equals(user.payPwd)) return Reply.error(400, "16", "支付密码错误");
        o.pwdChecked = true;
        text(o);
        return Reply.ok("短信已发送");
    }

    /**
     * Pays the order: with the password (after an SMS check), the SMS code (after the password step) or both in the
     * body; with neither, the bank's web page that takes the payment is answered.
     */
    private Reply pay(Req req, User user) {
        Order o = order(req, user);
        if (o == null) return noOrder();
        Account a = account(user);
        String pwd = body(req, "payPwd"), sms = body(req, "code");
        if (pwd == null && req.json().size() == 0) {
            Map<String, String> page = new LinkedHashMap<>();
            String url = "http://" + req.header("Host") + "/cashout/" + o.code + "/h5/" + o.id;
            page.put("pageContent", "hsb2".equals(o.code) ? bankPage(o) : url);
            return Reply.ok(page);
        }
        if (sms != null) {
            if (!sms.equals(o.sms)) return Reply.error(400, "3", "短信验证码错误");
        } else if (!o.smsChecked) {
            return Reply.error(400, "3", "请先验证短信");
        }
        if (pwd != null ? !pwd.equals(user.payPwd) : !o.pwdChecked) return Reply.error(400, "16", "支付密码错误");
        return settle(a, o);
    }

    private Reply settle(Account a, Order o) {
        a.order = null;
        String key = o.cardId + ":" + o.code;
        int today = a.paidToday.getOrDefault(key, 0);
        if (today + o.price > channel(o.code).daily) return Reply.error(400, "B", "该卡今日在此通道的额度已用完");
        a.opened.add(key);
        a.paidToday.put(key, today + o.price);
        Map<String, Object> m = new LinkedHashMap<>();
        boolean review = o.price >= REVIEW_FROM;
        m.put("rc", review ? "P" : "S");
        m.put("msg", new String[]{review ? "大额交易审核中，结果以到账为准" : "收款成功"});
        m.put("data", o.id);
        return new Reply(200, m);
    }

    private Order webOrder(Req req) {
        for (Account a : accounts.values()) {
            if (a.order != null && a.order.id.equals(req.get("id")) && a.order.code.equals(req.get("code"))) return a.order;
        }
        return null;
    }

    private static String bankPage(Order o) {
        return String.format("<html><body><h3>银联在线支付</h3><p>订单 %s</p><p>金额 %.2f 元</p>"
                + "<form method='post' action='/cashout/%s/h5/%s'>卡号后四位 <input name='tail'/>"
                + "<button>确认支付</button></form></body></html>", o.id, o.price / 100.0, o.code, o.id);
    }

    private Reply bankPage(Req req) {
        Order o = webOrder(req);
        return o == null ? Reply.error(404, "C", "订单不存在") : new Reply(200, bankPage(o));
    }

    /** The bank page's form: the card's last four digits confirm the payment. */
    private Reply bankPay(Req req) {
        Order o = webOrder(req);
        if (o == null || !o.cardTail.equals(req.form().get("tail"))) return new Reply(200, "<html><body>卡号不符或订单不存在</body></html>");
        for (Account a : accounts.values()) {
            if (a.order == o) return new Reply(200, settle(a, o).status == 200 ? "<html><body>支付成功</body></html>" : "<html><body>支付失败</body></html>");
        }
        return Reply.error(404, "C", "订单不存在");
    }

    /** The settlement role: the real name, the settlement (debit) card and its review, whether a pay password is set. */
    private Reply role(Req req, User user) {
        Map<String, Object> real = new LinkedHashMap<>(), debit = new LinkedHashMap<>(), d = new LinkedHashMap<>();
        real.put("name", user.realName);
        real.put("identity", user.identity);
        real.put("imgFront", user.idFront);
        real.put("imgBack", user.idBack);
        debit.put("debitBank", user.debitBank);
        debit.put("debitNo", user.debitNo);
        debit.put("phone", user.debitPhone != null ? user.debitPhone : user.mobile);
        debit.put("city", user.debitCity);
        debit.put("subBranch", user.debitBranch);
        debit.put("bankFront", user.debitFront);
        debit.put("bankHand", user.debitHand);
        d.put("status", user.debitCardStatus);
        d.put("remark", user.debitRemark);
        d.put("city", user.debitCity);
        d.put("bankBranchId", user.debitBranchId);
        d.put("bankBranchName", user.debitBranch);
        d.put("hasPayPwd", user.payPwd != null);
        d.put("real", real);
        d.put("debit", debit);
        return Reply.ok(d);
    }

    private Reply wallet(Req req, User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cash", user.cash);
        data.put("isPaypwd", user.payPwd != null);
        data.put("isActive", true);
        data.put("isReal", "S".equals(user.realVerifyStatus));
        return Reply.ok(data);
    }

    private Trade trade(Req req, User user) {
        Trade t = trades.get(String.valueOf(req.get("tradeNo")));
        return t != null && t.mobile.equals(user.mobile) ? t : null;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** The signed parameters of a WeChat app payment (prepay order) for the trade. */
    private Reply wxOrder(Req req, User user) throws Exception {
        Trade t = trade(req, user);
        if (t == null) return Reply.error(400, "C", "交易不存在");
        Map<String, String> p = new LinkedHashMap<>();
        p.put("appid", "wxstandin");
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", "1900000109");
        p.put("prepayid", "wx" + t.tradeNo);
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        p.put("sign", md5(s + "key=standin"));
        return Reply.ok(p);
    }

    /** The signed order string of an Alipay app payment for the trade. */
    private Reply aliOrder(Req req, User user) throws Exception {
        Trade t = trade(req, user);
        if (t == null) return Reply.error(400, "C", "交易不存在");
        String biz = String.format("{\"out_trade_no\":\"%s\",\"total_amount\":\"%.2f\",\"subject\":\"%s\"}", t.tradeNo, t.price / 100.0, t.subject);
        String order = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + java.net.URLEncoder.encode(biz, "UTF-8");
        return Reply.ok(order + "&sign=" + md5(order));
    }
}
