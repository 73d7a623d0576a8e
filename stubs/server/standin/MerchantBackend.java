/*
 * Part of the plain stand-in server (see StandInServer): the app backend's merchants and its delivery (闪送) client:
 * merchant applications (three steps, reviewed by hand: P waiting, S passed, F refused with reasons) and their lists
 * (business types, categories, streets, provinces and cities), the legacy merchant form, and delivery orders (price,
 * create, list, cancel). Bank, city and branch lists, the STS token and the OSS bucket the photos go to are
 * CardBackend's. Applications, merchants and orders are kept in memory per user; answers are computed from the request
 * and that state.
 */
package standin;

import static standin.CardBackend.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class MerchantBackend {

    /** Business types: id, name, then its sub-types. */
    static final String[][] TYPES = {{"1", "餐饮", "中餐", "快餐"}, {"2", "零售", "便利店", "超市"}, {"3", "生活服务"}};
    /** Provinces: id, name, then city id and name pairs. */
    static final String[][] AREAS = {{"350000", "福建省", "350200", "厦门市", "350100", "福州市"},
            {"440000", "广东省", "440100", "广州市", "440300", "深圳市"}};
    static final String[] STREETS = {"中山街道", "鹭江街道", "开元街道"};
    /** What an application must hold: the names, the account, the legal person, the contact, the WeChat binding. */
    static final String[] REQUIRED = {"merchantShopName", "shortName", "industryType", "busLicenseNo", "accountName",
            "bankName", "bankBranchName", "cardNo", "legalPersonName", "legalPersonIdNumber", "linkMan", "linkEmail",
            "wxOpenId", "goodsDetail"};
    static final String[] IMAGES = {"busLicenseImg", "legalIdImgFront", "legalIdImgBack", "companyImgs1",
            "companyImgs2", "companyImgs3"};

    private final AtomicLong ids = new AtomicLong(1000);
    /** mobile → the user's merchant application (MerchantInfoBean fields) with its status and addtions (reasons) */
    public final Map<String, JsonObject> applications = new ConcurrentHashMap<>();
    /** merchantId → a merchant of the legacy form (UpSellerBean fields) */
    public final Map<String, JsonObject> sellers = new ConcurrentHashMap<>();
    /** mobile → delivery orders, newest first: orderShansongId, goods, orderTime, status, sender, receiver, amount */
    public final Map<String, List<Map<String, Object>>> orders = new ConcurrentHashMap<>();
    private final StandInServer server;

    MerchantBackend(StandInServer server) {
        this.server = server;
        AppBackend app = server.app;
        server.route("GET", "/merchant/shop/check", req -> app.withUser(req, (r, u) -> {
            String status = str(applications.get(u.mobile), "status");
            return Reply.ok(map("status", status, "isEnable", "S".equals(status)));
        }));
        server.route("POST", "/merchant/shop/reapply", req -> app.withUser(req, (r, u) ->
                Reply.ok(applications.get(u.mobile))));
        server.route("POST", "/merchant/shop/apply", req -> app.withUser(req, this::apply));
        server.route("GET", "/merchant/shop/manageType", req -> Reply.ok(manageTypes()));
        server.route("POST", "/merchant/menu", req -> Reply.ok(menu()));
        server.route("POST", "/merchant/shop/street", req -> Reply.ok(streets(req.get("pid"))));
        server.route("POST", "/merchant/shop/local/citys", req -> Reply.ok(areas(req.get("level"),
                req.get("parentId"))));
        server.route("POST", "/merchant/put", req -> app.withUser(req, (r, u) -> saveSeller(r, u, null)));
        server.route("POST", "/merchant/update", req -> app.withUser(req, (r, u) -> saveSeller(r, u,
                r.get("merchantId"))));
        server.route("POST", "/merchant/detail/{id}", req -> app.withUser(req, (r, u) -> seller(r.get("id"))));
        server.route("POST", "/merchant/info/{id}", req -> seller(req.get("id")));
        server.route("POST", "/shansong/calc", req -> app.withUser(req, (r, u) -> order(r, null)));
        server.route("POST", "/shansong/crt-order", req -> app.withUser(req, (r, u) -> order(r, u)));
        server.route("GET", "/shansong/list", req -> app.withUser(req, (r, u) -> Reply.ok(orders(u))));
        server.route("GET", "/shansong/cancel/{id}", req -> app.withUser(req, this::cancel));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    /** A photo the app names was put in the bucket, or was sent with the user's earlier application. */
    private boolean uploaded(String path, JsonObject earlier) {
        return path != null && (server.card.objects.keySet().stream().anyMatch(k -> k.endsWith(path))
                || earlier != null && earlier.toString().contains("\"" + path + "\""));
    }

    private Reply apply(Req req, User user) {
        JsonObject form = req.json();
        JsonObject earlier = applications.get(user.mobile);
        if (earlier != null && !"F".equals(str(earlier, "status"))) return Reply.error(400, "C", "您已提交过商户申请");
        for (String k : REQUIRED) if (str(form, k) == null) return Reply.error(400, "C", "商户资料不完整：" + k);
        for (String k : IMAGES) if (!uploaded(str(form, k), earlier)) return Reply.error(400, "C", "请上传照片：" + k);
        if (!str(form, "cardNo").matches("\\d{8,30}")) return Reply.error(400, "C", "收款账号有误");
        if (!form.has("shopInfos") || form.getAsJsonArray("shopInfos").size() == 0) {
            return Reply.error(400, "C", "请填写门店信息");
        }
        form.addProperty("status", "P");
        form.remove("addtions");
        applications.put(user.mobile, form);
        return Reply.ok("提交成功");
    }

    private static List<Map<String, Object>> manageTypes() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] t : TYPES) {
            List<Map<String, Object>> subs = new ArrayList<>();
            for (int i = 2; i < t.length; i++) {
                subs.add(map("cat_id", t[0] + "0" + (i - 1), "cat_name", t[i], "parent_id", t[0], "percent_id", "0.38"));
            }
            list.add(map("cat_id", t[0], "cat_name", t[1], "parent_id", "0", "percent_id", "0.38",
                    "listManagerTypes", subs));
        }
        return list;
    }

    private static List<Map<String, Object>> menu() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] t : TYPES) {
            List<Map<String, Object>> child = new ArrayList<>();
            for (int i = 2; i < t.length; i++) child.add(map("code", t[0] + "0" + (i - 1), "name", t[i]));
            list.add(map("code", t[0], "name", t[1], "child", child));
        }
        return list;
    }

    /** The streets of a county: ids are the county's id and a number. */
    private static List<Map<String, Object>> streets(String pid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; pid != null && !pid.isEmpty() && i < STREETS.length; i++) {
            list.add(map("regionId", pid + String.format("%03d", i + 1), "regionName", STREETS[i]));
        }
        return list;
    }

    /** Level 1: the provinces; level 2: the cities of the province parentId. */
    private static List<Map<String, Object>> areas(String level, String parentId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : AREAS) {
            if ("1".equals(level)) list.add(map("bankAreaId", a[0], "name", a[1]));
            for (int i = 2; "2".equals(level) && a[0].equals(parentId) && i < a.length; i += 2) {
                list.add(map("bankAreaId", a[i], "name", a[i + 1]));
            }
        }
        return list;
    }

    private Reply seller(String id) {
        JsonObject s = sellers.get(String.valueOf(id));
        return s == null ? Reply.error(400, "C", "商户不存在") : Reply.ok(s);
    }

    /** A new merchant (id null) or the user's own, unless already approved; it waits for review again. */
    private Reply saveSeller(Req req, User user, String id) {
        JsonObject form = req.json();
        JsonObject old = id == null ? null : sellers.get(id);
        if (id != null && (old == null || !user.mobile.equals(str(old, "mobile")))) {
            return Reply.error(400, "C", "商户不存在");
        }
        if (Arrays.asList("S", "O").contains(user.extra.get("merchantStatus"))) return Reply.error(400, "C", "商户已审核通过");
        for (String k : new String[]{"merchantName", "linkTel", "addr", "busLicenseNo", "busLicenseImg"}) {
            if (str(form, k) == null) return Reply.error(400, "C", "商户资料不完整：" + k);
        }
        id = id != null ? id : "M" + ids.incrementAndGet();
        form.addProperty("merchantId", id);
        form.addProperty("mobile", user.mobile);
        form.remove("remark");
        sellers.put(id, form);
        user.extra.put("merchantId", id);
        user.extra.put("merchantStatus", "P");
        return Reply.ok("提交成功");
    }

    public List<Map<String, Object>> orders(User user) {
        return orders.computeIfAbsent(user.mobile, m -> new CopyOnWriteArrayList<>());
    }

    private static boolean person(JsonObject p) {
        return str(p, "name") != null && str(p, "addr") != null && String.valueOf(str(p, "mobile")).matches("1\\d{10}");
    }

    /** The price of a delivery (fen): 12 yuan up to 1 kg, 2 yuan each further kg, plus what the user adds; user null
     * only prices it, else it is ordered. */
    private Reply order(Req req, User user) {
        JsonObject b = req.json();
        JsonObject sender = b.getAsJsonObject("sender");
        JsonObject receiver = b.getAsJsonObject("receiver");
        if (!person(sender) || !person(receiver)) return Reply.error(400, "C", "请填写正确的收发货人信息");
        if (str(b, "goods") == null) return Reply.error(400, "C", "请选择物品");
        String weight = String.valueOf(str(b, "weight"));
        int kg = weight.matches("\\d{1,3}") ? Math.max(1, Integer.parseInt(weight)) : 1;
        int amount = 1200 + 200 * (kg - 1) + (b.has("addtion") ? b.get("addtion").getAsInt() : 0);
        if (user == null) return Reply.ok(map("amount", amount));
        String id = "SS" + ids.incrementAndGet();
        String time = str(b, "appointTime") != null ? str(b, "appointTime")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders(user).add(0, map("orderShansongId", id, "goods", str(b, "goods"), "orderTime", time, "status", "20",
                "sender", sender, "receiver", Arrays.asList(receiver), "amount", amount));
        return Reply.ok(id);
    }

    /** An order not yet on its way is cancelled free of charge. */
    private Reply cancel(Req req, User user) {
        for (Map<String, Object> o : orders(user)) {
            if (!o.get("orderShansongId").equals(req.get("id"))) continue;
            if (!Arrays.asList("20", "30", "42").contains(o.get("status"))) return Reply.error(400, "C", "订单无法取消");
            o.put("status", "64");
            return Reply.ok(map("isCharge", 0, "amount", o.get("amount")));
        }
        return Reply.error(400, "C", "订单不存在");
    }
}
