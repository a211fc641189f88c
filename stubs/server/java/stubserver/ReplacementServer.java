/*
 * Replacement for the app's backend, which can't be had: a small in-process HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver with fastjson). Accounts, sessions and each feature's state live in
 * memory; catalogues come from the data files in stubs/server/data. Codes it would text or mail go to
 * its log. Started by the start class and the tests, which point the app at it with server.url.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ReplacementServer {

    /** One request: its path, its query and its JSON body (or the query's "param" JSON). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public JSONObject body = new JSONObject();
        public final String rawBody;

        Request(String method, String path, String rawQuery, String rawBody) {
            this.method = method;
            this.path = path;
            this.rawBody = rawBody;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            String json = rawBody.trim().startsWith("{") ? rawBody : query.get("param");
            if (json != null && json.trim().startsWith("{")) {
                body = JSON.parseObject(json);
            }
        }

        /** A field of the body, else of the query. */
        public String get(String name) {
            String value = body.getString(name);
            return value != null ? value : query.get(name);
        }
    }

    public interface Handler {
        /** Answers a String as it is, anything else as JSON. */
        Object handle(Request request) throws Exception;
    }

    /** A feature's endpoints; each registers its routes when the server starts. */
    public interface Api {
        void register(ReplacementServer server);
    }

    /** A user: the phone number of a phone login or the e-mail address of an e-mail login. */
    public static class Account {
        public final String name;
        public String passwordHash = "";
        public int chances;
        public int beans;
        /** Traffic figures in MB. */
        public float trafficTotal;
        public float trafficUsed;
        public float credit;
        public String plan = "";
        /** Payment recorded for paid orders (see unpaid); only a test's own code sets it. */
        public boolean paid;
        /** State the feature modules keep per user. */
        public final JSONObject state = new JSONObject();

        /** The rest of the user-info figures: traffic by kind in MB, SMS and call minutes left. */
        public float trafficNation;
        public float trafficProvincial;
        public float trafficIdle;
        public int msgAvailable;
        public int callAvailable;
        /** Chances spent and earned in month (yyyy-MM). */
        public int chancesUsed;
        public int chancesEarned;
        private String month = "";

        Account(String name) {
            this.name = name;
        }

        /** Adds n chances (spends them when n is negative), counting them in this month's figures. */
        public void addChances(int n) {
            thisMonth();
            chances += n;
            if (n < 0) {
                chancesUsed -= n;
            } else {
                chancesEarned += n;
            }
        }

        /** Starts the month's counts afresh once the month has turned. */
        public void thisMonth() {
            String now = java.time.YearMonth.now().toString();
            if (!now.equals(month)) {
                month = now;
                chancesUsed = 0;
                chancesEarned = 0;
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** sessionId to account name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Codes sent by SMS or mail, by recipient; spent when used. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final Random random = new Random();
    /** Paths the backend fails on for now: answered with a server error and no body. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    /** Starts a server on a free port with its seeded accounts and every feature's endpoints. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        for (Object seed : server.data("accounts").getJSONArray("accounts")) {
            JSONObject a = (JSONObject) seed;
            Account account = server.account(a.getString("name"));
            if (a.containsKey("password")) {
                account.passwordHash = sha1Hex(a.getString("password"));
            }
            account.chances = a.getIntValue("chances");
            account.beans = a.getIntValue("beans");
            account.trafficTotal = a.getFloatValue("trafficTotal");
            account.trafficUsed = a.getFloatValue("trafficUsed");
            account.credit = a.getFloatValue("credit");
            account.plan = a.getString("plan");
            account.trafficNation = a.getFloatValue("trafficNation");
            account.trafficProvincial = a.getFloatValue("trafficProvincial");
            account.trafficIdle = a.getFloatValue("trafficIdle");
            account.msgAvailable = a.getIntValue("msgAvailable");
            account.callAvailable = a.getIntValue("callAvailable");
        }
        for (Api api : new Api[]{new AccountApi(), new HomeApi(), new AppsApi(), new DownloadApi(),
                new LotteryApi(), new ShopApi(), new GameApi(), new FeedbackApi(), new OfferWallApi()}) {
            api.register(server);
        }
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route for every path that starts with prefix. */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    // ---- accounts, sessions, codes ----

    /** The account of that name, created on first use. */
    public Account account(String name) {
        return accounts.computeIfAbsent(name, Account::new);
    }

    public String newSession(String accountName) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, accountName == null ? "" : accountName);
        return id;
    }

    public void bindSession(String sessionId, String accountName) {
        sessions.put(sessionId, accountName);
    }

    /** The account behind the request's sessionId, or null when the session is unknown. */
    public Account user(Request request) {
        return userOf(request.get("sessionId"));
    }

    /** The account behind a sessionId or login token, or null. */
    public Account userOf(String sessionOrToken) {
        String name = sessionOrToken == null ? null : sessions.get(sessionOrToken);
        return name == null || name.isEmpty() ? null : accounts.get(name);
    }

    /** Makes a random code for that recipient and "sends" it to the log. */
    public String sendCode(String recipient, String channel) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(recipient, code);
        log(channel + " to " + recipient + ": code " + code);
        return code;
    }

    /** True once when code is the one last sent to recipient. */
    public boolean useCode(String recipient, String code) {
        return code != null && codes.remove(recipient, code);
    }

    /** The last code sent to that recipient and not yet used. */
    public String lastCode(String recipient) {
        return codes.get(recipient);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    // ---- replies ----

    public static JSONObject ok(Object data) {
        JSONObject reply = reply("000", "成功");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    public static JSONObject reply(String returnCode, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("returnCode", returnCode);
        reply.put("message", message);
        return reply;
    }

    /** The billing stand-in: the refusal of a paid order while the account's payment is not recorded, else null. */
    public static JSONObject unpaid(Account user) {
        return user.paid ? null : reply("002", "支付未完成");
    }

    /** The reply to a request whose session is gone. */
    public static JSONObject expired() {
        return reply("001", "登录已过期，请重新登录");
    }

    /** A data file of stubs/server/data, as JSON. */
    public JSONObject data(String name) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/server/" + name + ".json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL of a placeholder image the server serves. */
    public String image(String name) {
        return url() + "/img/" + name + ".png";
    }

    public static String sha1Hex(String text) {
        try {
            return hex(java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hmacSha1Hex(String key, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] reply;
            int status = 200;
            String type = "application/json;charset=UTF-8";
            if (path.startsWith("/img/")) {
                reply = placeholderPng(path);
                type = "image/png";
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Handler handler = routes.get(path);
                if (handler == null) {
                    for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                        if (path.startsWith(e.getKey())) {
                            handler = e.getValue();
                        }
                    }
                }
                if (failing.contains(path)) {
                    log("failing on " + path);
                    exchange.sendResponseHeaders(500, -1);
                    return;
                }
                if (handler == null) {
                    log("no route for " + path);
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    reply = (byte[]) result;
                    type = "application/octet-stream";
                    // A download that continues asks for the rest of the file ("bytes=N-").
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    if (range != null && range.matches("bytes=\\d+-")) {
                        int from = Integer.parseInt(range.substring(6, range.length() - 1));
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + from + "-" + (reply.length - 1) + "/" + reply.length);
                        reply = java.util.Arrays.copyOfRange(reply, from, reply.length);
                        status = 206;
                    }
                } else {
                    reply = (result instanceof String ? (String) result : JSON.toJSONString(result))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** A small solid square whose colour comes from the image's name. */
    private static byte[] placeholderPng(String name) throws IOException {
        int size = 32;
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (size * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
