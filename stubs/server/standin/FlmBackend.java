/*
 * Part of the plain stand-in server (see StandInServer): the FLM side. The FLM SDK's gateway (POST /sdk.do, the address
 * flm.url.release names), whose messages travel RSA-encrypted as {"encryptData": Base64}: a request under the
 * gateway's public key, an answer under its private key (the test resource flm-gateway.key, Base64 PKCS#8), as the
 * SDK's PublicKeySecurityUtil expects; card passwords come under the same pair. And the app backend's FLM endpoints
 * (/cashout/lkl/checkMerchantPosInfo with code flm, /cashout/flm/*, /flm/pos/*) over the account (AppBackend.User:
 * wallet, pay password, FLM POS order). Customers, orders, payments and POS orders are kept in memory by mobile.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class FlmBackend {

    /** What the app backend keeps for a user's FLM side. */
    public static final class Account {
        /** real-name data pulled to FLM */
        public boolean pulled;
        public final List<Map<String, Object>> posOrders = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    }

    /** A customer of the FLM gateway. authenFlag: 0 none, 1 info saved, 2 images under review, 3 passed, 4 failed. */
    public static final class Customer {
        public final String mobile, customerId;
        public String authenFlag = "0", realName, certPid;
        /** the bound cash card: cardIdx, cardNo, bankId, bankName, bankBranchId, bankBranchName, province, city */
        public Map<String, String> card;
        /** uploaded image name → size */
        public final Map<String, Integer> images = new ConcurrentHashMap<>();

        Customer(String mobile, String customerId) {
            this.mobile = mobile;
            this.customerId = customerId;
        }
    }

    public static final String APP_BUNDLE = "com.briledex.ecentm.consumer";
    /** bank id, name */
    static final String[][] BANKS = {{"0102", "中国工商银行"}, {"0105", "中国建设银行"}, {"0308", "招商银行"}};

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Customer> customers = new ConcurrentHashMap<>();
    /** pay order numbers the app backend issued: remark → mobile, price (fen), type */
    public final Map<String, Map<String, Object>> payOrders = new ConcurrentHashMap<>();
    /** gateway orders by orderId: mobile, merchantId, productId, orderAmt, remark, signed, paid */
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** card payments the gateway took: orderId, mobile, orderAmt, posType, cardInfo, pin */
    public final List<Map<String, Object>> payments = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** deposit (12-digit fen) quoted to a terminal, by psamid */
    public final Map<String, String> deposits = new ConcurrentHashMap<>();
    /** the application of every gateway message, in order */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public int posStock = 100;
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private final StandInServer server;
    private PrivateKey key;

    FlmBackend(StandInServer server) {
        this.server = server;
        server.route("POST", "/sdk.do", this::gateway);
        server.route("POST", "/cashout/lkl/checkMerchantPosInfo", req -> !"flm".equals(req.get("code")) ? null
                : server.app.withUser(req, this::posInfo));
        server.route("POST", "/cashout/flm/pay", req -> server.app.withUser(req, this::payOrder));
        server.route("GET", "/cashout/flm/pull-data/check", req -> server.app.withUser(req, (r, u) -> Reply.ok(account(u.mobile).pulled)));
        server.route("POST", "/cashout/flm/pull-data", req -> server.app.withUser(req, this::pull));
        server.route("GET", "/cashout/flm/flmGiftNotes", req -> server.app.withUser(req, this::giftNotes));
        server.route("POST", "/flm/pos/getInfo", req -> server.app.withUser(req, (r, u) -> Reply.ok(pos())));
        server.route("POST", "/flm/pos/order/pay/{code}", req -> server.app.withUser(req, this::buyPos));
        server.route("POST", "/flm/pos/order/list", req -> server.app.withUser(req, this::posOrders));
    }

    public Account account(String mobile) {
        return accounts.computeIfAbsent(mobile, m -> new Account());
    }

    public Customer customer(String mobile) {
        return customers.computeIfAbsent(mobile, m -> new Customer(m, "C" + sequence.incrementAndGet()));
    }

    /** The user owns a paid FLM POS (order status 1). */
    private static boolean hasPos(User user) {
        return Integer.valueOf(1).equals(user.flmPosOrderStatus);
    }

    // ---- the app backend

    private Reply posInfo(Req req, User user) {
        double rate = "A".equals(user.userLv) ? 0.0060 : 0.0055;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("posOrderStatus", hasPos(user) ? 1 : 0);
        d.put("consumerStandard", 1);
        d.put("flmRate", rate);
        d.put("flmFee", 200);
        d.put("flmUpRate", "A".equals(user.userLv) ? 0.0055 : 0);
        d.put("flmUpFee", 200);
        d.put("flmBaseRate", 0.0050);
        d.put("flmBaseFee", 0);
        d.put("flm2Rate", rate + 0.0005);
        d.put("flm2Fee", 200);
        d.put("flm2BaseRate", 0.0053);
        d.put("flm2BaseFee", 0);
        return Reply.ok(d);
    }

    /** {"price": fen, "type": shop type} → a 16-digit order number for the SDK's orderRemark */
    private Reply payOrder(Req req, User user) {
        int price = req.get("price") == null ? 0 : (int) Double.parseDouble(req.get("price"));
        if (price < 1000 || price > 5000000) return Reply.error(400, "C", "交易金额需在10元至5万元之间");
        if (!hasPos(user)) return Reply.error(400, "C", "请先购买付临门设备");
        String remark = String.format("%016d", sequence.incrementAndGet());
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("mobile", user.mobile);
        o.put("price", price);
        o.put("type", req.get("type"));
        payOrders.put(remark, o);
        return Reply.ok(remark);
    }

    private Reply pull(Req req, User user) {
        String flag = customer(user.mobile).authenFlag;
        if (!"2".equals(flag) && !"3".equals(flag)) return Reply.error(400, "C", "付临门实名资料尚未上传");
        account(user.mobile).pulled = true;
        return Reply.ok("已同步");
    }

    private Reply giftNotes(Req req, User user) {
        List<Map<String, Object>> gifts = new ArrayList<>();
        gifts.add(gift("购买付临门刷卡设备", 0, 0, hasPos(user) ? "已购买" : "购买设备即可参加活动", null));
        gifts.add(gift("首笔刷卡满1000元", 5000, 1, "设备到手后首笔刷卡满1000元，奖励50元", hasPos(user) ? "请用设备刷卡后领取" : "请先购买设备"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("imgUrl", "http://" + req.header("Host") + "/flm/rules.png");
        d.put("giftData", gifts);
        return Reply.ok(d);
    }

    private static Map<String, Object> gift(String name, int money, int type, String content, String tips) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("name", name);
        g.put("money", money);
        g.put("getType", type);
        g.put("content", content);
        g.put("clickTips", tips);
        return g;
    }

    private Map<String, Object> pos() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("itemPosId", "FLMPOS01");
        d.put("posName", "付临门P27刷卡器");
        d.put("posImg", "pos/flm.png");
        d.put("tradeType", "0");
        d.put("posPrice", 19900);
        d.put("posCount", String.valueOf(posStock));
        d.put("posFreight", "0");
        d.put("posDescription", "包邮");
        d.put("posAboutLogistics", "付款后3日内发货");
        d.put("posAboutPrice", new String[]{"单价199元", "首笔刷卡满1000元返50元"});
        return d;
    }

    private Reply buyPos(Req req, User user) {
        String code = req.get("code");
        int count = req.get("count") == null ? 0 : Integer.parseInt(req.get("count"));
        if (!"FLMPOS01".equals(req.get("itemPosId")) || count <= 0) return Reply.error(400, "C", "商品信息有误");
        if (count > posStock) return Reply.error(400, "C", "库存不足");
        int price = (Integer) pos().get("posPrice");
        if (!"wallet".equals(code)) return Reply.error(400, "C", "暂不支持该支付方式");
        if (user.payPwd == null || !user.payPwd.equals(req.get("password"))) return Reply.error(400, "P", "支付密码错误");
        if (user.cash < price * count) return Reply.error(400, "C", "余额不足");
        user.cash -= price * count;
        user.flmPosOrderStatus = 1;
        posStock -= count;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("posOrderId", "FP" + sequence.incrementAndGet());
        o.put("tradeNo", "T" + sequence.incrementAndGet());
        o.put("posName", pos().get("posName"));
        o.put("posImg", pos().get("posImg"));
        o.put("posPrice", price);
        o.put("count", count);
        o.put("amount", price * count);
        o.put("price", price * count);
        o.put("consigneeName", req.get("consigneeName"));
        o.put("consigneeMobile", req.get("consigneeMobile"));
        o.put("consigneeAddress", req.get("consigneeAddress"));
        o.put("orderState", 1);
        o.put("tradeType", 0);
        o.put("tradeTypeName", "余额支付");
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        account(user.mobile).posOrders.add(0, o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tradeNo", o.get("tradeNo"));
        d.put("strategy", code);
        return Reply.ok(d);
    }

    private Reply posOrders(Req req, User user) {
        List<Map<String, Object>> all = account(user.mobile).posOrders;
        int page = Integer.parseInt(req.get("page")), size = Integer.parseInt(req.get("size"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", all.size());
        d.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        return Reply.ok(d);
    }

    // ---- the FLM gateway

    private Reply gateway(Req req) throws Exception {
        JsonObject msg = new JsonParser().parse(crypt(req.json().get("encryptData").getAsString(), false)).getAsJsonObject();
        JsonObject data = msg.getAsJsonObject("data");
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        messages.add(p.get("application"));
        Map<String, Object> answer;
        switch (String.valueOf(p.get("application"))) {
            case "Authorization.Req":
                answer = APP_BUNDLE.equals(p.get("bundleId")) && !blank(p.get("appKey")) ? ok(null) : fail("0002", "应用未登记");
                break;
            case "UserInfoQuery.Req":
                answer = blank(p.get("mobileNo")) ? fail("0011", "手机号码不能为空") : ok(userData(customer(p.get("mobileNo"))));
                break;
            case "UserInfoSave.Req":
                answer = saveUser(customer(p.get("mobileNo")), p);
                break;
            case "AuthenImageUpload.Req":
                answer = uploadImages(customer(p.get("mobileNo")), p);
                break;
            case "CashCardNoQuery.Req":
                answer = cardQuery(customer(p.get("mobileNo")));
                break;
            case "CashCardNoDelete.Req":
                answer = cardDelete(customer(p.get("mobileNo")), p);
                break;
            case "BankListQuery.Req":
                answer = ok(list(banks()));
                break;
            case "GetBankBranch.Req":
                answer = ok(list(branches(p.get("bankId"), p.get("bankCityId"))));
                break;
            case "CashCardNoBind.Req":
                answer = cardBind(customer(p.get("mobileNo")), p);
                break;
            case "RequestOrder.Req":
                answer = order(customer(p.get("mobileNo")), p);
                break;
            case "UserSignatureUpload.Req":
                answer = signature(p);
                break;
            case "OrderPayCard.Req":
                answer = payCard(p);
                break;
            case "TerminalDeposit.Req":
                answer = deposit(p.get("psamid"));
                break;
            default:
                answer = fail("0099", "不支持的交易: " + p.get("application"));
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("encryptData", crypt(StandInServer.GSON.toJson(answer), true));
        return new Reply(200, envelope);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0000");
        m.put("msg", "成功");
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> list(List<Map<String, Object>> rows) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", rows);
        return d;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Map<String, Object> userData(Customer c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mobileNo", c.mobile);
        d.put("authenFlag", c.authenFlag);
        d.put("cashCardFlag", c.card == null ? "0" : "1");
        d.put("customerId", c.customerId);
        d.put("viplevel", "0");
        d.put("branchId", "0001");
        if (c.realName != null) d.put("realName", c.realName);
        if (c.certPid != null) d.put("certPid", c.certPid);
        return d;
    }

    private Map<String, Object> saveUser(Customer c, Map<String, String> p) {
        if (!"0".equals(c.authenFlag) && !"1".equals(c.authenFlag) && !"4".equals(c.authenFlag)) {
            return fail("0034", "实名信息已提交");
        }
        if (blank(p.get("realName")) || blank(p.get("certPid"))) return fail("0021", "姓名和身份证号码不能为空");
        c.realName = p.get("realName");
        c.certPid = p.get("certPid");
        c.authenFlag = "1";
        return ok(null);
    }

    /** Each image must come with the MD5 of its bytes; all three move the customer to review (2). */
    private Map<String, Object> uploadImages(Customer c, Map<String, String> p) throws Exception {
        if (!"1".equals(c.authenFlag)) return fail("0035", "请先提交个人信息");
        for (String name : new String[]{"pic", "pidImg", "pidAntiImg"}) {
            byte[] img = p.get(name) == null ? null : Base64.getDecoder().decode(p.get(name));
            if (img == null || !md5(img).equalsIgnoreCase(String.valueOf(p.get(name + "Sign")))) {
                return fail("0047", "图片校验失败: " + name);
            }
            c.images.put(name, img.length);
        }
        c.authenFlag = "2";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("auditFlag", c.authenFlag);
        return ok(d);
    }

    private Map<String, Object> cardQuery(Customer c) {
        if (c.card == null) return ok(null);
        return ok(new LinkedHashMap<>(c.card));
    }

    private Map<String, Object> cardDelete(Customer c, Map<String, String> p) {
        if (c.card == null || !c.card.get("cardIdx").equals(p.get("cardIdx")) || !c.card.get("cardNo").equals(p.get("cardNo"))) {
            return fail("0056", "提现卡不存在");
        }
        c.card = null;
        return ok(null);
    }

    private Map<String, Object> cardBind(Customer c, Map<String, String> p) {
        if (!"3".equals(c.authenFlag)) return fail("0033", "请先实名认证");
        String bank = bankName(p.get("bankId"));
        Map<String, Object> branch = null;
        for (Map<String, Object> b : branches(p.get("bankId"), p.get("bankCityId"))) {
            if (b.get("bankId").equals(p.get("bankBranchId"))) branch = b;
        }
        if (bank == null || branch == null) return fail("0054", "开户支行有误");
        Map<String, String> card = new LinkedHashMap<>();
        card.put("cardIdx", String.valueOf(sequence.incrementAndGet()));
        card.put("cardNo", p.get("cardNo"));
        card.put("bankId", p.get("bankId"));
        card.put("bankName", bank);
        card.put("bankBranchId", p.get("bankBranchId"));
        card.put("bankBranchName", (String) branch.get("bankName"));
        card.put("bankProvinceId", p.get("bankProvinceId"));
        card.put("bankCityId", p.get("bankCityId"));
        c.card = card;
        return ok(null);
    }

    private static List<Map<String, Object>> banks() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] b : BANKS) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("bankId", b[0]);
            row.put("bankName", b[1]);
            rows.add(row);
        }
        return rows;
    }

    private static String bankName(String bankId) {
        for (String[] b : BANKS) if (b[0].equals(bankId)) return b[1];
        return null;
    }

    /** Each bank has a branch office and a sub-branch in every city; their ids are bank + city + number. */
    private static List<Map<String, Object>> branches(String bankId, String cityId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String bank = bankName(bankId);
        if (bank == null || blank(cityId)) return rows;
        String[] names = {"分行营业部", "第一支行"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("bankId", bankId + cityId + "0" + (i + 1));
            row.put("bankName", bank + cityId + names[i]);
            rows.add(row);
        }
        return rows;
    }

    /**
     * An order for a pay order number the app backend issued to this user for this amount, or, for a terminal
     * (merchant 6666666666), for the deposit quoted to it.
     */
    private Map<String, Object> order(Customer c, Map<String, String> p) {
        String amt = p.get("orderAmt");
        boolean terminal = "6666666666".equals(p.get("merchantId"));
        if (terminal) {
            if (!deposits.containsValue(amt)) return fail("0071", "押金金额有误");
        } else {
            Map<String, Object> issued = payOrders.get(String.valueOf(p.get("orderRemark")));
            if (issued == null || !c.mobile.equals(issued.get("mobile"))) return fail("0072", "交易流水号无效");
            if (!String.format("%012d", (Integer) issued.get("price")).equals(amt)) return fail("0073", "交易金额与订单不符");
            if (!"3".equals(c.authenFlag) || c.card == null) return fail("0057", "请先完成实名认证并绑定提现卡");
        }
        String orderId = String.format("%020d", sequence.incrementAndGet());
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", orderId);
        o.put("mobile", c.mobile);
        o.put("merchantId", p.get("merchantId"));
        o.put("productId", p.get("productId"));
        o.put("merchantName", terminal ? "付临门终端押金" : "付临门收款");
        o.put("orderAmt", amt);
        o.put("realAmt", amt);
        o.put("orderRemark", p.get("orderRemark"));
        orders.put(orderId, o);
        return ok(o);
    }

    /** signPicAscii is the JPEG in hex, picSign its MD5 */
    private Map<String, Object> signature(Map<String, String> p) throws Exception {
        Map<String, Object> o = orders.get(String.valueOf(p.get("orderId")));
        if (o == null) return fail("0062", "订单不存在");
        String hex = String.valueOf(p.get("signPicAscii"));
        byte[] jpg = new byte[hex.length() / 2];
        for (int i = 0; i < jpg.length; i++) jpg[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        if (jpg.length < 2 || (jpg[0] & 0xFF) != 0xFF || (jpg[1] & 0xFF) != 0xD8 || !md5(jpg).equalsIgnoreCase(p.get("picSign"))) {
            return fail("0063", "签名图片校验失败");
        }
        o.put("signed", jpg.length);
        return ok(null);
    }

    /**
     * Takes a signed, unpaid order's card payment. The card password is "FFFFFFFF", the last 16 characters of the
     * order id (0-padded), the PIN, and the time yyyyMMddHHmmss, under the gateway's key.
     */
    private Map<String, Object> payCard(Map<String, String> p) throws Exception {
        Map<String, Object> o = orders.get(String.valueOf(p.get("orderId")));
        if (o == null) return fail("0062", "订单不存在");
        if (o.get("signed") == null) return fail("0061", "请先上传签名");
        if (o.get("paid") != null) return fail("0064", "订单已支付");
        if (!o.get("realAmt").equals(p.get("orderAmt"))) return fail("0073", "交易金额与订单不符");
        if (blank(p.get("cardInfo"))) return fail("0065", "卡信息为空");
        String block = decryptHex(String.valueOf(p.get("cardPassword")));
        String id = (String) o.get("orderId");
        String card = id.length() >= 16 ? id.substring(id.length() - 16) : String.format("%16s", id).replace(' ', '0');
        String pin = block.length() < 38 ? "?" : block.substring(24, block.length() - 14);
        if (!block.startsWith("FFFFFFFF" + card) || !pin.matches("(\\d{6})?")) return fail("0055", "密码错误");
        o.put("paid", true);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("orderId", id);
        pay.put("mobile", o.get("mobile"));
        pay.put("orderAmt", o.get("realAmt"));
        pay.put("posType", p.get("posType"));
        pay.put("cardInfo", p.get("cardInfo"));
        pay.put("pin", pin);
        payments.add(pay);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderId", id);
        d.put("orderAmt", o.get("realAmt"));
        d.put("merchantName", o.get("merchantName"));
        return ok(d);
    }

    /** The deposit a terminal owes: 99.00 yuan for every reader. */
    private Map<String, Object> deposit(String psamid) {
        if (blank(psamid)) return fail("0081", "终端号为空");
        deposits.put(psamid, String.format("%012d", 9900));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("psamid", psamid);
        d.put("depositamt", deposits.get(psamid));
        return ok(d);
    }

    // ---- the envelope

    /** RSA/ECB/PKCS1Padding with the private key, in blocks: encrypt (answers) or decrypt (requests), Base64. */
    private synchronized String crypt(String text, boolean encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key());
        int size = (((RSAKey) key()).getModulus().bitLength() + 7) / 8;
        byte[] in = encrypt ? text.getBytes(StandardCharsets.UTF_8) : Base64.getMimeDecoder().decode(text);
        int block = encrypt ? size - 11 : size;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) {
            out.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        }
        return encrypt ? Base64.getEncoder().encodeToString(out.toByteArray()) : new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized String decryptHex(String hex) throws Exception {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(b), StandardCharsets.UTF_8);
    }

    private PrivateKey key() throws Exception {
        if (key == null) {
            try (InputStream in = FlmBackend.class.getClassLoader().getResourceAsStream("flm-gateway.key")) {
                String b64 = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
            }
        }
        return key;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
