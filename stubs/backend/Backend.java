// Working replacement for the app's server (not the real one), for the tests and the start command.
// It serves every path the app calls on 127.0.0.1 with state kept in memory, seeded at start from
// stubs/backend/seed.json (read relative to the working directory, the project root). client() gives
// an OkHttpClient that sends api.app.example and api.launcher.example here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Each request goes through handle, which answers download/app.apk with a one-entry zip and
 * otherwise merges a JSON object body with the query parameters (a query value replaces a body key
 * of the same name), then runs route while holding the instance lock. Route tries open first, then
 * secured, where only a Bearer token whose session is unexpired and whose account still exists
 * gets through (else 401; unknown paths 404). Handlers reply through ok or fail, both HTTP 200
 * with the outcome in code, and a RuntimeException gives 500. The synchronized Java methods share
 * that lock, and port, client and stop need start first.
 */
public final class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String SEED = "stubs/backend/seed.json";
    private static final String BASE = "https://api.app.example/";
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    // ---- seed data (field names = seed.json keys) ----
    static class Category { int id; String name; }
    static class Drama {
        int id, status, favoriteNum, episodeCount, free, price;
        String title, coverPath, intro;
        boolean recommend;
        List<String> labels = new ArrayList<>();
        List<Integer> categories = new ArrayList<>(), ad = new ArrayList<>();
        transient List<Episode> list = new ArrayList<>();
    }
    static class Episode { int id, index, playMode, points; Drama drama; }
    static class Pack { int id, days, points; String title, name, price, originalPrice; }
    static class Banner { int position; String mediaPath, jumpUrl; }
    static class Notice { int id, contentType; String title, time, content; }
    static class Redeem { String code, type; int days, points; transient boolean used; }
    static class Version { String version, downloadUrl, updateContent; boolean forceUpdate; }
    static class Account {
        int userId, gender, points, vipDays;
        String nickname, avatar, mobile = "", email = "", wechat = "", invitationCode;
        boolean autoUnlockEpisode;
        transient Integer parentId;
        transient long vipUntil, inviteTime;
        transient LinkedHashMap<Integer, Long> favourites = new LinkedHashMap<>();
        transient LinkedHashMap<Integer, Watch> history = new LinkedHashMap<>();
        transient Set<Integer> unlocked = new HashSet<>();
        transient List<Map<String, Object>> pointsLog = new ArrayList<>();
    }
    static class Seed {
        List<Category> categories; List<Drama> dramas; List<Pack> vipPackages, pointsPackages;
        List<Banner> banners; List<Notice> notices; List<Redeem> redeemCodes; List<Account> accounts;
        Version version; boolean aliPayStatus, wechatPayStatus;
    }

    // ---- state ----
    static class Watch { int index; long playTime, at; }
    static class Session { int userId; long expires; Session(int u, long e) { userId = u; expires = e; } }
    static class Order { String orderNo, type; int userId; Pack pack; boolean paid; long created; }
    static class Reply { int status; Object body; Reply(int s, Object b) { status = s; body = b; } }
    interface Call { Reply run(Account me, JsonObject p); }

    private final Seed seed;
    private final Map<Integer, Drama> dramas = new LinkedHashMap<>();
    private final Map<Integer, Episode> episodes = new HashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(), lastCaptcha = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> scannedKeys = new HashMap<>();
    private final Map<String, Call> open = new HashMap<>(), secured = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10001, nextLogId = 1;
    private String lastOrderNo;
    private HttpServer server;

    private Backend(Seed seed) {
        this.seed = seed;
        for (Drama d : seed.dramas) {
            dramas.put(d.id, d);
            for (int n = 1; n <= d.episodeCount; n++) {
                Episode e = new Episode();
                e.id = d.id * 1000 + n;
                e.index = n;
                e.drama = d;
                e.playMode = n <= d.free ? 0 : d.ad.contains(n) ? 1 : 2;
                e.points = e.playMode == 0 ? 0 : d.price;
                d.list.add(e);
                episodes.put(e.id, e);
            }
        }
        for (Account a : seed.accounts) {
            if (a.vipDays > 0) a.vipUntil = now() + a.vipDays * DAY;
            accounts.put(a.userId, a);
            nextUserId = Math.max(nextUserId, a.userId + 1);
        }
        routes();
    }

    // ---- Java API ----
    public static Backend start() {
        try {
            Seed seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8), Seed.class);
            Backend b = new Backend(seed);
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            b.server.createContext("/", b::handle);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public OkHttpClient client() {
        int port = port();
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request r = chain.request();
            String host = r.url().host();
            if (host.equals("api.app.example") || host.equals("api.launcher.example")) {
                r = r.newBuilder().url(r.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build();
            }
            return chain.proceed(r);
        }).build();
    }

    public synchronized String captcha(String mobileOrEmail) { return lastCaptcha.get(mobileOrEmail); }

    public synchronized String login(String mobileOrEmail) { return GSON.toJson(signIn(accountFor(mobileOrEmail, "")).body); }

    public synchronized void setVersion(String version, boolean forceUpdate) {
        seed.version.version = version;
        seed.version.forceUpdate = forceUpdate;
    }

    public synchronized void setDownloadUrl(String downloadUrl) { seed.version.downloadUrl = downloadUrl; }

    public synchronized String lastOrderNo() { return lastOrderNo; }

    /** What the payment provider's notify does: marks the order paid and grants VIP days or points. */
    public synchronized void paid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.paid) return;
        o.paid = true;
        Account a = accounts.get(o.userId);
        if (a == null) return;
        if (o.type.equals("VIP")) addVip(a, o.pack.days);
        else addPoints(a, o.pack.points, "充值" + o.pack.name);
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.equals("download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = route(path, params(ex), ex.getRequestHeaders().getFirst("Authorization"));
            }
            send(ex, reply.status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(m("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, JsonObject p, String auth) {
        if (open.containsKey(path)) return open.get(path).run(null, p);
        if (!secured.containsKey(path)) return new Reply(404, m("code", 404, "msg", "not found"));
        Session s = auth != null && auth.startsWith("Bearer ") ? access.get(auth.substring(7).trim()) : null;
        Account me = s != null && s.expires > now() ? accounts.get(s.userId) : null;
        if (me == null) return new Reply(401, m("code", 401, "msg", "登录已过期，请重新登录"));
        return secured.get(path).run(me, p);
    }

    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) p = JsonParser.parseString(body).getAsJsonObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the paths ----
    private void routes() {
        open.put("server/auth/send/captcha", (me, p) -> sendCaptcha(address(p)));
        open.put("server/auth/login/account", (me, p) -> {
            String addr = address(p);
            if (!checkCaptcha(addr, s(p, "captcha"))) return fail(40001, "验证码错误");
            captchas.remove(addr);
            return signIn(accountFor(addr, s(p, "invitationCode")));
        });
        open.put("server/auth/login/social", (me, p) -> {
            Account a = byWechat(s(p, "code"));
            if (a == null) return new Reply(400, m("code", 50201, "msg", "该微信未注册，请先使用手机号或邮箱注册"));
            return signIn(a);
        });
        open.put("server/auth/token", (me, p) -> {
            Session s = refresh.get(s(p, "refreshToken"));
            if (s == null || s.expires <= now() || !accounts.containsKey(s.userId)) return fail(40101, "登录已过期，请重新登录");
            String token = token();
            access.put(token, new Session(s.userId, now() + 2 * HOUR));
            return ok(m("access_token", token, "accessTokenExpire", time(now() + 2 * HOUR)));
        });
        open.put("server/sys/version", (me, p) -> ok(seed.version));
        open.put("server/sys/config", (me, p) -> ok(m("aliPayStatus", seed.aliPayStatus, "wechatPayStatus", seed.wechatPayStatus)));
        open.put("server/pay/notify/provider", (me, p) -> {
            if (!orders.containsKey(s(p, "orderNo"))) return fail(40601, "订单不存在");
            paid(s(p, "orderNo"));
            return ok(true);
        });
        // The ad network's reward callback (server-side verification): customData {"episodeId":"<id>"}.
        open.put("server/ad/reward/notify", (me, p) -> {
            Account a = accounts.get(i(p, "userId", 0));
            int episodeId = p.has("customData") ? i(JsonParser.parseString(s(p, "customData")).getAsJsonObject(), "episodeId", 0) : i(p, "episodeId", 0);
            Episode e = episodes.get(episodeId);
            if (a == null || e == null || e.playMode != 1) return fail(40003, "参数错误");
            a.unlocked.add(e.id);
            return ok(true);
        });

        secured.put("server/auth/unsubscribe", (me, p) -> {
            accounts.remove(me.userId);
            access.values().removeIf(s -> s.userId == me.userId);
            refresh.values().removeIf(s -> s.userId == me.userId);
            return ok(null);
        });
        secured.put("server/auth/qrcode/scan", (me, p) -> {
            String key = s(p, "key");
            if (key.isEmpty()) return fail(40701, "二维码无效");
            if (scannedKeys.containsKey(key)) return fail(40702, "二维码已失效");
            scannedKeys.put(key, me.userId);
            return ok(null);
        });
        secured.put("server/user/info", (me, p) -> ok(userInfo(me)));
        secured.put("server/user/edit", (me, p) -> {
            if (!s(p, "avatar").isEmpty()) me.avatar = s(p, "avatar");
            if (!s(p, "nickname").isEmpty()) me.nickname = s(p, "nickname");
            me.gender = i(p, "gender", me.gender);
            if (p.has("autoUnlockEpisode")) me.autoUnlockEpisode = p.get("autoUnlockEpisode").getAsBoolean();
            return ok(userInfo(me));
        });
        secured.put("server/user/wallet", (me, p) -> ok(m("points", me.points, "redEnvelopeBalance", "0.00")));
        secured.put("server/user/points/history", (me, p) -> ok(m("list", page(reversed(me.pointsLog), p))));
        secured.put("server/user/order/history", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userId == me.userId && o.paid) list.add(m("orderNo", o.orderNo, "title", o.pack.name, "amount", o.pack.price, "time", time(o.created)));
            }
            return ok(m("list", page(reversed(list), p)));
        });
        secured.put("server/user/play/history", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Watch> w : me.history.entrySet()) {
                Drama d = dramas.get(w.getKey());
                list.add(m("playletId", d.id, "index", w.getValue().index, "title", d.title, "coverPath", d.coverPath,
                        "playTime", w.getValue().playTime, "lookTime", time(w.getValue().at), "favorite", me.favourites.containsKey(d.id)));
            }
            return ok(m("list", page(reversed(list), p)));
        });
        secured.put("server/user/notice", (me, p) -> {
            List<Notice> list = new ArrayList<>(seed.notices);
            list.sort((a, b) -> b.id - a.id);
            return ok(m("list", page(list, p)));
        });
        for (int pos = 1; pos <= 2; pos++) {
            final int position = pos;
            secured.put("server/user/banner/" + pos, (me, p) -> {
                for (Banner b : seed.banners) if (b.position == position) return ok(b);
                return ok(null);
            });
        }
        secured.put("server/user/code/use", (me, p) -> {
            Redeem r = null;
            for (Redeem x : seed.redeemCodes) if (x.code.equals(s(p, "memberCode").trim())) r = x;
            if (r == null) return fail(40301, "兑换码无效");
            if (r.used) return fail(40302, "兑换码已被使用");
            r.used = true;
            if (r.type.equals("VIP")) addVip(me, r.days);
            else addPoints(me, r.points, "兑换码兑换");
            return ok(userInfo(me));
        });
        secured.put("server/user/social/change", (me, p) -> {
            String code = s(p, "code");
            if (code.isEmpty()) return fail(40003, "微信授权失败");
            Account owner = byWechat(code);
            if (owner != null && owner != me) return fail(40801, "该微信已绑定其他账号");
            me.wechat = code;
            return ok(userInfo(me));
        });
        secured.put("server/user/mobile/send", (me, p) -> sendCaptcha(s(p, "mobile")));
        secured.put("server/user/email/send", (me, p) -> sendCaptcha(s(p, "email")));
        secured.put("server/user/mobile/bind", (me, p) -> bind(me, "mobile", "手机号", s(p, "newMobile"), s(p, "newCaptcha"), s(p, "oldMobile"), s(p, "oldCaptcha")));
        secured.put("server/user/email/bind", (me, p) -> bind(me, "email", "邮箱", s(p, "newEmail"), s(p, "newCaptcha"), s(p, "oldEmail"), s(p, "oldCaptcha")));

        secured.put("server/playlet/category", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Category c : seed.categories) list.add(m("id", c.id, "name", c.name));
            return ok(list);
        });
        secured.put("server/playlet/search", (me, p) -> {
            int all = seed.categories.get(0).id, cat = i(p, "categoryId", all);
            String q = s(p, "search").trim();
            List<Object> list = new ArrayList<>();
            for (Drama d : dramas.values()) {
                boolean inCat = cat == -2 ? d.recommend : cat == all || d.categories.contains(cat);
                if (inCat && d.title.contains(q)) list.add(item(d, me));
            }
            return ok(m("list", page(list, p)));
        });
        secured.put("server/playlet/hot", (me, p) -> {
            List<Drama> list = new ArrayList<>(dramas.values());
            list.sort((a, b) -> b.favoriteNum - a.favoriteNum);
            List<Object> hot = new ArrayList<>();
            for (Drama d : list.subList(0, Math.min(10, list.size()))) hot.add(item(d, me));
            return ok(hot);
        });
        secured.put("server/playlet/recommend/episode", (me, p) -> {
            Drama d = dramas.get(i(p, "playletId", 0));
            if (d == null) return fail(40401, "短剧不存在");
            Watch w = me.history.get(d.id);
            int last = w == null ? 1 : w.index;
            return ok(m("playletId", d.id, "lastPlayIndex", last, "lastPlayIndexTime", w == null ? 0L : w.playTime,
                    "episodes", episodeList(d, me), "url", playUrl(d.list.get(last - 1))));
        });
        secured.put("server/playlet/episode/list", (me, p) -> {
            Drama d = dramas.get(i(p, "playletId", 0));
            if (d == null) return fail(40401, "短剧不存在");
            Watch w = me.history.get(d.id);
            int last = w == null ? 1 : w.index;
            return ok(m("id", d.id, "title", d.title, "coverPath", d.coverPath, "intro", d.intro, "status", d.status,
                    "favorite", me.favourites.containsKey(d.id), "favoriteNum", d.favoriteNum, "lastPlayIndex", last,
                    "lastPlayIndexTime", w == null ? 0L : w.playTime, "lastEpisodeId", d.list.get(last - 1).id,
                    "episodes", episodeList(d, me)));
        });
        secured.put("server/playlet/episode/url", (me, p) -> {
            Episode e = episode(p);
            if (e == null) return fail(40401, "剧集不存在");
            if (locked(me, e)) return fail(40202, "该剧集未解锁");
            return ok(m("url", playUrl(e)));
        });
        secured.put("server/playlet/episode/buy", (me, p) -> {
            Episode e = episode(p);
            if (e == null) return fail(40401, "剧集不存在");
            if (!locked(me, e)) return fail(40203, "该剧集无需解锁");
            if (me.points < e.points) return fail(40201, "剧点不足");
            me.unlocked.add(e.id);
            addPoints(me, -e.points, "解锁《" + e.drama.title + "》第" + e.index + "集");
            return ok(m("points", me.points));
        });
        secured.put("server/playlet/favorite", (me, p) -> {
            Drama d = dramas.get(i(p, "playletId", 0));
            if (d == null) return fail(40401, "短剧不存在");
            boolean on = !me.favourites.containsKey(d.id);
            if (on) me.favourites.put(d.id, now());
            else me.favourites.remove(d.id);
            d.favoriteNum += on ? 1 : -1;
            return ok(on);
        });
        secured.put("server/playlet/favorite/list", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Integer id : me.favourites.keySet()) {
                Drama d = dramas.get(id);
                Watch w = me.history.get(id);
                list.add(m("id", d.id, "title", d.title, "coverPath", d.coverPath, "status", d.status, "lastPlayIndex", w == null ? 1 : w.index));
            }
            return ok(m("list", page(reversed(list), p)));
        });
        secured.put("server/playlet/favorite/delete", (me, p) -> {
            if (p.has("ids")) {
                for (JsonElement id : p.getAsJsonArray("ids")) {
                    if (me.favourites.remove(id.getAsInt()) != null) dramas.get(id.getAsInt()).favoriteNum--;
                }
            }
            return ok(null);
        });
        secured.put("server/playlet/history/add", (me, p) -> {
            Episode e = episode(p);
            if (e == null) return fail(40401, "剧集不存在");
            if (locked(me, e)) return fail(40202, "该剧集未解锁");
            boolean first = !me.history.containsKey(e.drama.id);
            Watch w = new Watch();
            w.index = e.index;
            w.playTime = Math.max(0, n(p, "playTime", 0));
            w.at = now();
            me.history.remove(e.drama.id);
            me.history.put(e.drama.id, w);
            boolean added = first && !me.favourites.containsKey(e.drama.id);
            if (added) {
                me.favourites.put(e.drama.id, now());
                e.drama.favoriteNum++;
            }
            return ok(added);
        });

        secured.put("server/recharge/member", (me, p) -> ok(seed.vipPackages));
        secured.put("server/recharge/points", (me, p) -> ok(seed.pointsPackages));
        secured.put("server/recharge/pay", (me, p) -> {
            String type = s(p, "rechargeType"), platform = s(p, "platformType");
            List<Pack> packs = type.equals("VIP") ? seed.vipPackages : type.equals("POINTS") ? seed.pointsPackages : Collections.<Pack>emptyList();
            Pack pack = null;
            for (Pack x : packs) if (x.id == i(p, "id", -1)) pack = x;
            if (pack == null) return fail(40602, "套餐不存在");
            if (!platform.equals("ALI") && !platform.equals("WECHAT")) return fail(40603, "不支持的支付方式");
            Order o = new Order();
            o.orderNo = "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now())) + (1000 + orders.size());
            o.type = type;
            o.userId = me.userId;
            o.pack = pack;
            o.created = now();
            orders.put(o.orderNo, o);
            lastOrderNo = o.orderNo;
            String params = platform.equals("ALI")
                    ? "app_id=YOUR_ALI_APP_ID&method=alipay.trade.app.pay&out_trade_no=" + o.orderNo + "&total_amount=" + pack.price
                      + "&subject=" + enc(pack.name) + "&sign=" + hex(32)
                    : GSON.toJson(m("appid", "YOUR_WECHAT_APP_ID", "partnerId", "1900000109", "prepayId", "wx" + o.orderNo,
                      "packageVal", "Sign=WXPay", "nonceStr", hex(16), "timestamp", String.valueOf(now() / 1000), "sign", hex(32)));
            return ok(m("orderNo", o.orderNo, "params", params));
        });
        secured.put("server/pay/notify/status", (me, p) -> {
            Order o = orders.get(s(p, "orderNo"));
            if (o == null || o.userId != me.userId) return fail(40601, "订单不存在");
            return ok(o.paid);
        });

        secured.put("server/invite/info", (me, p) -> ok(inviteInfo(me)));
        secured.put("server/invite/bind", (me, p) -> {
            Account parent = byInvitationCode(s(p, "invitationCode").trim());
            if (me.parentId != null && accounts.containsKey(me.parentId)) return fail(40502, "已绑定邀请码");
            if (parent == null) return fail(40501, "邀请码无效");
            if (parent == me) return fail(40503, "不能填写自己的邀请码");
            me.parentId = parent.userId;
            me.inviteTime = now();
            return ok(inviteInfo(me));
        });
        secured.put("server/invite/child/getList", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Account a : children(me)) list.add(m("userId", a.userId, "avatar", a.avatar, "nickname", a.nickname, "inviteTime", time(a.inviteTime)));
            return ok(m("list", page(reversed(list), p)));
        });
    }

    // ---- accounts, tokens, captchas ----
    private Reply sendCaptcha(String addr) {
        if (addr.isEmpty()) return fail(40002, "请输入手机号或邮箱");
        String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        captchas.put(addr, code);
        lastCaptcha.put(addr, code);
        System.out.println("captcha for " + addr + ": " + code);
        return ok(null);
    }

    private boolean checkCaptcha(String addr, String code) {
        return !addr.isEmpty() && !code.isEmpty() && code.equals(captchas.get(addr));
    }

    private Account accountFor(String addr, String invitationCode) {
        for (Account a : accounts.values()) if (addr.equals(a.mobile) || addr.equals(a.email)) return a;
        Account a = new Account();
        a.userId = nextUserId++;
        a.nickname = "剧友" + a.userId;
        a.avatar = BASE + "img/avatar.png";
        if (addr.contains("@")) a.email = addr;
        else a.mobile = addr;
        do a.invitationCode = code(6); while (byInvitationCode(a.invitationCode) != null);
        Account parent = byInvitationCode(invitationCode == null ? "" : invitationCode.trim());
        if (parent != null) {
            a.parentId = parent.userId;
            a.inviteTime = now();
        }
        accounts.put(a.userId, a);
        return a;
    }

    private Reply signIn(Account a) {
        String at = token(), rt = token();
        access.put(at, new Session(a.userId, now() + 2 * HOUR));
        refresh.put(rt, new Session(a.userId, now() + 30 * DAY));
        return ok(m("tokenInfo", m("access_token", at, "refresh_token", rt, "accessTokenExpire", time(now() + 2 * HOUR),
                "refreshTokenExpire", time(now() + 30 * DAY)), "userInfo", userInfo(a)));
    }

    private Map<String, Object> userInfo(Account a) {
        boolean vip = a.vipUntil > now();
        return m("userId", a.userId, "nickname", a.nickname, "avatar", a.avatar, "gender", a.gender, "points", a.points,
                "vipExpiredTime", vip ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(a.vipUntil)) : "",
                "vipTitle", vip ? "VIP会员" : "", "mobile", a.mobile, "email", a.email, "bindSocial", !a.wechat.isEmpty(),
                "autoUnlockEpisode", a.autoUnlockEpisode, "imUserId", String.valueOf(a.userId));
    }

    /** Binding a new address needs its captcha; changing one needs the old address's captcha first (step one), then both. */
    private Reply bind(Account me, String field, String label, String newAddr, String newCode, String oldAddr, String oldCode) {
        String current = field.equals("mobile") ? me.mobile : me.email;
        if (!current.isEmpty()) {
            if (!oldAddr.equals(current) || !checkCaptcha(oldAddr, oldCode)) return fail(40001, "原" + label + "验证码错误");
            if (newAddr.isEmpty()) return ok(null);
        } else if (newAddr.isEmpty()) {
            return fail(40003, "请输入" + label);
        }
        if (!checkCaptcha(newAddr, newCode)) return fail(40001, "验证码错误");
        for (Account a : accounts.values()) {
            if (a != me && newAddr.equals(field.equals("mobile") ? a.mobile : a.email)) return fail(40004, "该" + label + "已被其他账号绑定");
        }
        captchas.remove(newAddr);
        captchas.remove(oldAddr);
        if (field.equals("mobile")) me.mobile = newAddr;
        else me.email = newAddr;
        return ok(userInfo(me));
    }

    private Account byWechat(String code) {
        for (Account a : accounts.values()) if (!code.isEmpty() && code.equals(a.wechat)) return a;
        return null;
    }

    private Account byInvitationCode(String code) {
        for (Account a : accounts.values()) if (!code.isEmpty() && code.equalsIgnoreCase(a.invitationCode)) return a;
        return null;
    }

    private List<Account> children(Account parent) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) if (a.parentId != null && a.parentId == parent.userId) list.add(a);
        list.sort((x, y) -> Long.compare(x.inviteTime, y.inviteTime));
        return list;
    }

    private Map<String, Object> inviteInfo(Account me) {
        int second = 0;
        for (Account c : children(me)) second += children(c).size();
        Account parent = me.parentId == null ? null : accounts.get(me.parentId);
        String share = BASE + "share?code=" + me.invitationCode;
        return m("userInvitationCode", me.invitationCode, "qrCode", share, "playletShareUrl", share,
                "firstNum", children(me).size(), "secondNum", second, "parentInvitationCode", parent == null ? "" : parent.invitationCode);
    }

    private void addVip(Account a, int days) {
        a.vipUntil = Math.max(a.vipUntil, now()) + days * DAY;
    }

    private void addPoints(Account a, int points, String title) {
        a.points += points;
        a.pointsLog.add(m("id", nextLogId++, "title", title, "time", time(now()), "points", points));
    }

    // ---- dramas ----
    private boolean locked(Account me, Episode e) {
        return e.playMode > 0 && !me.unlocked.contains(e.id) && me.vipUntil <= now();
    }

    private Episode episode(JsonObject p) {
        Episode e = episodes.get(i(p, "episodeId", 0));
        return e != null && e.drama.id == i(p, "playletId", 0) ? e : null;
    }

    private List<Object> episodeList(Drama d, Account me) {
        List<Object> list = new ArrayList<>();
        for (Episode e : d.list) {
            list.add(m("id", e.id, "index", e.index, "coverPath", d.coverPath, "lock", locked(me, e), "playMode", e.playMode, "points", e.points));
        }
        return list;
    }

    private Map<String, Object> item(Drama d, Account me) {
        return m("id", d.id, "title", d.title, "coverPath", d.coverPath, "intro", d.intro, "labels", d.labels,
                "favoriteNum", d.favoriteNum, "favorite", me.favourites.containsKey(d.id), "status", d.status, "randId", d.id);
    }

    /** The url field's inner JSON, in the keys of a video service's play-info answer. */
    private static String playUrl(Episode e) {
        String url = BASE + "video/" + e.drama.id + "/" + e.index + ".m3u8";
        return GSON.toJson(m("RequestId", UUID.randomUUID().toString().toUpperCase(Locale.US),
                "PlayInfoList", m("PlayInfo", Collections.singletonList(m("PlayURL", url)))));
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.renvalor.jyyl\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- small helpers ----
    private static Reply ok(Object data) { return new Reply(200, m("code", 0, "msg", "success", "data", data)); }

    private static Reply fail(int code, String msg) { return new Reply(200, m("code", code, "msg", msg)); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static String s(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject p, String key, int def) { return (int) n(p, key, def); }

    private static long n(JsonObject p, String key, long def) {
        try {
            return (long) Double.parseDouble(s(p, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String address(JsonObject p) { return !s(p, "mobile").isEmpty() ? s(p, "mobile") : s(p, "email"); }

    private static <T> List<T> page(List<T> all, JsonObject p) {
        int limit = Math.max(1, i(p, "limit", 20)), from = (Math.max(1, i(p, "page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static long now() { return System.currentTimeMillis(); }

    private static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)); }

    private String token() { return hex(32); }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private String code(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
