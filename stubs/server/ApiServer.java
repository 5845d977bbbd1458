package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's back end (the 蚂蚁期货 HTTP JSON API), NOT the real service: an in-memory server on the
 * loopback interface, built on the JDK's com.sun.net.httpserver. Its state lives as long as the process and starts
 * from seed.json beside this class. There is no SMS gateway: each code sent is printed on stdout (and kept for
 * {@link #lastSmsCode}).
 * Run: java server.ApiServer [port] (default 8090, bound to 127.0.0.1).
 */
public class ApiServer {
    static { System.setProperty("java.awt.headless", "true"); }

    /** An error reply: the error code and its Chinese reason. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String reason) { super(reason, null, false, false); this.code = code; }
    }

    static class Account {
        String mobile, password, nickname, idName = "", idNo = "";
        int authStatus, lastProductId;
        final List<JSONObject> messages = new ArrayList<>();
    }

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_NO = Pattern.compile("^\\d{15}$|^\\d{17}[0-9Xx]$");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Random random = new SecureRandom();
    private final JSONObject seed;
    private final byte[] updateFile, themeZip;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>(); // id -> seed product
    private final Map<String, Account> accounts = new HashMap<>();       // mobile -> account
    private final Map<String, String> sessions = new HashMap<>();        // sid -> mobile, "" = not logged in
    private final Map<String, String> clientStatus = new HashMap<>();    // sid -> last reported status
    private final Map<String, String[]> smsTokens = new HashMap<>();     // sms_token -> {mobile, code}
    private final Map<String, String> lastCodes = new HashMap<>();       // mobile -> last code sent
    private final Map<Integer, JSONObject> orders = new HashMap<>();     // order id -> {id, product_id, mobile}
    private int nextOrderId = 1001;

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("server/seed.json not on the classpath");
            seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
        }
        for (Object o : seed.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            products.put(p.getIntValue("id"), p);
        }
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            newAccount(a.getString("mobile"), a.getString("password"), a.getString("nickname"));
        }
        updateFile = new byte[seed.getJSONObject("version").getIntValue("file_size")];
        for (int i = 0; i < updateFile.length; i++) updateFile[i] = (byte) (i * 31 + i / 997);
        themeZip = buildThemeZip();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("蚂蚁期货 stand-in API server on http://127.0.0.1:" + server.getPort());
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int getPort() { return http.getAddress().getPort(); }

    /** The last SMS code sent to that mobile, or null. */
    public synchronized String lastSmsCode(String mobile) { return lastCodes.get(mobile); }

    /** the last client status reported under that sid */
    public synchronized String clientStatus(String sid) { return clientStatus.get(sid); }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path);
            else if (path.startsWith("/files/")) file(ex, path.substring(7));
            else if (path.startsWith("/images/") && path.endsWith(".png")) send(ex, 200, "image/png", png(path));
            else if (path.startsWith("/m/")) page(ex, path);
            else notFound(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(UTF_8));
    }

    /** Query parameters, then the form body (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** http://<Host>: every url handed out is absolute and points where the client reached us. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Fail fail(String reason) { return new Fail(1, reason); }

    // ---- the JSON API ----

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = params(ex);
        JSONObject out = new JSONObject(true);
        out.put("error", 0);
        out.put("error_reason", "");
        try {
            synchronized (this) {
                if (!route(path, p, base(ex), out)) {
                    notFound(ex);
                    return;
                }
            }
        } catch (Fail f) {
            out = new JSONObject(true);
            out.put("error", f.code);
            out.put("error_reason", f.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(UTF_8));
    }

    private boolean route(String path, Map<String, String> p, String base, JSONObject out) {
        String sid = p.getOrDefault("sid", "");
        switch (path) {
            case "/api/devices/active" -> {
                if (!sessions.containsKey(sid)) {
                    sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(sid, "");
                }
                out.put("sid", sid);
            }
            case "/api/protocol_urls" -> {
                JSONObject urls = new JSONObject(true);
                seed.getJSONObject("protocol_urls").forEach((k, v) -> urls.put(k, base + v));
                out.put("protocol_urls", urls);
            }
            case "/api/soft_versions/upgrade" -> {
                JSONObject v = seed.getJSONObject("version");
                if (toInt(p.getOrDefault("version_code", ""), 0) < v.getIntValue("version_code")) {
                    out.put("version_name", v.getString("version_name"));
                    out.put("feature", v.getString("feature"));
                    out.put("force_update", v.getIntValue("force_update"));
                    out.put("file_url", base + "/files/" + v.getString("file_name"));
                } else {
                    out.put("file_url", "");
                }
            }
            case "/api/users/client_status" -> {
                clientStatus.put(sid, p.getOrDefault("client_status", ""));
                System.out.println("[状态] sid " + sid + " client_status " + p.get("client_status"));
            }
            case "/api/users/send_auth" -> {
                String mobile = p.getOrDefault("mobile", "").trim();
                if (!MOBILE.matcher(mobile).matches()) throw fail("手机号格式不正确");
                String token = UUID.randomUUID().toString().replace("-", "");
                String code = String.format("%04d", random.nextInt(10000));
                smsTokens.put(token, new String[] {mobile, code});
                lastCodes.put(mobile, code);
                System.out.println("[短信] " + mobile + " 验证码 " + code);
                out.put("sms_token", token);
            }
            case "/api/users/login" -> login(sid, p);
            case "/api/users/logout" -> {
                if (sessions.containsKey(sid)) sessions.put(sid, "");
            }
            case "/api/site_messages/unread_num" ->
                out.put("unread_num", (int) user(sid).messages.stream().filter(m -> m.getIntValue("read_status") == 0).count());
            case "/api/products/list" -> {
                JSONArray list = new JSONArray();
                for (JSONObject pr : products.values()) list.add(product(pr, base));
                out.put("products", list);
            }
            case "/api/products/show" -> {
                Account a = user(sid);
                JSONObject pr = products.getOrDefault(a.lastProductId, products.values().iterator().next());
                out.putAll(product(pr, base));
            }
            case "/api/site_messages/click" -> {
                int id = toInt(p.getOrDefault("id", ""), -1);
                JSONObject m = user(sid).messages.stream().filter(x -> x.getIntValue("id") == id).findFirst()
                        .orElseThrow(() -> fail("消息不存在"));
                m.put("read_status", 1);
            }
            case "/api/orders/create" -> {
                Account a = user(sid);
                int productId = toInt(p.getOrDefault("product_id", ""), -1);
                if (!products.containsKey(productId)) throw fail("产品不存在");
                JSONObject order = new JSONObject(true);
                order.put("id", nextOrderId++);
                order.put("product_id", productId);
                order.put("mobile", a.mobile);
                orders.put(order.getIntValue("id"), order);
                a.lastProductId = productId;
                out.put("id", order.getIntValue("id"));
                out.put("url", base + "/m/orders/" + order.getIntValue("id"));
            }
            case "/api/users/index", "/api/users/detail" -> {
                Account a = user(sid);
                out.put("nickname", a.nickname);
                out.put("mobile", a.mobile);
                out.put("auth_status", a.authStatus);
                out.put("id_no", a.idNo);
            }
            case "/api/site_messages" -> {
                List<JSONObject> all = user(sid).messages;
                int total = Math.max(1, (all.size() + 9) / 10);
                int page = Math.min(Math.max(toInt(p.getOrDefault("page", ""), 1), 1), total);
                out.put("site_messages", all.subList((page - 1) * 10, Math.min(all.size(), page * 10)));
                out.put("current_page", page);
                out.put("total_page", total);
            }
            case "/api/users/update" -> {
                Account a = user(sid);
                String name = p.getOrDefault("id_name", "").trim(), idNo = p.getOrDefault("id_no", "").trim();
                if (name.length() < 2 || name.length() > 10) throw fail("请填写正确的名字");
                if (!ID_NO.matcher(idNo).matches()) throw fail("身份证号格式不正确");
                a.idName = name;
                a.idNo = idNo;
                a.authStatus = 1;
            }
            case "/api/product_channels/about" -> out.putAll(seed.getJSONObject("about"));
            case "/api/users/push_token" ->
                System.out.println("[推送] sid " + sid + " push_token " + p.get("push_token") + " from " + p.get("push_from"));
            case "/api/push/stats" ->
                System.out.println("[推送统计] id " + p.get("id") + " push_codes " + p.get("push_codes") + " action " + p.get("action"));
            case "/api/client_themes" -> {
                JSONObject theme = new JSONObject(true);
                theme.put("version_code", seed.getJSONObject("theme").getIntValue("version_code"));
                theme.put("file_url", base + "/files/theme.zip");
                out.put("client_theme", theme);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void login(String sid, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        String token = p.getOrDefault("sms_token", ""), password = p.getOrDefault("password", "");
        if (mobile.isEmpty()) throw fail("请输入手机号");
        Account a = accounts.get(mobile);
        if (token.isEmpty()) {
            if (a == null) throw fail("该手机号未注册");
            if (!a.password.equals(password)) throw fail("密码错误");
            tie(sid, mobile);
            return;
        }
        String[] sms = smsTokens.get(token);
        if (sms == null) throw fail("请先获取验证码");
        if (!sms[0].equals(mobile)) throw fail("验证码与手机号不匹配");
        if (!sms[1].equals(p.getOrDefault("auth_code", "").trim())) throw fail("验证码错误");
        boolean reset = "1".equals(p.get("is_update_password"));
        if (reset && a == null) throw fail("该手机号未注册");
        if (!reset && a != null) throw fail("该手机号已注册");
        if (password.length() < 6 || password.length() > 32) throw fail("请设置6至32位密码");
        smsTokens.remove(token);
        if (reset) {
            a.password = password;
        } else {
            newAccount(mobile, password, "用户" + mobile.substring(mobile.length() - 4));
            tie(sid, mobile);
        }
    }

    /** Ties a (non-empty) sid to the user; an empty sid is never logged in. */
    private void tie(String sid, String mobile) {
        if (!sid.isEmpty()) sessions.put(sid, mobile);
    }

    /** The user tied to the sid, else error 2 "请先登录". */
    private Account user(String sid) {
        Account a = sid.isEmpty() ? null : accounts.get(sessions.getOrDefault(sid, ""));
        if (a == null) throw new Fail(2, "请先登录");
        return a;
    }

    private void newAccount(String mobile, String password, String nickname) {
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.nickname = nickname;
        JSONArray seedMessages = seed.getJSONArray("site_messages");
        for (int i = 0; i < seedMessages.size(); i++) {
            JSONObject s = seedMessages.getJSONObject(i), m = new JSONObject(true);
            m.put("id", i + 1);
            m.put("title", s.getString("title"));
            m.put("content", s.getString("content"));
            m.put("created_at_text", s.getString("created_at_text"));
            m.put("read_status", 0);
            a.messages.add(m);
        }
        a.messages.sort(Comparator.comparing((JSONObject m) -> m.getString("created_at_text"))
                .thenComparing(m -> m.getIntValue("id")).reversed()); // newest first
        accounts.put(mobile, a);
    }

    private static JSONObject product(JSONObject pr, String base) {
        JSONObject o = new JSONObject(true);
        o.put("id", pr.getIntValue("id"));
        o.put("name", pr.getString("name"));
        o.put("icon_url", base + pr.getString("icon"));
        o.put("url", base + pr.getString("page"));
        return o;
    }

    // ---- files, pages, images ----

    /** The update file or theme.zip; "Range: bytes=N-" (or N-M) gives 206 with the rest, so downloads resume. */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        if (name.equals("theme.zip")) {
            data = themeZip;
            type = "application/zip";
        } else if (name.equals(seed.getJSONObject("version").getString("file_name"))) {
            data = updateFile;
            type = "application/vnd.android.package-archive";
        } else {
            notFound(ex);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain; charset=utf-8", "416 Range Not Satisfiable".getBytes(UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    private byte[] buildThemeZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, UTF_8)) {
            for (Map.Entry<String, Object> e : seed.getJSONObject("theme").getJSONObject("files").entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(0L); // same bytes on every run, so a resumed download still fits
                zip.putNextEntry(entry);
                zip.write(String.valueOf(e.getValue()).getBytes(UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A 32x32 PNG, its colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff | 0x303030));
        g.fillOval(1, 1, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void page(HttpExchange ex, String path) throws IOException {
        String title = null, text = null;
        synchronized (this) {
            if (path.startsWith("/m/products/")) {
                JSONObject pr = products.get(toInt(path.substring(12), -1));
                if (pr != null) {
                    title = pr.getString("name");
                    text = title + "：行情走势与交易。";
                }
            } else if (path.startsWith("/m/orders/")) {
                JSONObject order = orders.get(toInt(path.substring(10), -1));
                if (order != null) {
                    title = "订单 " + order.getIntValue("id");
                    text = "产品：" + products.get(order.getIntValue("product_id")).getString("name") + "，下单成功。";
                }
            } else if (path.equals("/m/product_channels/reg_agreement")) {
                title = "注册协议";
                text = "欢迎使用蚂蚁期货。注册即表示您同意本协议及平台交易规则；期货交易有风险，入市需谨慎。";
            }
        }
        if (title == null) {
            notFound(ex);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }
}
