/*
 * Part of the plain stand-in server (see StandInServer): the app backend's promotion and circle. The share material by
 * type (1 QR posters, 2 registration pages, 3 pictures and articles, 4 promotion material, 5 news, 6 mini-programs,
 * 7 videos) with its share counts, its images (PNG, under /oss/, where oss.url points) and pages, and each user's share
 * code. The circle's members and subordinates, the free level-up and the circle's name, description and logo, computed
 * from the users' referrals and levels (AppBackend); the "levelup" banners describe the four levels.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class ShareBackend {

    public static final String PAGES = "http://127.0.0.1:" + StandInServer.PORT + "/share/page/";

    /** The share material: shareId, type, title, content, imgs (comma-separated, under /oss/), url, videoUrl, code, author, mdfyTime, counts. */
    public final List<Map<String, Object>> items = new CopyOnWriteArrayList<>();
    /** mobile → the code the user's share links and QR carry */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AppBackend app;

    ShareBackend(StandInServer server) {
        app = server.app;
        item(1, "推广海报", "扫码注册，领取新人红包", "share/poster1.png");
        item(1, "节日海报", "扫码注册，一起赚钱", "share/poster2.png");
        item(2, "注册页", "欢迎注册", "share/reg1.png");
        item(7, "产品介绍视频", "一分钟了解我们", "share/video1.png").put("videoUrl", "share/video1.mp4");
        item(3, "收款费率再降低", "刷卡收款，费率低至0.38%，秒到账。", "share/pic1.png,share/pic2.png");
        Map<String, Object> material = item(4, "宣传物料合集", "海报、易拉宝、宣传册源文件", "share/material1.png");
        material.put("url", PAGES + material.get("shareId"));
        material.put("code", "k8m2");
        Map<String, Object> news = item(5, "移动支付新规解读", "新规下个人收款码如何使用", "share/news1.png");
        news.put("url", PAGES + news.get("shareId"));
        Map<String, Object> applet = item(6, "收款小程序", "邀请好友一起使用", "share/mp1.png,share/mp2.png,share/mp3.png");
        applet.put("url", PAGES + applet.get("shareId"));
        applet.put("author", "gh_standin0001");
        applet.put("videoUrl", "pages/index/index?pmobile=");
        String[] remarks = {"注册即可成为贵宾会员", "直推满10人升级主管", "团队满100人升级运营商", "请联系客服升级城市服务商"};
        List<Map<String, Object>> levels = new CopyOnWriteArrayList<>();
        for (int i = 0; i < remarks.length; i++) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("title", AppBackend.LEVELS.get(i));
            b.put("img", "banner/levelup_" + AppBackend.LEVELS.get(i).toLowerCase() + ".png");
            b.put("remark", remarks[i]);
            levels.add(b);
        }
        app.banners.put("levelup", levels);

        server.route("GET", "/share/list", req -> app.withUser(req, (r, u) -> list(r)));
        server.route("GET", "/share/listpic", req -> app.withUser(req, (r, u) -> list(r)));
        server.route("POST", "/share/count/{shareId}", req -> app.withUser(req, this::count));
        server.route("GET", "/my/share", req -> app.withUser(req, (r, u) -> Reply.ok(code(u))));
        server.route("GET", "/share/page/{shareId}", this::page);
        server.route("GET", "/oss/.+", this::image);
        server.route("POST", "/circle/level-up", req -> app.withUser(req, this::levelUp));
        server.route("POST", "/circle/change-info", req -> app.withUser(req, this::changeInfo));
        server.route("GET", "/circle/family-consumers", req -> app.withUser(req, this::family));
        server.route("GET", "/circle/sub-number/list", req -> app.withUser(req, this::subordinates));
    }

    private Map<String, Object> item(int type, String title, String content, String imgs) {
        Map<String, Object> i = new ConcurrentHashMap<>();
        i.put("shareId", String.valueOf(items.size() + 1));
        i.put("type", type);
        i.put("title", title);
        i.put("content", content);
        i.put("imgs", imgs);
        i.put("mdfyTime", "2026-12-01 10:00:00");
        i.put("counts", 0);
        items.add(i);
        return i;
    }

    public Map<String, Object> item(String shareId) {
        return items.stream().filter(i -> i.get("shareId").equals(shareId)).findFirst().orElse(null);
    }

    /** The user's share code, made on first use. */
    public String code(User user) {
        return codes.computeIfAbsent(user.mobile, m -> UUID.randomUUID().toString().replace("-", "").substring(0, 8));
    }

    private Reply list(Req req) {
        List<Map<String, Object>> list = items.stream().filter(i -> String.valueOf(i.get("type")).equals(req.get("type")))
                .collect(Collectors.toList());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("count", list.size());
        return Reply.ok(data);
    }

    private Reply count(Req req, User user) {
        Map<String, Object> i = item(req.get("shareId"));
        if (i == null) return Reply.error(400, "C", "分享不存在");
        i.merge("counts", 1, (a, b) -> (Integer) a + (Integer) b);
        return Reply.ok("");
    }

    private Reply page(Req req) {
        Map<String, Object> i = item(req.get("shareId"));
        return i == null ? Reply.error(404, "404", "没有该页面")
                : new Reply(200, "<html><body><h1>" + i.get("title") + "</h1><p>" + i.get("content") + "</p></body></html>");
    }

    /** An image of the share material: a PNG of one colour, told apart by its name. */
    private Reply image(Req req) throws Exception {
        String key = req.path.substring("/oss/".length());
        if (items.stream().noneMatch(i -> Arrays.asList(String.valueOf(i.get("imgs")).split(",")).contains(key))) {
            return Reply.error(404, "NoSuchKey", "The specified key does not exist.");
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(key.hashCode() & 0xffffff));
        g.fillRect(0, 0, 120, 120);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, png.toByteArray());
    }

    /** Free level-up to the next level, for a real-named user the backend has found ready (isLevelUp). */
    private Reply levelUp(Req req, User user) {
        if (!"S".equals(user.realVerifyStatus)) return Reply.error(401, "R", "请先完成实名认证");
        int i = AppBackend.LEVELS.indexOf(user.userLv);
        if (!"Y".equals(user.isLevelUp) || i < 0 || i + 1 >= AppBackend.LEVELS.size()) {
            return Reply.error(400, "C", "暂未达到升级条件");
        }
        user.userLv = AppBackend.LEVELS.get(i + 1);
        user.isLevelUp = "N";
        return Reply.ok(new LinkedHashMap<>());
    }

    /** The circle's leader (its top referrer) sets its name, description and logo. */
    private Reply changeInfo(Req req, User user) {
        if (leader(user) != user) return Reply.error(400, "C", "只有圈主可以修改圈子信息");
        String name = req.get("name");
        if (name == null || name.trim().isEmpty()) return Reply.error(400, "C", "请输入圈子名称");
        String head = req.get("head");
        user.familyName = name;
        user.resume = req.get("resume");
        user.logo = head == null || head.isEmpty() ? null : head;
        return Reply.ok("修改成功");
    }

    User leader(User user) {
        User leader = user;
        while (leader.parent != null && app.users.containsKey(leader.parent)) leader = app.users.get(leader.parent);
        return leader;
    }

    private List<User> children(User u) {
        return app.users.values().stream().filter(c -> u.mobile.equals(c.parent))
                .sorted(Comparator.comparing((User c) -> c.crtTime).thenComparing(c -> c.mobile)).collect(Collectors.toList());
    }

    private void descendants(User u, List<User> into) {
        for (User c : children(u)) {
            into.add(c);
            descendants(c, into);
        }
    }

    /** Active: the member has earned through the app. */
    private static boolean active(User u) {
        return ((Number) u.wallet.getOrDefault("totalEarnings", 0)).intValue() > 0;
    }

    private static <T> List<T> page(List<T> list, Req req) {
        int page = req.get("page") == null ? 1 : Integer.parseInt(req.get("page"));
        int size = req.get("size") == null ? 10 : Integer.parseInt(req.get("size"));
        int from = Math.min(list.size(), Math.max(0, page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static Map<String, Object> counted(int count, List<?> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        data.put("list", list);
        return data;
    }

    /** Everyone in the circle under its leader, of a level (or all), by registration time or number of referrals. */
    private Reply family(Req req, User user) {
        List<User> members = new ArrayList<>();
        descendants(leader(user), members);
        String level = req.get("level");
        members.removeIf(m -> level != null && !level.equalsIgnoreCase(m.userLv));
        if (req.get("crtTime") != null) {
            Comparator<User> byTime = Comparator.comparing(m -> m.crtTime);
            members.sort("D".equals(req.get("crtTime")) ? byTime.reversed() : byTime);
        } else if (req.get("subNum") != null) {
            Comparator<User> byNum = Comparator.comparing(m -> children(m).size());
            members.sort("D".equals(req.get("subNum")) ? byNum.reversed() : byNum);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User m : page(members, req)) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("name", m.userName);
            s.put("mobile", m.mobile);
            s.put("level", m.userLv);
            s.put("subNum", children(m).size());
            s.put("contribution", m.wallet.get("totalEarnings"));
            s.put("active", children(m).stream().filter(ShareBackend::active).count());
            s.put("crt_time", m.crtTime);
            list.add(s);
        }
        return Reply.ok(counted(members.size(), list));
    }

    /** The user's direct and indirect referrals of one level, filtered by real name, activity, target reached and mobile. */
    private Reply subordinates(Req req, User user) {
        List<User> subs = new ArrayList<>();
        for (User c : children(user)) {
            subs.add(c);
            subs.addAll(children(c));
        }
        subs.removeIf(s -> !s.userLv.equalsIgnoreCase(String.valueOf(req.get("level")))
                || !flag(req.get("real"), "S".equals(s.realVerifyStatus))
                || !flag(req.get("active"), active(s))
                || !flag(req.get("cash"), Boolean.TRUE.equals(s.wallet.get("iscash")))
                || req.get("mobile") != null && !s.mobile.contains(req.get("mobile")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (User s : page(subs, req)) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("name", s.userName);
            p.put("mobile", s.mobile);
            p.put("consumerLevel", s.userLv);
            p.put("isReal", "S".equals(s.realVerifyStatus));
            p.put("isActive", active(s));
            p.put("isCash", s.wallet.get("iscash"));
            p.put("sumProfit", s.wallet.get("totalEarnings"));
            p.put("subNum", children(s).size());
            p.put("grandsonNum", children(s).stream().mapToInt(c -> children(c).size()).sum());
            p.put("crtTime", s.crtTime);
            list.add(p);
        }
        return Reply.ok(counted(subs.size(), list));
    }

    /** A Y/N filter: null lets everyone through. */
    private static boolean flag(String filter, boolean value) {
        return filter == null || "Y".equals(filter) == value;
    }
}
