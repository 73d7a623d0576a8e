/*
 * Plain stand-in for the servers the app talks to (its own backend; the SDKs' servers as they come), run on this
 * machine with the JDK's HttpServer and Gson. It is not the real backend: it serves the endpoints the jobs call, in the
 * shape the clients read, each answer computed from the request and a little in-memory state. Compiled with the tests
 * only; tests and the start command run it on 127.0.0.1.
 *
 * Who owns what (one backend routes each endpoint; the first route registered wins, a null reply passes on):
 * - AppBackend: accounts, what the main screen loads (/my/index2, /my/real-info2, /wallet/index, the home sections and
 *   banners, the level-up, gift and FLM checks, message counts, …); its User holds the state several backends share:
 *   real name, settlement card, wallet (cash = usebleGold), pay password, FLM POS, gifts, messages.
 * - FlmBackend: the FLM gateway (/sdk.do) and FLM endpoints (/cashout/flm/*, /flm/pos/*, checkMerchantPosInfo flm).
 * - RechargeBackend: top-ups (/cost/*, /bmop/*), their petrol cards and records.
 * - LklBackend: the LKL cashier server (/cashier/*) and the app's LKL endpoints (/cashout/lkl/*, /lkl/pos/*).
 * - PayBackend: quick pay (the other /cashout/*, incl. role/info), /my/checkwallet, /my/checkPayPwd, and the
 *   WeChat/Alipay trades (/wxpay/unified-order, /alipay/trade) over its one trade store, which other backends fill;
 *   its card list holds every card a user binds.
 * - ShareBackend: share material, share codes and counts (/share/*, /my/share), the circle's members, level-up and
 *   edits (/circle/level-up, /circle/change-info, /circle/family-consumers, /circle/sub-number/list).
 * - WebBackend: the insurance (ZA) API (za/*), /my/insurance-no, and the web pages the app loads from a setting (/h5/*).
 * - HomeBackend: the message centre's list and message pages (/view/message/list, /view/message/info) over the
 *   users' messages in AppBackend.User.
 * - WalletBackend: withdrawals, money flow, refunds, e-beans, red packets, questions (/my/enchashment*, /my/flow/*, …).
 * - CardBackend: binding cards (/my/bankcards, /my/addBankCard…, /my/addDebitBankCard…, /my/bankcard/del, default
 *   card), the settlement card and collection permission (/my/addDebit/*, /my/debit/card/info2, /cashout/role/sms,
 *   getbankname, add), bank, city and branch lists, credit-card applications (/bank/card/apply/*), the STS token and
 *   the OSS bucket (PUT /<bucket>/<key>).
 * - MerchantBackend: merchant applications and their lists (/merchant/shop/check|reapply|apply|manageType|street|
 *   local/citys, /merchant/menu), the legacy merchant form (/merchant/put|update|detail|info), delivery orders
 *   (/shansong/*); bank lists, the STS token and the OSS bucket are CardBackend's.
 * - MyBackend: the my pages' profile (/my/change-info), login and pay passwords (/my/change-*-pwd*), real-name
 *   submission (/my/real2; /my/real-info2 is AppBackend's), feedback (/my/feedback); images go to CardBackend's bucket.
 * - VoiceSocket (not a route): the voice-broadcast WebSocket on its own port, started by the tests that need it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The port src/test/resources/conf.properties points the app's clients at. */
    public static final int PORT = 18543;

    public static final Gson GSON = new Gson();

    /** Every request served, as "METHOD /path", in order: what the app sent. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public final AppBackend app = new AppBackend(this);
    public final FlmBackend flm = new FlmBackend(this);
    public final RechargeBackend recharge = new RechargeBackend(this);
    public final LklBackend lkl = new LklBackend(this);
    public final PayBackend pay = new PayBackend(this);
    public final WebBackend web = new WebBackend(this);
    public final HomeBackend home = new HomeBackend(this);
    public final ShareBackend share = new ShareBackend(this);
    public final WalletBackend wallet = new WalletBackend(this);
    public final CardBackend card = new CardBackend(this);
    public final MerchantBackend merchant = new MerchantBackend(this);
    public final MyBackend my = new MyBackend(this);

    /** A null reply passes the request on to the next route that matches. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One request: path parameters, query, form or JSON body, headers. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = decodeForm(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body read as a form (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return decodeForm(body);
        }

        /** The body read as a JSON object; an empty or non-object body gives an empty object. */
        public JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** A field from the path, the query, the form or the JSON body, in that order; null when absent. */
        public String get(String name) {
            if (params.containsKey(name)) return params.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (body.contains("=") && !body.trim().startsWith("{")) return form().get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** An answer: an HTTP status and a JSON body (a page when a string starts with "<", a PNG when bytes). */
    public static final class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        /** The app's success shape: {"rc":"S","data":…}. */
        public static Reply ok(Object data) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rc", "S");
            m.put("data", data);
            return new Reply(200, m);
        }

        /** The app's error shape, {"rc":…,"msg":[…]}, under a non-2xx status. */
        public static Reply error(int status, String rc, String msg) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rc", rc);
            m.put("msg", new String[]{msg});
            return new Reply(status, m);
        }

        /** A web page (a body that starts with "<" goes out as text/html). */
        public static Reply html(String page) {
            return new Reply(200, page);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer re = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(re, "([^/]+)");
            }
            m.appendTail(re);
            pattern = Pattern.compile(re.toString() + "/?");
        }
    }

    /** Serves method (or "*") on a path template such as "/signup1/{mobile}". */
    public StandInServer route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
        return this;
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange, read(exchange.getRequestBody()));
        calls.add(req.method + " " + req.path);
        Reply reply = Reply.error(404, "404", "no such endpoint: " + req.path);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if ((route.method.equals("*") || route.method.equals(req.method)) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    req.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                Reply r;
                try {
                    r = route.handler.handle(req);
                } catch (Exception e) {
                    r = Reply.error(500, "500", String.valueOf(e));
                }
                if (r == null) continue;
                reply = r;
                break;
            }
        }
        byte[] out = reply.body instanceof byte[] ? (byte[]) reply.body
                : (reply.body instanceof String ? (String) reply.body : GSON.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
        boolean html = reply.body instanceof String && ((String) reply.body).startsWith("<");
        exchange.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "image/png"
                : (html ? "text/html" : "application/json") + ";charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException ignored) {
                // UTF-8 is always there
            }
        }
        return m;
    }
}
