/*
 * Part of the plain stand-in server (see StandInServer): the app backend's top-ups (phone bill, data, life bills, petrol
 * cards, video cards), and each user's petrol cards and top-up records, kept in memory. A wallet payment needs the user's
 * pay password and enough balance (AppBackend.User) and is settled at once; WeChat and Alipay leave an unpaid order and
 * open a PayBackend trade whose number the app hands to those SDKs. Answers are computed from the request and that state.
 */
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class RechargeBackend {

    /** A water, electricity or gas account: its holder, address and the amount owed, in fen. */
    public static final class LifeAccount {
        public final String name;
        public final String address;
        public int owed;
        public int balance;

        public LifeAccount(String name, String address, int owed) {
            this.name = name;
            this.address = address;
            this.owed = owed;
        }
    }

    private static final String[] FLOW_TYPES = {"全国", "省内"};
    private static final String[][] FLOWS = {{"100M", "500"}, {"500M", "1500"}, {"1G", "3000"}, {"2G", "5000"}};
    private static final String[][] PROVINCES = {{"51", "四川省", "成都市", "绵阳市"}, {"44", "广东省", "广州市", "深圳市"}};
    private static final String[][] VIDEO_ITEMS = {{"爱奇艺", "爱奇艺黄金会员月卡", "1980", "1900"},
            {"爱奇艺", "爱奇艺黄金会员季卡", "5800", "5600"}, {"芒果", "芒果TV会员月卡", "1500", "1450"}};

    private final AtomicLong orders = new AtomicLong();
    /** life-bill account number → account */
    public final Map<String, LifeAccount> lifeAccounts = new ConcurrentHashMap<>();
    /** mobile → the petrol cards it added */
    public final Map<String, List<Map<String, Object>>> gasCards = new ConcurrentHashMap<>();
    /** mobile + "/" + kind (mobile, flow, life, gasCard, videoCard) → records, newest first */
    public final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();

    private final StandInServer server;

    RechargeBackend(StandInServer server) {
        this.server = server;
        server.route("POST", "/cost/list", req -> server.app.withUser(req, (r, u) -> Reply.ok(phoneItems())));
        server.route("POST", "/bmop/mobile/check", req -> server.app.withUser(req, this::checkMobile));
        server.route("POST", "/cost/pay/{code}", req -> server.app.withUser(req, (r, u) -> payMobile(r, u, "mobile")));
        server.route("GET", "/bmop/flow/list", req -> server.app.withUser(req, (r, u) -> Reply.ok(FLOW_TYPES)));
        server.route("POST", "/bmop/flow/products", req -> server.app.withUser(req, this::flowProducts));
        server.route("POST", "/bmop/flow/pay/{code}", req -> server.app.withUser(req, (r, u) -> payMobile(r, u, "flow")));
        server.route("GET", "/bmop/life/dict", req -> server.app.withUser(req, (r, u) -> Reply.ok(provinces())));
        server.route("POST", "/bmop/life/list", req -> server.app.withUser(req, this::lifeFirms));
        server.route("POST", "/bmop/life/product", req -> server.app.withUser(req, this::lifeBill));
        server.route("POST", "/bmop/life/pay/{code}", req -> server.app.withUser(req, this::payLife));
        server.route("GET", "/bmop/gasCard/history/account", req -> server.app.withUser(req,
                (r, u) -> Reply.ok(gasCards.getOrDefault(u.mobile, new ArrayList<>()))));
        server.route("POST", "/bmop/gasCard/account/info", req -> server.app.withUser(req, this::addGasCard));
        server.route("POST", "/bmop/gasCard/item/list", req -> server.app.withUser(req,
                (r, u) -> Reply.ok(gasItems(r.get("operator")))));
        server.route("POST", "/bmop/gasCard/check", req -> server.app.withUser(req,
                (r, u) -> gasItem(r.get("itemId")) == null ? Reply.error(400, "C", "充值项目不存在") : Reply.ok("S")));
        server.route("POST", "/bmop/gasCard/pay/{code}", req -> server.app.withUser(req, this::payGasCard));
        server.route("POST", "/bmop/videoCard/itemsList", req -> server.app.withUser(req,
                (r, u) -> Reply.ok(videoItems(r.get("companyName")))));
        server.route("POST", "/bmop/videoCard/check", req -> server.app.withUser(req, this::checkVideoCard));
        server.route("POST", "/bmop/videoCard/pay/{code}", req -> server.app.withUser(req, this::payVideoCard));
        server.route("GET", "/bmop/{kind}/record", req -> server.app.withUser(req, this::records));
    }

    /** The user's records of one kind, newest first. */
    public List<Map<String, Object>> records(String mobile, String kind) {
        return records.computeIfAbsent(mobile + "/" + kind, k -> new ArrayList<>());
    }

    // ---- phone bill and data ----

    private static List<Map<String, Object>> phoneItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int face : new int[]{1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000}) {
            list.add(item("id", "m" + face, "storeName", face / 100 + "元", "storeValue", face, "price", face * 995 / 1000));
        }
        return list;
    }

    private static List<Map<String, Object>> flowItems(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        int type2 = Arrays.asList(FLOW_TYPES).indexOf(type);
        if (type2 < 0) return list;
        for (String[] flow : FLOWS) {
            int value = Integer.parseInt(flow[1]);
            list.add(item("itemRechargFlowId", "f" + type2 + flow[0], "itemName", type + "流量" + flow[0],
                    "itemValue", value, "itemPrice", value * (type2 == 0 ? 95 : 80) / 100, "itemFlow", flow[0]));
        }
        return list;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String id) {
        for (Map<String, Object> item : items) if (item.get(key).equals(id)) return item;
        return null;
    }

    /** The phone item or data product the order names, if its price is the one on sale; null otherwise. */
    private static Map<String, Object> mobileItem(JsonObject order, String kind) {
        Map<String, Object> item = null;
        String id = order.has("itemRechargMobileId") ? order.get("itemRechargMobileId").getAsString() : "";
        if (kind.equals("mobile")) item = find(phoneItems(), "id", id);
        else for (String type : FLOW_TYPES) if (item == null) item = find(flowItems(type), "itemRechargFlowId", id);
        Object price = item == null ? null : item.get(kind.equals("mobile") ? "price" : "itemPrice");
        return price != null && order.has("price") && price.equals(order.get("price").getAsInt()) ? item : null;
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private Reply checkMobile(Req req, User user) {
        if (!isMobile(req.get("mobile"))) return Reply.error(400, "C", "请输入正确的手机号码");
        return mobileItem(req.json(), "mobile") == null ? Reply.error(400, "C", "充值金额已变更，请重新选择") : Reply.ok("S");
    }

    private Reply flowProducts(Req req, User user) {
        return isMobile(req.get("mobile")) ? Reply.ok(flowItems(req.get("flow")))
                : Reply.error(400, "C", "请输入正确的手机号码");
    }

    private Reply payMobile(Req req, User user, String kind) {
        Map<String, Object> item = mobileItem(req.json(), kind);
        if (item == null || !isMobile(req.get("mobile"))) return Reply.error(400, "C", "充值项目不存在");
        int price = req.json().get("price").getAsInt();
        Map<String, Object> record = kind.equals("mobile")
                ? item("name", "手机话费充值" + item.get("storeName"), "itemValue", item.get("storeValue"))
                : item("name", item.get("itemName"), "itemValue", item.get("itemValue"), "itemFlow", item.get("itemFlow"));
        record.put("mobile", req.get("mobile"));
        return pay(user, req.get("code"), req.get("payPwd"), price, kind, "orderId", record);
    }

    // ---- life bills ----

    private static List<Map<String, Object>> provinces() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] p : PROVINCES) list.add(item("vid", p[0], "name", p[1]));
        return list;
    }

    private static List<Map<String, Object>> firms(String province, String project) {
        List<Map<String, Object>> list = new ArrayList<>();
        String kind = "c2670".equals(project) ? "自来水公司" : "c2680".equals(project) ? "供电公司" : "燃气公司";
        for (String[] p : PROVINCES) {
            for (int i = 2; p[0].equals(province) && i < p.length; i++) {
                list.add(item("itemRechargLifeId", project + "-" + p[0] + i, "itemName", p[i] + kind));
            }
        }
        return list;
    }

    private Reply lifeFirms(Req req, User user) {
        // one page holds every firm of a province
        boolean first = "0".equals(req.get("page"));
        return Reply.ok(first ? firms(req.get("provinceVid"), req.get("projectId")) : new ArrayList<>());
    }

    private Reply lifeBill(Req req, User user) {
        LifeAccount account = lifeAccounts.get(String.valueOf(req.get("account")));
        if (account == null || req.get("itemRechargLifeId") == null) {
            return Reply.error(400, "C", "未查询到该户号的账单");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(item("customerName", account.name, "customerAddress", account.address,
                "contractNo", "HT" + req.get("account"), "billCycle", new SimpleDateFormat("yyyyMM").format(new Date()),
                "balance", yuan(account.balance), "payAmount", yuan(account.owed)));
        return Reply.ok(list);
    }

    private Reply payLife(Req req, User user) {
        LifeAccount account = lifeAccounts.get(String.valueOf(req.get("account")));
        String price = req.get("price");
        if (account == null || price == null || Integer.parseInt(price) <= 0) {
            return Reply.error(400, "C", "缴费信息有误");
        }
        Map<String, Object> record = item("name", req.get("firmName"), "account", req.get("account"),
                "projectId", req.get("projectId"));
        Reply reply = pay(user, req.get("code"), req.get("payPwd"), Integer.parseInt(price), "life", "orderId", record);
        if ("S".equals(record.get("status"))) {
            account.balance += Math.max(0, Integer.parseInt(price) - account.owed);
            account.owed = Math.max(0, account.owed - Integer.parseInt(price));
        }
        return reply;
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    // ---- petrol cards ----

    private static List<Map<String, Object>> gasItems(String operator) {
        List<Map<String, Object>> list = new ArrayList<>();
        String name = "sinopec".equals(operator) ? "中国石化" : "cnpc".equals(operator) ? "中国石油" : null;
        for (int face : name == null ? new int[0] : new int[]{10000, 20000, 50000, 100000}) {
            list.add(item("itemId", operator + face, "operator", operator, "itemName", name + "加油卡充值" + face / 100 + "元",
                    "gasCardPrice", face));
        }
        return list;
    }

    private static Map<String, Object> gasItem(String itemId) {
        Map<String, Object> item = find(gasItems("sinopec"), "itemId", String.valueOf(itemId));
        return item != null ? item : find(gasItems("cnpc"), "itemId", String.valueOf(itemId));
    }

    private Reply addGasCard(Req req, User user) {
        String operator = req.get("operator");
        String no = String.valueOf(req.get("gasCardNo"));
        boolean valid = "sinopec".equals(operator) ? no.matches("1000\\d{15}") : "cnpc".equals(operator) && no.matches("9030\\d{12}");
        if (!valid || req.get("gasCardName") == null || req.get("gasCardName").isEmpty()) {
            return Reply.error(400, "C", "加油卡信息有误");
        }
        List<Map<String, Object>> cards = gasCards.computeIfAbsent(user.mobile, m -> new ArrayList<>());
        if (find(cards, "gasCardNo", no) == null) {
            cards.add(item("operator", operator, "gasCardNo", no, "gasCardName", req.get("gasCardName"),
                    "gasCardTel", req.get("gasCardTel"), "province", req.get("province")));
        }
        return Reply.ok("S");
    }

    private Reply payGasCard(Req req, User user) {
        Map<String, Object> item = gasItem(req.get("itemId"));
        List<Map<String, Object>> cards = gasCards.getOrDefault(user.mobile, new ArrayList<>());
        if (item == null || find(cards, "gasCardNo", String.valueOf(req.get("gasCardNo"))) == null) {
            return Reply.error(400, "C", "请先添加加油卡");
        }
        Map<String, Object> record = item("itemId", item.get("itemId"), "itemName", item.get("itemName"),
                "operator", item.get("operator"), "gasCardNo", req.get("gasCardNo"), "gasCardName", req.get("gasCardName"),
                "gasCardTel", req.get("gasCardTel"), "itemPrice", item.get("gasCardPrice"));
        return pay(user, req.get("code"), req.get("payPwd"), (Integer) item.get("gasCardPrice"), "gasCard",
                "rechargeGasCardId", record);
    }

    // ---- video cards ----

    private static List<Map<String, Object>> videoItems(String brand) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < VIDEO_ITEMS.length; i++) {
            String[] v = VIDEO_ITEMS[i];
            if (!v[0].equals(brand)) continue;
            list.add(item("bmopItemId", "v" + i, "itemVediocardBand", v[0], "videoCardName", v[1],
                    "itemVideoCardFlow", Integer.parseInt(v[2]), "itemVediocardValue", Integer.parseInt(v[2]),
                    "videoCardPrice", Integer.parseInt(v[3])));
        }
        return list;
    }

    private static Map<String, Object> videoItem(String id) {
        for (String[] v : VIDEO_ITEMS) {
            Map<String, Object> item = find(videoItems(v[0]), "bmopItemId", String.valueOf(id));
            if (item != null) return item;
        }
        return null;
    }

    private Reply checkVideoCard(Req req, User user) {
        if (req.get("mobile") == null || req.get("mobile").isEmpty()) return Reply.error(400, "C", "请输入充值账号");
        return videoItem(req.get("bmopItemId")) == null ? Reply.error(400, "C", "该商品已下架") : Reply.ok("S");
    }

    private Reply payVideoCard(Req req, User user) {
        Map<String, Object> item = videoItem(req.get("bmopItemId"));
        if (item == null || req.get("account") == null || req.get("account").isEmpty()) {
            return Reply.error(400, "C", "该商品已下架");
        }
        Map<String, Object> record = item("bompItemId", item.get("bmopItemId"), "bmopItemName", item.get("videoCardName"),
                "mobile", req.get("account"), "itemVediocardFlow", item.get("itemVideoCardFlow"),
                "itemPrice", item.get("videoCardPrice"));
        return pay(user, req.get("code"), req.get("payPwd"), (Integer) item.get("videoCardPrice"), "videoCard",
                "rechargeVediocardId", record);
    }

    // ---- payment and records ----

    /**
     * Records the order under the user and pays it: from the wallet with the pay password (settled at once, status S),
     * or through WeChat or Alipay (unpaid until their callback; a PayBackend trade). Answers the trade the app hands to
     * PayManager.
     */
    private Reply pay(User user, String code, String payPwd, int price, String kind, String idKey,
                      Map<String, Object> record) {
        String method = "wallet".equals(code) ? "N" : "wechat".equals(code) ? "W" : "ali".equals(code) ? "A" : null;
        if (method == null) return Reply.error(400, "C", "不支持的支付渠道");
        if (method.equals("N")) {
            if (user.payPwd == null) return Reply.error(400, "C", "请先设置支付密码");
            if (!user.payPwd.equals(payPwd)) return Reply.error(400, "C", "支付密码错误");
            if (user.cash < price) return Reply.error(400, "C", "余额不足");
            user.cash -= price;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orders.incrementAndGet();
        Map<String, Integer> payMethod = new LinkedHashMap<>();
        payMethod.put(method, price);
        record.putAll(item(idKey, tradeNo, "bmopBillId", "B" + tradeNo, "price", price, "payMethod", payMethod,
                "crtTime", time));
        if (method.equals("N")) {
            record.put("status", "S");
            record.put("rechargeTime", time);
        } else {
            Object name = record.containsKey("name") ? record.get("name")
                    : record.getOrDefault("itemName", record.get("bmopItemName"));
            server.pay.trades.put(tradeNo, new PayBackend.Trade(tradeNo, user.mobile, price, String.valueOf(name)));
        }
        records(user.mobile, kind).add(0, record);
        return Reply.ok(item("tradeNo", tradeNo, "strategy", "APP"));
    }

    private Reply records(Req req, User user) {
        if (!Arrays.asList("mobile", "flow", "life", "gasCard", "videoCard").contains(req.get("kind"))) {
            return Reply.error(404, "404", "no such endpoint: " + req.path);
        }
        List<Map<String, Object>> all = records(user.mobile, req.get("kind"));
        int page = Math.max(1, Integer.parseInt(req.query.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(req.query.getOrDefault("size", "10")));
        int from = Math.min(all.size(), (page - 1) * size);
        return Reply.ok(item("total", all.size(), "count", all.size(),
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
    }

    /** A JSON object from key, value pairs. */
    private static Map<String, Object> item(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }
}
