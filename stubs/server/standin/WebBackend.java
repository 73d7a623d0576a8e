/*
 * Part of the plain stand-in server (see StandInServer): the insurance (ZA) API the app reaches at AppManager.apiZA +
 * "za/...", with a small product catalogue and each user's policies kept in memory, the user's insurance licence
 * number, and the web pages the app's web screens load from a setting or from an answer of this server.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * Serves an insurance catalogue and each user's policies from memory, standing in for the app's
 * insurance backend. The constructor seeds two types, the "0" recommended list and three products,
 * then registers the routes. The product list keeps the recommended products when recommend is
 * "true", otherwise those whose type matches. The product detail answers with a link to this
 * server's own product page, built from the request's Host header. Policies come only from buy,
 * which numbers each one from the size of the user's list. The order routes go through withUser,
 * while the h5 routes just wrap the page name and query, or the licence number, in a plain HTML
 * page.
 */
public class WebBackend {

    /** A product of the catalogue: id, type code, name, lowest price in fen, recommended or not. */
    static final class Product {
        final String id, type, name;
        final int minPrice;
        final boolean recommend;

        Product(String id, String type, String name, int minPrice, boolean recommend) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.minPrice = minPrice;
            this.recommend = recommend;
        }
    }

    /** Type code → name; "0" is the recommended list. */
    public final Map<String, String> types = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    /** mobile → the user's policies, newest last */
    public final Map<String, List<Map<String, Object>>> policies = new ConcurrentHashMap<>();
    /** mobile → the user's insurance agent licence number */
    public final Map<String, String> licences = new ConcurrentHashMap<>();

    WebBackend(StandInServer server) {
        types.put("0", "推荐");
        types.put("health", "健康险");
        types.put("travel", "旅行险");
        products.put("1001", new Product("1001", "health", "尊享e生", 13600, true));
        products.put("1002", new Product("1002", "health", "住院医疗险", 5800, false));
        products.put("2001", new Product("2001", "travel", "境内旅行意外险", 900, true));
        server.route("GET", "/za/type", req -> Reply.ok(typeList()));
        server.route("GET", "/za/list", this::productList);
        server.route("GET", "/za/detail/{id}", this::productLink);
        server.route("GET", "/za/page/{id}", this::productPage);
        server.route("GET", "/za/order/list", req -> server.app.withUser(req, this::orderList));
        server.route("GET", "/za/order/detail/{type}/{id}", req -> server.app.withUser(req, this::orderDetail));
        server.route("GET", "/my/insurance-no", req -> server.app.withUser(req, (r, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("insuranceNo", licences.get(user.mobile));
            return Reply.ok(data);
        }));
        server.route("GET", "/h5/{page}", req -> Reply.html(html(req.get("page"), String.valueOf(req.query))));
        server.route("GET", "/h5/licence/{no}", req -> Reply.html(html("执业证", "执业证号 " + req.get("no"))));
    }

    /** A policy of the product for the user, in force between the two dates ("yyyy-MM-dd HH:mm:ss"), as if bought. */
    public Map<String, Object> buy(String mobile, String productId, String effectiveDate, String expiryDate) {
        Product p = products.get(productId);
        List<Map<String, Object>> mine = policies.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<>());
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderZhonganId", "ZA" + (Math.abs(mobile.hashCode()) % 10000) + (mine.size() + 1));
        order.put("policyNo", "P" + productId + mobile.substring(mobile.length() - 4) + (mine.size() + 1));
        order.put("orderType", p.type);
        order.put("itemZhonganPromId", p.id);
        order.put("productName", p.name);
        order.put("premium", p.minPrice);
        order.put("effectiveDate", effectiveDate);
        order.put("expiryDate", expiryDate);
        order.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mine.add(order);
        return order;
    }

    private List<Map<String, String>> typeList() {
        List<Map<String, String>> list = new ArrayList<>();
        types.forEach((code, name) -> {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("code", code);
            t.put("name", name);
            list.add(t);
        });
        return list;
    }

    private Reply productList(Req req) {
        boolean recommend = "true".equals(req.get("recommend"));
        String type = req.get("type");
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Product p : products.values()) {
            if (recommend ? p.recommend : p.type.equals(type)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("itemZhonganPromId", p.id);
                item.put("itemName", p.name);
                item.put("itemSource", "众安保险");
                item.put("itemMinPrice", p.minPrice);
                item.put("itemKeyword", Arrays.asList(types.get(p.type)));
                item.put("itemTag", p.recommend ? "推荐" : "");
                item.put("itemRecommend", p.recommend);
                matched.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", page(matched, req));
        data.put("count", matched.size());
        return Reply.ok(data);
    }

    private Reply productLink(Req req) {
        Product p = products.get(req.get("id"));
        return p == null ? Reply.error(404, "E", "产品不存在") : Reply.ok(base(req) + "za/page/" + p.id);
    }

    private Reply productPage(Req req) {
        Product p = products.get(req.get("id"));
        return p == null ? Reply.error(404, "E", "产品不存在") : Reply.html(html(p.name,
                "￥" + p.minPrice / 100.0 + " 起<form><input type=\"file\" accept=\"image/*\" name=\"idCard\"></form>"));
    }

    private Reply orderList(Req req, AppBackend.User user) {
        List<Map<String, Object>> mine = policies.getOrDefault(user.mobile, new ArrayList<>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", page(mine, req));
        data.put("count", mine.size());
        data.put("sysTime", System.currentTimeMillis());
        return Reply.ok(data);
    }

    private Reply orderDetail(Req req, AppBackend.User user) {
        for (Map<String, Object> order : policies.getOrDefault(user.mobile, new ArrayList<>())) {
            if (order.get("orderZhonganId").equals(req.get("id")) && order.get("orderType").equals(req.get("type"))) {
                Map<String, Object> detail = new LinkedHashMap<>(order);
                detail.put("searchUrl", base(req) + "h5/policy-search?policyNo=" + order.get("policyNo"));
                return Reply.ok(detail);
            }
        }
        return Reply.error(404, "E", "保单不存在");
    }

    private static <T> List<T> page(List<T> all, Req req) {
        int size = req.get("size") == null ? 10 : Integer.parseInt(req.get("size"));
        int from = req.get("page") == null ? 0 : (Integer.parseInt(req.get("page")) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static String base(Req req) {
        return "http://" + req.header("Host") + "/";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
