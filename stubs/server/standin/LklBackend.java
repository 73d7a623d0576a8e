/*
 * Part of the plain stand-in server (see StandInServer): the LKL side. The app backend's LKL endpoints (/cashout/lkl/*,
 * /lkl/pos/*, over the real name, wallet and pay password of AppBackend.User), and the LKL cashier server the SDK calls
 * at lkl.url (/cashier/..., replies {"code","msg","data"}, "0000" for success). Merchants, the trades behind the
 * encryptData the app hands the SDK, POS orders, card transactions (an expired card is declined) and sessions are kept
 * in memory, by the user's mobile; a POS order paid by WeChat/Alipay opens its trade in PayBackend.
 */
package standin;

import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class LklBackend {

    /** An LKL merchant: the user's cash-out role, POS and cashier state. */
    public static final class Merchant {
        public final String mobile;
        public final String merchantId;
        /** 3 not opened, 2 under review, 1 opened */
        public String lklStatus = "3";
        /** has a paid POS order (posOrderStatus 1), and bound that device at the cashier */
        public boolean hasDevice, deviceBound;
        /** what the app sent to open the merchant, and what the cashier registration received */
        public final Map<String, String> apply = new ConcurrentHashMap<>();
        public final Map<String, String> registration = new ConcurrentHashMap<>();
        public final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        /** card and scan-code transactions at the cashier, by sid */
        public final Map<String, Map<String, Object>> trans = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

        Merchant(String mobile) {
            this.mobile = mobile;
            this.merchantId = "822" + String.format("%012d", Math.abs((long) mobile.hashCode()));
        }
    }

    /** A trade the app backend opened for the cashier: its encryptData names it. */
    static final class Trade {
        final String mobile, busid;
        final int amount;

        Trade(String mobile, String busid, int amount) {
            this.mobile = mobile;
            this.busid = busid;
            this.amount = amount;
        }
    }

    public final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    public final Map<String, Trade> trades = new ConcurrentHashMap<>();
    /** cashier userToken → mobile */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    public int posStock = 200;
    private final AtomicInteger sequence = new AtomicInteger(100000);
    private final StandInServer server;

    /** rate by user level; the base (LKL) rate is below them all */
    static final Map<String, Double> RATES = new LinkedHashMap<>();
    public static final String[] RULES = {"购买设备后首笔刷卡满1000元返现", "活动期间每台设备限返一次"};
    /** province code, name; city code, province code, name */
    static final String[][] PROVINCES = {{"310000", "上海市"}, {"320000", "江苏省"}};
    static final String[][] CITIES = {{"310100", "310000", "上海市"}, {"320100", "320000", "南京市"}, {"320500", "320000", "苏州市"}};
    /** bank code, name, company accounts too */
    static final String[][] BANKS = {{"102", "中国工商银行", "Y"}, {"105", "中国建设银行", "Y"}, {"308", "招商银行", "N"}};
    /** union pay no, bank code, city code, branch name */
    static final String[][] BRANCHES = {
            {"102290002234", "102", "310100", "中国工商银行上海市徐汇支行"}, {"105290036005", "105", "310100", "中国建设银行上海徐汇支行"},
            {"308290003107", "308", "310100", "招商银行上海分行徐汇支行"}, {"308301001016", "308", "320100", "招商银行南京分行新街口支行"},
            {"102305002214", "102", "320500", "中国工商银行苏州工业园区支行"}};

    static {
        RATES.put("A", 0.0060);
        RATES.put("B", 0.0058);
        RATES.put("C", 0.0055);
        RATES.put("D", 0.0053);
    }

    LklBackend(StandInServer server) {
        this.server = server;
        server.route("POST", "/cashout/lkl/checkMerchantPosInfo", req -> server.app.withUser(req, this::posInfo));
        server.route("POST", "/cashout/lkl/checkMerchantInfo", req -> server.app.withUser(req, this::merchantInfo));
        server.route("POST", "/cashout/lkl/pay", req -> server.app.withUser(req, this::pay));
        server.route("POST", "/cashout/lkl/register", req -> server.app.withUser(req, this::register));
        server.route("POST", "/cashout/lkl/getBankPayNo", req -> server.app.withUser(req, (r, u) -> Reply.ok(branches(r))));
        server.route("POST", "/lkl/pos/getInfo", req -> server.app.withUser(req, (r, u) -> Reply.ok(pos())));
        server.route("POST", "/lkl/pos/order/pay/{code}", req -> server.app.withUser(req, this::buyPos));
        server.route("POST", "/lkl/pos/order/list", req -> server.app.withUser(req, this::orders));

        server.route("POST", "/cashier/business/thirdPartner/bind.json", this::bind);
        server.route("POST", "/cashier/business/thirdPartner/merchantRegist/{userId}.json", this::merchantRegist);
        server.route("GET", "/cashier/business/conf/area.json", req -> cashier(areas(req.get("code"))));
        server.route("GET", "/cashier/business/conf/bank.json", this::bankConf);
        server.route("POST", "/cashier/getCommonDict.json", this::dict);
        server.route("POST", "/cashier/partner/commitTransactionS.json", this::commit);
        server.route("POST", "/cashier/getAcquiringTradeList/{userId}.json", this::tradeList);
        server.route("POST", "/cashier/eReceiptUpload/{sid}.json", this::receipt);
        server.route("POST", "/cashier/business/idcard/upload.json", req -> withSession(req, (r, m) -> upload(r, m, "idcard")));
        server.route("POST", "/cashier/business/face/upload.json", req -> withSession(req, (r, m) -> upload(r, m, "face")));
    }

    /** The user's merchant, made on first use. */
    public Merchant merchant(String mobile) {
        return merchants.computeIfAbsent(mobile, Merchant::new);
    }

    // ---- the app backend

    private Reply posInfo(Req req, User user) {
        Merchant m = merchant(user.mobile);
        double rate = RATES.getOrDefault(user.userLv, RATES.get("A"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("posOrderStatus", m.hasDevice ? 1 : 0);
        d.put("consumerStandard", 1);
        d.put("baseRate", 0.0050);
        d.put("baseFee", 0);
        d.put("rate", rate);
        d.put("fee", 300);
        Double up = null;
        for (Double r : RATES.values()) if (r < rate && up == null) up = r;
        d.put("upRate", up == null ? 0 : up);
        d.put("upFee", up == null ? 0 : 300);
        d.put("posRule", RULES);
        return Reply.ok(d);
    }

    private Reply merchantInfo(Req req, User user) {
        Merchant m = merchant(user.mobile);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("posOrderStatus", m.hasDevice ? "1" : "0");
        d.put("LklStatus", m.lklStatus);
        d.put("LklMerchantId", "1".equals(m.lklStatus) ? m.merchantId : null);
        d.put("phoneNumber", user.mobile);
        d.put("realName", user.realName);
        return Reply.ok(d);
    }

    private Reply pay(Req req, User user) {
        Merchant m = merchant(user.mobile);
        int amount = req.get("amount") == null ? 0 : (int) Double.parseDouble(req.get("amount"));
        if (amount <= 0) return Reply.error(400, "C", "金额有误");
        if (!m.hasDevice || !"1".equals(m.lklStatus)) return Reply.error(400, "C", "商户尚未开通拉卡拉收款");
        return Reply.ok(trade(user.mobile, m.deviceBound ? "P00001" : "B00001", amount));
    }

    private Reply register(Req req, User user) {
        Merchant m = merchant(user.mobile);
        if (!"3".equals(m.lklStatus)) return Reply.error(400, "C", "商户已提交开通申请");
        for (String k : new String[]{"shopName", "phoneNumber", "realName", "idCardNo", "bankNo", "bankBranchNo", "bankBranchId"}) {
            if (req.get(k) != null) m.apply.put(k, req.get(k));
        }
        return Reply.ok(trade(user.mobile, "B00002", 0));
    }

    /** Opens a trade for the cashier: its encryptData is the token bind.json takes. */
    public Map<String, Object> trade(String mobile, String busid, int amount) {
        String token = UUID.randomUUID().toString().replace("-", "");
        trades.put(token, new Trade(mobile, busid, amount));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderNo", "LKL" + sequence.incrementAndGet());
        d.put("encryptData", token);
        return d;
    }

    private List<Map<String, Object>> branches(Req req) {
        String bank = req.get("bankName"), city = req.get("cityName");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] b : BRANCHES) {
            String cityName = city(b[2])[2];
            if (bankName(b[1]).equals(bank) && city != null && (cityName.contains(city) || b[3].contains(city))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("unionPay", b[0]);
                row.put("cityName", cityName);
                row.put("bankBranchName", b[3]);
                row.put("bankBranchId", b[1] + b[2]);
                list.add(row);
            }
        }
        return list;
    }

    private Map<String, Object> pos() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("itemPosId", "LKLPOS01");
        d.put("posName", "拉卡拉收款宝");
        d.put("posImg", "pos/lkl.png");
        d.put("posPrice", 9900);
        d.put("posCount", String.valueOf(posStock));
        d.put("posFreight", "0");
        d.put("posDescription", "包邮");
        d.put("posAboutLogistics", "付款后3日内发货");
        d.put("posAboutPrice", new String[]{"单价99元", "首笔交易后返现"});
        return d;
    }

    private Reply buyPos(Req req, User user) {
        Merchant m = merchant(user.mobile);
        String code = req.get("code");
        int count = req.get("count") == null ? 0 : Integer.parseInt(req.get("count"));
        if (!"LKLPOS01".equals(req.get("itemPosId")) || count <= 0) return Reply.error(400, "C", "商品信息有误");
        if (count > posStock) return Reply.error(400, "C", "库存不足");
        int price = (Integer) pos().get("posPrice");
        boolean wallet = "wallet".equals(code);
        if (wallet) {
            if (user.payPwd == null || !user.payPwd.equals(req.get("password"))) return Reply.error(400, "P", "支付密码错误");
            if (user.cash < price * count) return Reply.error(400, "C", "余额不足");
            user.cash -= price * count;
            m.hasDevice = true;
            posStock -= count;
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("posOrderId", "PO" + sequence.incrementAndGet());
        o.put("tradeNo", "T" + sequence.incrementAndGet());
        o.put("posName", pos().get("posName"));
        o.put("posPrice", price);
        o.put("count", count);
        o.put("amount", price * count);
        o.put("price", price * count);
        o.put("tradeType", Integer.parseInt(req.get("tradeType")));
        o.put("tradeTypeName", wallet ? "余额" : "ali".equals(code) ? "支付宝" : "微信");
        o.put("orderState", wallet ? 1 : 0);
        o.put("consigneeName", req.get("consigneeName"));
        o.put("consigneeMobile", req.get("consigneeMobile"));
        o.put("consigneeAddress", req.get("consigneeAddress"));
        m.orders.add(0, o);
        String tradeNo = (String) o.get("tradeNo");
        if (!wallet) server.pay.trades.put(tradeNo, new PayBackend.Trade(tradeNo, user.mobile, price * count, (String) o.get("posName")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tradeNo", o.get("tradeNo"));
        d.put("strategy", code);
        return Reply.ok(d);
    }

    private Reply orders(Req req, User user) {
        List<Map<String, Object>> all = merchant(user.mobile).orders;
        int page = Integer.parseInt(req.get("page")), size = Integer.parseInt(req.get("size"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", all.size());
        d.put("list", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        return Reply.ok(d);
    }

    // ---- the cashier server

    static Reply cashier(Object data) {
        return cashier("0000", "", data);
    }

    static Reply cashier(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return new Reply(200, m);
    }

    interface SessionHandler {
        Reply handle(Req req, Merchant merchant) throws Exception;
    }

    /** A call on behalf of the session bind.json opened (userToken); "0004" when there is none. */
    private Reply withSession(Req req, SessionHandler handler) throws Exception {
        String token = req.body.startsWith("--") ? multipart(req).get("userToken") : req.get("userToken");
        String mobile = token == null ? null : sessions.get(token);
        return mobile == null ? cashier("0004", "会话已失效", null) : handler.handle(req, merchant(mobile));
    }

    private Reply bind(Req req) {
        Trade trade = req.get("param") == null ? null : trades.get(req.get("param"));
        if (trade == null || !"LAKALASH".equals(req.get("channelCode"))) return cashier("0001", "交易信息无效", null);
        Merchant m = merchant(trade.mobile);
        String token = UUID.randomUUID().toString();
        sessions.put(token, trade.mobile);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userId", m.merchantId.substring(3));
        d.put("loginName", trade.mobile);
        d.put("deviceId", "D" + m.merchantId.substring(7));
        d.put("sessionId", UUID.randomUUID().toString());
        d.put("userToken", token);
        d.put("mobile", trade.mobile);
        d.put("termId", "T" + m.merchantId.substring(8));
        d.put("imgOpenFlag", "1");
        d.put("merchantId", m.merchantId);
        d.put("merchantStatus", "1".equals(m.lklStatus) ? 1 : "2".equals(m.lklStatus) ? 2 : 0);
        d.put("mode", 0);
        d.put("busid", trade.busid);
        d.put("amount", trade.amount);
        return cashier(d);
    }

    private Reply merchantRegist(Req req) throws Exception {
        return withSession(req, (r, m) -> {
            Trade trade = r.get("param") == null ? null : trades.remove(r.get("param"));
            if (trade == null || !trade.mobile.equals(m.mobile)) return cashier("0001", "交易信息无效", null);
            if (!signed(r)) return cashier("0002", "签名错误", null);
            for (String k : new String[]{"realname", "idCardId", "businessName", "bankNo", "accountNo", "accountName"}) {
                if (r.get(k) == null || r.get(k).isEmpty()) return cashier("0003", k + "不能为空", null);
            }
            for (Map.Entry<String, String> e : r.form().entrySet()) m.registration.put(e.getKey(), e.getValue());
            if ("B00002".equals(trade.busid)) m.lklStatus = "2";
            else m.deviceBound = true;
            Map<String, Object> d = new LinkedHashMap<>();
            if (trade.amount > 0) d.put("securityParam", trade(m.mobile, "P00001", trade.amount).get("encryptData"));
            return cashier(d);
        });
    }

    /** A trade form carries "sign", the MD5 of its values in order. */
    static boolean signed(Req req) throws Exception {
        StringBuilder values = new StringBuilder();
        String sign = null;
        for (String pair : req.body.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            if ("sign".equals(kv[0])) sign = value;
            else values.append(value);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(values.toString().getBytes("UTF-8"))) {
            md5.append(String.format("%02x", b & 255));
        }
        return md5.toString().equals(sign);
    }

    private List<Map<String, Object>> areas(String parent) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : parent == null ? PROVINCES : CITIES) {
            if (parent == null || a[1].equals(parent)) list.add(node(a[0], a[a.length - 1]));
        }
        return list;
    }

    private Reply bankConf(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] b : BRANCHES) {
            if (b[1].equals(req.get("code")) && b[2].equals(req.get("areaCode"))) list.add(node(b[0], b[3]));
        }
        return cashier(list);
    }

    private Reply dict(Req req) {
        String tag = req.get("param");
        Map<String, Object> d = new LinkedHashMap<>();
        if ("G_CSH".equals(tag)) {
            d.put(tag, new LinkedHashMap<>(Collections.singletonMap("tel", "95016")));
        } else if ("18X".equals(tag) || "18X_2".equals(tag)) {
            List<Map<String, Object>> banks = new ArrayList<>();
            for (String[] b : BANKS) if ("18X".equals(tag) || "Y".equals(b[2])) banks.add(node(b[0], b[1]));
            d.put(tag, banks);
        }
        return cashier(d);
    }

    /** The transaction endpoint, by busid: 1CH swipe, 18Y cancel, W00001/2/3 scan-code collect, query, revoke; a form with tcvalue is an IC card's TC. */
    private Reply commit(Req req) throws Exception {
        return withSession(req, (r, m) -> {
            String busid = r.get("busid");
            if (r.get("sign") != null && !signed(r)) return cashier("0002", "签名错误", null);
            if (r.get("tcvalue") != null) {
                Map<String, Object> t = record(m, "TC", 0, r.get("tcicc55"));
                t.put("tcvalue", r.get("tcvalue"));
                return cashier(reply(t, "sid", "sysref"));
            }
            if ("1CH".equals(busid)) {
                if (r.get("otrack") == null || r.get("otrack").isEmpty()) return cashier("0003", "磁道信息不能为空", null);
                if (r.get("pinkey") == null || r.get("pinkey").isEmpty()) return cashier("1030", "请输入密码", null);
                if (expired(r.get("otrack"))) return cashier("0054", "卡已过期", null);
                Map<String, Object> t = record(m, "收款", Integer.parseInt(r.get("amount")), r.get("pan"));
                return cashier(reply(t, "sid", "sysref", "authcode", "batchno", "pan"));
            }
            if ("18Y".equals(busid)) {
                Map<String, Object> src = m.trans.get(r.get("srcsid"));
                if (src == null || !"00".equals(src.get("status"))) return cashier("0005", "原交易不存在或不可撤销", null);
                src.put("status", "01");
                Map<String, Object> t = record(m, "撤销", -(Integer) src.get("amount"), (String) src.get("pan"));
                return cashier(reply(t, "sid", "sysref"));
            }
            if ("W00001".equals(busid)) {
                Map<String, Object> t = record(m, "扫码收款", Integer.parseInt(r.get("amount")), null);
                t.put("dimencode", r.get("dimencode"));
                return cashier(reply(t, "orderCode", "status"));
            }
            if ("W00002".equals(busid) || "W00003".equals(busid)) {
                Map<String, Object> t = null;
                for (Map<String, Object> x : m.trans.values()) if (x.get("orderCode").equals(r.get("orderCode"))) t = x;
                if (t == null) return cashier("0005", "订单不存在", null);
                if ("W00003".equals(busid)) t.put("status", "01");
                return cashier(reply(t, "orderCode", "status"));
            }
            return cashier("0006", "不支持的交易", null);
        });
    }

    /** Whether the card of the track data (PAN, D, expiry YYMM, service code: the stand-in readers encrypt nothing) has expired. */
    private static boolean expired(String track) {
        Matcher t = Pattern.compile("^\\d{12,19}D(\\d{2})(0[1-9]|1[0-2])").matcher(track);
        return t.find() && YearMonth.of(2000 + Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2))).isBefore(YearMonth.now());
    }

    private Map<String, Object> record(Merchant m, String type, int amount, String pan) {
        String sid = String.valueOf(sequence.incrementAndGet());
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("sid", sid);
        t.put("orderCode", "W" + sid);
        t.put("sysref", String.format("%012d", Long.parseLong(sid) * 7));
        t.put("authcode", sid.substring(sid.length() - 6));
        t.put("batchno", "000001");
        t.put("pan", pan);
        t.put("type", type);
        t.put("amount", amount);
        t.put("status", "00");
        m.trans.put(sid, t);
        return t;
    }

    private static Map<String, Object> reply(Map<String, Object> t, String... keys) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : keys) d.put(k, t.get(k));
        return d;
    }

    private Reply tradeList(Req req) throws Exception {
        return withSession(req, (r, m) -> {
            int page = Integer.parseInt(r.get("startPage")), size = Integer.parseInt(r.get("pageSize"));
            List<Map<String, Object>> rows = new ArrayList<>();
            int success = 0, cancel = 0, successAmount = 0, cancelAmount = 0;
            synchronized (m.trans) {
                for (Map<String, Object> t : m.trans.values()) {
                    if (!"收款".equals(t.get("type"))) continue;
                    boolean ok = "00".equals(t.get("status"));
                    int amount = (Integer) t.get("amount");
                    if (ok) { success++; successAmount += amount; } else { cancel++; cancelAmount += amount; }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("dealStartDateTime", r.get("startTime"));
                    row.put("dealTypeName", t.get("type"));
                    row.put("dealTypeCode2", "1CH");
                    row.put("dealAmount", String.valueOf(amount));
                    row.put("handlingCharge", String.valueOf(Math.round(amount * 0.006)));
                    for (String k : new String[]{"paymentAccount", "collectionAccount", "pasm", "series", "voucherCode", "busName", "posOgName"}) row.put(k, "");
                    row.put("paymentAccount", String.valueOf(t.get("pan")));
                    row.put("status", t.get("status"));
                    row.put("sysSeq", t.get("sysref"));
                    row.put("sid", t.get("sid"));
                    row.put("paymentMobile", m.mobile);
                    row.put("withdraw", "false");
                    row.put("authCode", t.get("authcode"));
                    row.put("posStatus", ok ? "RECEIVE_SUCCESS" : "REVOKED");
                    row.put("merchantCode", m.merchantId);
                    row.put("merchantName", m.registration.getOrDefault("businessName", ""));
                    row.put("batchNo", t.get("batchno"));
                    row.put("needCancelPasswd", "false");
                    rows.add(row);
                }
            }
            Map<String, Object> pageResult = new LinkedHashMap<>(), d = new LinkedHashMap<>();
            pageResult.put("totalPage", String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
            pageResult.put("pageNo", String.valueOf(page));
            pageResult.put("totalCount", String.valueOf(rows.size()));
            d.put("pageResult", pageResult);
            d.put("totalCount", String.valueOf(rows.size()));
            d.put("successCount", String.valueOf(success));
            d.put("successAmount", String.valueOf(successAmount));
            d.put("cancelCount", String.valueOf(cancel));
            d.put("cancelAmount", String.valueOf(cancelAmount));
            d.put("dealDetails", new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))));
            d.put("dealCount", new ArrayList<>());
            return cashier(d);
        });
    }

    private Reply receipt(Req req) throws Exception {
        return withSession(req, (r, m) -> {
            Map<String, String> form = multipart(r);
            Map<String, Object> t = m.trans.get(r.get("sid"));
            if (t == null || !r.get("sid").equals(form.get("sid"))) return cashier("0005", "交易不存在", null);
            if (!form.containsKey("eReceiptData")) return cashier("0003", "小票不能为空", null);
            t.put("receipt", form.get("characteristicCode"));
            return cashier(null);
        });
    }

    private Reply upload(Req req, Merchant m, String what) {
        Map<String, String> form = multipart(req);
        if ("idcard".equals(what) && !(form.containsKey("idCardFront") && form.containsKey("idCardBack"))) {
            return cashier("0003", "请上传身份证正反面", null);
        }
        m.registration.put(what, form.get("certNo"));
        Map<String, Object> d = new LinkedHashMap<>();
        if ("face".equals(what)) {
            d.put("faceRecognitionResultCode", form.containsKey("face") ? "00" : "03");
            d.put("faceRecognitionResultInfo", form.containsKey("face") ? "认证成功" : "未采集到人脸");
        }
        return cashier(d);
    }

    /** The parts of a multipart/form-data body: a field's value, or "" for a file. */
    static Map<String, String> multipart(Req req) {
        Map<String, String> parts = new LinkedHashMap<>();
        Matcher m = Pattern.compile("name=\"(\\w+)\"(; filename=\"[^\"]*\")?[^\\n]*\\r\\n(?:Content-Type:[^\\n]*\\n)?\\r\\n(.*?)\\r\\n--", Pattern.DOTALL)
                .matcher(req.body);
        while (m.find()) parts.put(m.group(1), m.group(2) == null ? m.group(3) : "");
        return parts;
    }

    private static Map<String, Object> node(String code, String name) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("code", code);
        n.put("name", name);
        return n;
    }

    private static String bankName(String code) {
        for (String[] b : BANKS) if (b[0].equals(code)) return b[1];
        return "";
    }

    private static String[] city(String code) {
        for (String[] c : CITIES) if (c[0].equals(code)) return c;
        return new String[]{code, "", ""};
    }
}
