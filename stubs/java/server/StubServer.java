/*
 * Stand-in for the app's own server (the HTTP API under URLConfig.http) and for its SMS gateway.
 * Plain Java on the JDK's com.sun.net.httpserver, listening on 127.0.0.1; the app reaches it through
 * the JVM proxy settings. State lives in memory, seeded from a JSON file (see stubs/seed.json).
 * Every answer is {"code":200,"msg":…,"data":…}; an unknown token gives 400, a refused request 201.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final int PAGE = 10;                     // rows per page of every list

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final JsonObject seed;
    private final JsonArray users, orders, records, online;
    private final Map<String, String> tokens = new HashMap<>();   // token -> phone
    private final Map<String, String> codes = new HashMap<>();    // phone -> code still usable
    private final Map<String, String> inbox = new HashMap<>();    // phone -> last code sent
    private final Random random = new Random();
    private int fileNo;

    record Upload(String name, byte[] data) {}

    public static StubServer start(String seedPath, int port) {
        try {
            return new StubServer(seedPath, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? args[0] : "stubs/seed.json", args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("用 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + " 连接");
    }

    private StubServer(String seedPath, int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(Path.of(seedPath))).getAsJsonObject();
        users = arr("users");
        orders = arr("orders");
        records = arr("balance");
        online = arr("online");
        // A time below 1e9 in the seed is an offset in seconds from now.
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : orders) relTime(e.getAsJsonObject(), "createTime", now);
        for (JsonElement e : records) relTime(e.getAsJsonObject(), "addtime", now);
        uploads = Files.createTempDirectory("stub-uploads");
        // Files the seed supplies (e.g. avatars), served like uploaded ones.
        if (seed.has("uploads"))
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("uploads").entrySet())
                Files.write(uploads.resolve(f.getKey()), Base64.getDecoder().decode(f.getValue().getAsString()));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        System.out.println("[StubServer] 127.0.0.1:" + port() + " seed " + seedPath + " uploads " + uploads);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS gateway's inbox: the last code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return inbox.get(phone);
    }

    private JsonArray arr(String key) {
        if (!seed.has(key)) seed.add(key, new JsonArray());
        return seed.getAsJsonArray(key);
    }

    private static void relTime(JsonObject o, String key, long now) {
        long t = o.has(key) ? o.get(key).getAsLong() : 0;
        if (t < 1_000_000_000L) o.addProperty(key, now + t);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Path f = uploads.resolve(path.substring(9)).normalize();
                if (f.startsWith(uploads) && Files.isRegularFile(f)) {
                    String type = URLConnection.guessContentTypeFromName(f.toString());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                } else send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            if (path.startsWith("/info/info/info/id/")) {
                JsonObject page = seed.has("info") ? seed.getAsJsonObject("info").getAsJsonObject(path.substring(19)) : null;
                String html = page == null ? "<h3>页面不存在</h3>"
                        : "<h3>" + s(page, "title") + "</h3><p>" + s(page, "body") + "</p>";
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            JsonObject answer;
            synchronized (this) {
                answer = api(path, p, files);
            }
            System.out.println("[StubServer] " + path + " " + p + " -> " + answer.get("code") + " " + answer.get("msg"));
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String contentType, Map<String, String> p, Map<String, Upload> files) {
        String boundary = attr(contentType, "boundary");
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || body[start] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || head < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (name != null) {
                if (fileName == null) p.put(name, new String(data, StandardCharsets.UTF_8));
                else files.put(name, new Upload(fileName, data));
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String path, Map<String, String> p, Map<String, Upload> files) throws IOException {
        String phone = p.getOrDefault("phone", "");
        JsonObject u = user(phone);
        switch (path) {
            case "/api/User/getCode":       // 注册验证码
            case "/api/User/password": {    // 找回密码验证码
                if (!phone.matches("^1\\d{10}$")) return res(201, "手机号格式不正确", null);
                boolean reset = path.endsWith("password");
                if (reset && u == null) return res(201, "该手机号未注册", null);
                if (!reset && u != null) return res(201, "该手机号已注册", null);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                // Unlike a real SMS gateway, which delivers the code to the handset as a text
                // message, this stub sends nothing; the code only goes into inbox, where smsCode
                // returns it, and is printed on the next line.
                inbox.put(phone, code);
                System.out.println("[SMS] " + phone + " 验证码 " + code);
                return res(200, "验证码已发送", null);
            }
            case "/api/User/verifyPhoneCode":
                if (u == null) return res(201, "该手机号未注册", null);
                return codeOk(p) ? res(200, "验证成功", null) : res(201, "验证码错误", null);
            case "/api/User/addPassword": {
                if (u == null) return res(201, "该手机号未注册", null);
                if (!codeOk(p)) return res(201, "验证码错误", null);
                if (p.getOrDefault("password", "").length() < 6) return res(201, "密码至少6位", null);
                u.addProperty("password", p.get("password"));
                codes.remove(phone);
                return res(200, "密码设置成功", null);
            }
            case "/api/User/register": {
                if (!phone.matches("^1\\d{10}$")) return res(201, "手机号格式不正确", null);
                if (u != null) return res(201, "该手机号已注册", null);
                if (p.getOrDefault("password", "").length() < 6) return res(201, "密码至少6位", null);
                if (!codeOk(p)) return res(201, "验证码错误", null);
                String inviter = p.getOrDefault("invitation", "");
                if (!inviter.isEmpty() && user(inviter) == null) return res(201, "邀请人不存在", null);
                codes.remove(phone);
                u = new JsonObject();
                u.addProperty("phone", phone);
                u.addProperty("password", p.get("password"));
                u.addProperty("nickName", "司机" + phone.substring(7));
                u.addProperty("state", 1);
                u.addProperty("bail", seed.has("newUserBail") ? seed.get("newUserBail").getAsDouble() : 500);
                u.addProperty("bail_status", 0);
                u.addProperty("balance", 0);
                u.addProperty("workstatus", 1);
                u.addProperty("invitation", inviter);
                users.add(u);
                return res(200, "注册成功", session(u));
            }
            case "/api/User/login":
                if (u == null) return res(201, "该手机号未注册", null);
                if (!s(u, "password").equals(p.get("password"))) return res(201, "密码错误", null);
                return res(200, "登录成功", session(u));
            case "/api/user/modifyPassword":   // the app sends phone, no token
                if (u == null) return res(201, "该手机号未注册", null);
                if (!s(u, "password").equals(p.get("password"))) return res(201, "原密码错误", null);
                if (p.getOrDefault("newPassword", "").length() < 6) return res(201, "新密码至少6位", null);
                u.addProperty("password", p.get("newPassword"));
                return res(200, "密码修改成功", null);
        }
        u = user(tokens.get(p.get("token")));
        if (u == null) return res(400, "登录状态已过期，请重新登录", null);
        String me = s(u, "phone");
        JsonObject data = new JsonObject();
        switch (path) {
            case "/api/user/getuserinfo":
                data.addProperty("phone", me);
                data.addProperty("nickName", s(u, "nickName"));
                data.addProperty("name", s(u, "name"));
                data.addProperty("state", i(u, "state"));
                data.addProperty("headImg", s(u, "headImg"));
                data.addProperty("balance", money(d(u, "balance")));
                data.addProperty("bail", d(u, "bail"));
                data.addProperty("bail_status", i(u, "bail_status"));
                data.addProperty("order_count", mine(me, o -> i(o, "status") == 1).size());
                data.addProperty("monthlyIncome", monthlyIncome(me));
                return res(200, "获取成功", data);
            case "/api/User/getUser":   // null marks what is not set yet
                data.addProperty("phone", me);
                data.addProperty("name", s(u, "name"));
                data.addProperty("state", i(u, "state"));
                data.addProperty("headImg", s(u, "headImg"));
                data.addProperty("idCardNo", orNull(s(u, "idCardNo")));
                data.addProperty("pay_number", orNull(s(u, "pay_number")));
                data.addProperty("address", orNull(s(u, "address").isEmpty() ? ""
                        : s(u, "prov") + s(u, "city") + s(u, "area") + s(u, "address")));
                return res(200, "获取成功", data);
            case "/api/user/selecrWorkStatus":
                data.addProperty("workstatus", i(u, "workstatus"));
                return res(200, "获取成功", data);
            case "/api/User/getWorkerStatus": {   // sets the work state: 2 working, 1 resting
                String w = p.getOrDefault("workstatus", "");
                if (!w.equals("1") && !w.equals("2")) return res(201, "工作状态错误", null);
                u.addProperty("workstatus", Integer.parseInt(w));
                data.addProperty("workstatus", Integer.parseInt(w));
                return res(200, w.equals("2") ? "已开工" : "已收工", data);
            }
            case "/api/order/user_loca":
                for (String k : new String[]{"latitude", "longitude", "addr"}) u.addProperty(k, p.getOrDefault(k, ""));
                u.addProperty("loca_time", System.currentTimeMillis() / 1000);
                return res(200, "位置已更新", null);
            case "/api/user/saveonlinetime": {
                JsonObject r = new JsonObject();
                r.addProperty("phone", me);
                r.addProperty("logintime", p.getOrDefault("logintime", ""));
                r.addProperty("endtime", p.getOrDefault("endtime", ""));
                for (String k : new String[]{"hour", "minute", "seconds"}) r.addProperty(k, num(p.get(k)));
                online.add(r);
                return res(200, "在线时长已保存", null);
            }
            case "/api/user/getOnlineTime": {
                JsonArray list = new JsonArray();
                for (int n = online.size() - 1; n >= 0; n--) {
                    JsonObject r = online.get(n).getAsJsonObject();
                    if (me.equals(s(r, "phone"))) list.add(r);
                }
                return res(200, "获取成功", list);
            }
            case "/api/order/autoOrder":
                return page(filter(o -> s(o, "driver").isEmpty()), p, "暂无可抢订单", 200);
            case "/api/user/getrealtimeorder":
                return page(mine(me, o -> i(o, "appointment") == 0), p, "暂无即时订单", 201);
            case "/api/user/getappointmentorder":
                return page(mine(me, o -> i(o, "appointment") == 1 && i(o, "status") == 0), p, "暂无预约订单", 201);
            case "/api/user/getFinishOrder":
                return page(mine(me, o -> i(o, "status") == 1), p, "暂无已完成订单", 201);
            case "/api/user/getCancelOrder":
                return page(mine(me, o -> i(o, "status") == 2), p, "暂无已取消订单", 201);
            case "/api/order/getOrder":            // 抢单
            case "/api/order/getDispatchOrder": {  // 接受派单
                JsonObject o = order(p.get("orderId"));
                if (o == null) return res(201, "订单不存在", null);
                if (!s(o, "driver").isEmpty()) return res(201, "手慢了，订单已被接走", null);
                if (i(u, "state") == 1) return res(201, "请先完成实名认证", null);
                if (i(u, "state") == 3) return res(201, "实名认证审核中，暂不能接单", null);
                if (i(u, "bail_status") == 0) return res(201, "请先缴纳保证金", null);
                o.addProperty("driver", me);
                o.addProperty("status", 0);
                o.addProperty("peopleState", Math.max(0, i(o, "peopleState") - 1));
                boolean customer = i(o, "type") == 1;
                data.addProperty("orderId", s(o, "orderId"));
                data.addProperty("type", i(o, "type"));
                data.addProperty("appointment", i(o, "appointment"));
                data.addProperty("userName", s(o, customer ? "user_name" : "worker_name"));
                data.addProperty("phone", s(o, customer ? "user_phone" : "worker_phone"));
                data.addProperty("createTime", o.get("createTime").getAsLong());
                data.addProperty("addressStart", s(o, "addressStart"));
                data.addProperty("addressEnd", s(o, "addressEnd"));
                return res(200, path.endsWith("getOrder") ? "抢单成功" : "接单成功", data);
            }
            case "/api/user/getTopOrder": {
                JsonArray list = new JsonArray();
                List<JsonObject> drivers = new ArrayList<>();
                for (JsonElement e : users) drivers.add(e.getAsJsonObject());
                drivers.sort(Comparator.comparingInt(x -> -mine(s(x, "phone"), o -> i(o, "status") == 1).size()));
                for (JsonObject x : drivers) {
                    int count = mine(s(x, "phone"), o -> i(o, "status") == 1).size();
                    if (count == 0) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("name", s(x, "name").isEmpty() ? s(x, "nickName") : s(x, "name"));
                    r.addProperty("headImg", s(x, "headImg"));
                    r.addProperty("count", count);
                    list.add(r);
                }
                return res(200, "获取成功", list);
            }
            case "/api/user/getbalance":
                data.addProperty("balance", money(d(u, "balance")));
                data.addProperty("type", i(u, "pay_type"));
                data.addProperty("pay_number", s(u, "pay_number"));
                data.addProperty("name", s(u, "pay_name"));
                data.addProperty("bank_name", s(u, "bank_name"));
                return res(200, "获取成功", data);
            case "/api/user/savewithdraw": {
                int type = num(p.get("type"));
                if (type < 1 || type > 3) return res(201, "请选择提现方式", null);
                if (p.getOrDefault("pay_number", "").isEmpty()) return res(201, "请输入提现账号", null);
                if (p.getOrDefault("name", "").isEmpty()) return res(201, "请输入真实姓名", null);
                if (type == 1 && p.getOrDefault("bank_name", "").isEmpty()) return res(201, "请输入开户银行", null);
                u.addProperty("pay_type", type);
                u.addProperty("pay_number", p.get("pay_number"));
                u.addProperty("pay_name", p.get("name"));
                u.addProperty("bank_name", type == 1 ? p.get("bank_name") : "");
                return res(200, "提现账户已保存", null);
            }
            case "/api/user/applyWithdraw": {
                double amount;
                try {
                    amount = Double.parseDouble(p.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) return res(201, "请输入正确的金额", null);
                if (i(u, "pay_type") == 0) return res(201, "请先设置提现账户", null);
                if (amount > d(u, "balance") + 1e-9) return res(201, "余额不足", null);
                addRecord(u, 2, -amount);
                data.addProperty("balance", money(d(u, "balance")));
                return res(200, "提现申请已提交，请等待到账", data);
            }
            case "/api/user/getbalanceinfo": {
                List<JsonObject> list = new ArrayList<>();
                for (int n = records.size() - 1; n >= 0; n--) {
                    JsonObject r = records.get(n).getAsJsonObject();
                    if (me.equals(s(r, "phone"))) list.add(r);
                }
                list.sort(Comparator.comparingLong(r -> -r.get("addtime").getAsLong()));
                JsonArray rows = new JsonArray();
                for (JsonObject r : list) {
                    JsonObject row = r.deepCopy();
                    row.remove("phone");
                    rows.add(row);
                }
                return res(200, "获取成功", rows);
            }
            case "/api/user/updateBail": {
                if (!s(u, "password").equals(p.get("password"))) return res(201, "密码错误", null);
                if (i(u, "bail_status") != 0) return res(201, "已缴纳保证金，无需重复缴纳", null);
                double bail = d(u, "bail");
                if (d(u, "balance") + 1e-9 < bail) return res(201, "余额不足，无法缴纳保证金", null);
                addRecord(u, 3, -bail);
                u.addProperty("bail_status", 1);
                data.addProperty("bail", bail);
                data.addProperty("bail_status", 1);
                data.addProperty("balance", money(d(u, "balance")));
                return res(200, "保证金缴纳成功", data);
            }
            case "/api/user/getaddress":
                for (String k : new String[]{"prov", "city", "area", "address"}) data.addProperty(k, s(u, k));
                data.addProperty("tel", s(u, "tel").isEmpty() ? me : s(u, "tel"));
                return res(200, "获取成功", data);
            case "/api/user/saveaddress":
                for (String k : new String[]{"prov", "city", "area", "address"})
                    if (p.getOrDefault(k, "").isEmpty()) return res(201, "请填写完整地址", null);
                for (String k : new String[]{"prov", "city", "area", "address", "tel"}) u.addProperty(k, p.getOrDefault(k, ""));
                return res(200, "地址已保存", null);
            case "/api/User/upHead": {
                Upload f = files.get("headImg");
                if (f == null || f.data.length == 0) return res(201, "请选择头像图片", null);
                u.addProperty("headImg", store(f));
                data.addProperty("headImg", s(u, "headImg"));
                return res(200, "头像上传成功", data);
            }
            case "/api/User/upIdCardNo": {
                Upload front = files.get("idCardNoZmImg"), back = files.get("idCardNoFmImg");
                if (i(u, "state") == 2) return res(201, "已通过实名认证", null);
                if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("idCardNo", "").isEmpty())
                    return res(201, "请填写姓名和身份证号", null);
                if (front == null || back == null) return res(201, "请上传身份证正反面照片", null);
                u.addProperty("name", p.get("name"));
                u.addProperty("idCardNo", p.get("idCardNo"));
                u.addProperty("idCardNoZmImg", store(front));
                u.addProperty("idCardNoFmImg", store(back));
                u.addProperty("state", 3);
                return res(200, "提交成功，请等待审核", null);
            }
        }
        return res(404, "接口不存在：" + path, null);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject res(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "phone"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("phone", s(u, "phone"));
        data.addProperty("state", i(u, "state"));
        return data;
    }

    private boolean codeOk(Map<String, String> p) {
        String code = codes.get(p.getOrDefault("phone", ""));
        return code != null && code.equals(p.get("code"));
    }

    private JsonObject user(String phone) {
        if (phone == null) return null;
        for (JsonElement e : users) if (phone.equals(s(e.getAsJsonObject(), "phone"))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject order(String id) {
        for (JsonElement e : orders) if (s(e.getAsJsonObject(), "orderId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> filter(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : orders) if (test.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingLong(o -> -o.get("createTime").getAsLong()));
        return list;
    }

    private List<JsonObject> mine(String phone, Predicate<JsonObject> test) {
        return filter(o -> phone.equals(s(o, "driver")) && test.test(o));
    }

    /** One page of order rows from offset "nums"; an empty first page answers emptyCode, a later one is refused. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> p, String none, int emptyCode) {
        int from = Math.max(0, num(p.get("nums")));
        if (from >= list.size()) {
            if (from > 0) return res(201, "没有更多订单了", null);
            // an empty grab list is 200 with no rows; the driver's lists show their hint on another code
            return emptyCode == 200 ? res(200, none, new JsonArray()) : res(emptyCode, none, null);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : list.subList(from, Math.min(list.size(), from + PAGE))) {
            JsonObject row = o.deepCopy();
            row.remove("driver");
            row.addProperty("distance", String.format(Locale.ROOT, "%.1f公里", km(o)));
            rows.add(row);
        }
        return res(200, "获取成功", rows);
    }

    private static double km(JsonObject o) {
        double la1 = Math.toRadians(d(o, "latitudeStart")), la2 = Math.toRadians(d(o, "latitudeEnd"));
        double dLa = la2 - la1, dLo = Math.toRadians(d(o, "longitudeEnd") - d(o, "longitudeStart"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    private void addRecord(JsonObject u, int type, double change) {
        u.addProperty("balance", Math.round((d(u, "balance") + change) * 100) / 100.0);
        JsonObject r = new JsonObject();
        r.addProperty("id", records.size() + 1);
        r.addProperty("phone", s(u, "phone"));
        r.addProperty("type", type);
        r.addProperty("amount", money(Math.abs(change)));
        r.addProperty("addtime", System.currentTimeMillis() / 1000);
        records.add(r);
    }

    private double monthlyIncome(String phone) {
        LocalDate today = LocalDate.now();
        double sum = 0;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            LocalDate day = java.time.Instant.ofEpochSecond(r.get("addtime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (phone.equals(s(r, "phone")) && i(r, "type") == 1 && day.getYear() == today.getYear() && day.getMonth() == today.getMonth())
                sum += d(r, "amount");
        }
        return Math.round(sum * 100) / 100.0;
    }

    private String store(Upload f) throws IOException {
        String ext = f.name.matches(".*\\.[A-Za-z0-9]{1,5}$") ? f.name.substring(f.name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String name = "f" + (++fileNo) + "_" + System.currentTimeMillis() + ext;
        Files.write(uploads.resolve(name), f.data);
        return "/uploads/" + name;
    }

    private static String orNull(String v) {
        return v.isEmpty() ? null : v;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static int num(String v) {
        try {
            return v == null ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double d(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }
}
