/*
 * Stands in for the app's three servers on one loopback port (com.sun.net.httpserver):
 * Constant.host (users, SMS codes, WeChat binding, app version and its download, legacy uploads),
 * Constant.host_vtour (works with their image, voice and page, the page's visitors by level, follows,
 * copies, share traces, roles) and Constant.host_Fairy (cities). The paths and the envelope follow
 * shared/API.md. Everything is kept in memory from what the app sends; templates, cities, hot cities,
 * roles and the newest app version come from the data file stubserver/data.json.
 * A work's page is GET page?id={id}; opened with a visitor identity (unionid, nickname, headimgurl)
 * and the sharer's u1 it records a visit.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer implements HttpHandler {

    private static final Object RAW = new Object();

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private long lastId = 10000;
    private int itemCount;

    private final Map<String, String> codes = new HashMap<>(); // mobile -> SMS code
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>(); // mobile -> Custom
    private final Map<String, Map<String, Object>> works = new LinkedHashMap<>(); // id -> work
    private final List<Map<String, Object>> traces = new ArrayList<>();
    private final Map<String, Map<String, Map<String, Object>>> visits = new HashMap<>(); // work -> customer id -> visit
    private final Map<String, String> customerIds = new HashMap<>(); // visitor unionId -> customer id
    private final Set<String> follows = new LinkedHashSet<>(); // customId/vtourId/customerId
    private final Map<String, byte[]> files = new HashMap<>(); // stored name -> bytes
    private final Map<String, Map<String, Object>> uploads = new LinkedHashMap<>(); // legacy id -> upload

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AppServer() throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("/stubserver/data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static AppServer start() {
        try {
            return new AppServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what reached the server (for tests) ----

    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized Map<String, Object> user(String mobile) {
        return users.containsKey(mobile) ? new LinkedHashMap<>(users.get(mobile)) : null;
    }

    /** A work as stored: id, image, audio, copiedFrom, createdTime, pageViews, saved and the saved fields. */
    public synchronized Map<String, Object> work(String id) {
        return works.containsKey(id) ? new LinkedHashMap<>(works.get(id)) : null;
    }

    /** Share traces of a work: vtourId, u1, url. */
    public synchronized List<Map<String, Object>> traces(String vtourId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : traces) {
            if (vtourId.equals(t.get("vtourId"))) {
                list.add(new LinkedHashMap<>(t));
            }
        }
        return list;
    }

    /** The customer id the server gave a page visitor, by the visitor's unionId. */
    public synchronized String customerId(String unionId) {
        return customerIds.get(unionId);
    }

    public synchronized boolean isFollowing(String customId, String vtourId, String customerId) {
        return follows.contains(customId + "/" + vtourId + "/" + customerId);
    }

    /** Legacy uploads saved for or by a user (id, gardenId, gardenName, userName, url, audio, uploadtime, userId, fromUserId). */
    public synchronized List<Map<String, Object>> uploads(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : uploads.values()) {
            if (userId.equals(u.get("userId")) || userId.equals(u.get("fromUserId"))) {
                list.add(new LinkedHashMap<>(u));
            }
        }
        return list;
    }

    /** The bytes of a stored image or audio by its url. */
    public synchronized byte[] file(String url) {
        return files.get(decode(url.substring(url.lastIndexOf('/') + 1)));
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String message = "成功";
        Object result;
        itemCount = 0;
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = decode(p[i]);
            }
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            result = "POST".equals(ex.getRequestMethod()) ? post(ex, p, q, body) : get(ex, p, q);
        } catch (Failure f) {
            code = f.code;
            message = f.getMessage();
            result = null;
        } catch (RuntimeException e) {
            code = 500;
            message = "服务器错误：" + e;
            result = null;
        }
        if (result == RAW) {
            return;
        }
        Map<String, Object> envelope = map("head", map("code", code, "message", message, "itemCount", itemCount), "body", map("data", result));
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private Object get(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        // users (host)
        if (is(p, "custom", "sendSMSValidCode") || is(p, "custom", "customThirdParty", "sendSMSValidCode")) {
            String mobile = need(q.get("mobile"), "手机号不能为空");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            // No text message is sent here: the code is only kept in codes and printed to standard
            // output, and tests read it back through smsCode.
            System.out.println("[SMS " + mobile + "] 您的验证码是" + code);
            return true;
        }
        if (is(p, "custom", "info")) {
            Map<String, Object> user = users.get(q.get("mobile"));
            if (user == null) {
                throw new Failure(404, "用户不存在");
            }
            return user;
        }
        if (is(p, "custom", "customThirdParty", "login")) {
            Map<String, Object> user = userByUnion(q.get("unionId"));
            if (user == null) {
                throw new Failure(0, "该微信尚未绑定手机号");
            }
            return user;
        }
        if (is(p, "HelpAnswer", "krpano", "selAppVersion")) {
            JsonObject v = data.getAsJsonObject("appVersion");
            if (!v.get("appPlat").getAsString().equals(q.get("appPlat")) || !v.get("appType").getAsString().equals(q.get("appType"))
                    || !newer(v.get("version").getAsString(), q.get("version"))) {
                return null;
            }
            return map("downloadUrl", baseUrl() + "download/" + apkName(), "doMust", v.get("doMust").getAsInt(), "notes", v.get("notes").getAsString());
        }
        if (is(p, "download", apkName())) {
            // a small archive naming the version it stands for
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("version.txt"));
            JsonObject v = data.getAsJsonObject("appVersion");
            zip.write((v.get("version").getAsString() + "\n" + v.get("notes").getAsString()).getBytes(StandardCharsets.UTF_8));
            zip.close();
            send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
            return RAW;
        }
        if (is(p, "garden", "custom", "lstPanorama")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> u : uploads(q.get("userId"))) {
                list.add(0, legacyPanorama(u));
            }
            return page(list, q.get("PageIndex"), q.get("PageSize"));
        }
        // works (host_vtour)
        if (is(p, "id")) {
            String id = nextId();
            works.put(id, map("id", id, "saved", false));
            return id;
        }
        if (is(p, "page")) {
            return page(ex, q);
        }
        if (is(p, "files", "*")) {
            byte[] bytes = files.get(p[1]);
            if (bytes == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                String type = URLConnection.guessContentTypeFromName(p[1]);
                send(ex, 200, type != null ? type : "application/octet-stream", bytes);
            }
            return RAW;
        }
        if (is(p, "member", "*", "*", "*", "my_stages")) {
            return page(worksOf(p[1]), p[2], p[3]);
        }
        if (is(p, "member", "*", "*", "hot_stages")) {
            List<Object> list = worksOf(null);
            // most viewed first, newest first among equals
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return (Integer) ((Map<?, ?>) b).get("pageViewCount") - (Integer) ((Map<?, ?>) a).get("pageViewCount");
                }
            });
            return page(list, p[1], p[2]);
        }
        if (is(p, "member", "*", "my_role")) {
            return Collections.singletonMap("code", role(userById(p[1])).get("code").getAsString());
        }
        if (is(p, "author", "*", "journal")) {
            return page(worksOf(p[1]), "0", String.valueOf(works.size()));
        }
        if (is(p, "author", "*", "stages") || is(p, "author", "*", "stages", "search", "*")) {
            userById(p[1]);
            String key = p.length == 5 ? p[4] : "";
            JsonArray list = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("templates")) {
                JsonObject o = t.getAsJsonObject();
                if ((o.get("name").getAsString() + " " + o.get("gardenName").getAsString() + " " + o.get("cityName").getAsString()).contains(key)) {
                    list.add(o);
                }
            }
            itemCount = list.size();
            return list.size() > 0 ? list : null; // no match: no data (the app shows "no results")
        }
        if (is(p, "perm", "*", "res", "*", "vtour", "*", "*", "copy_vtour")) {
            perm(p[1], p[3]);
            Map<String, Object> copy = work(p[5], false);
            Map<String, Object> old = work(p[6], true);
            copy.put("image", old.get("image"));
            copy.put("copiedFrom", p[6]);
            JsonObject template = template(old.get("stage_id"));
            return template != null ? template : map("ID", toInt(old.get("stage_id")), "name", old.get("stage_name"),
                    "stageTitle", old.get("vtour_title"), "weixinTitle", old.get("weixin_title"), "weixinNotes", old.get("weixin_notes"));
        }
        if (is(p, "perm", "*", "res", "*", "members", "vtour", "*", "*", "*")) {
            perm(p[1], p[3]);
            work(p[6], true);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> v : visitsOf(p[6]).values()) {
                list.add(customer(p[1], p[6], v));
            }
            return page(list, p[7], p[8]);
        }
        if (is(p, "perm", "*", "res", "*", "members", "vtour", "*", "detail")) {
            perm(p[1], p[3]);
            work(p[6], true);
            Map<String, Object> levels = new LinkedHashMap<>();
            for (int i = 0; i <= 3; i++) {
                levels.put("level" + i, new ArrayList<>());
            }
            for (Map<String, Object> v : visitsOf(p[6]).values()) {
                ((List<Object>) levels.get("level" + v.get("level"))).add(customer(p[1], p[6], v));
                itemCount++;
            }
            return levels;
        }
        if (is(p, "perm", "*", "res", "*", "member", "*", "vtour", "*")) {
            perm(p[1], p[3]);
            work(p[7], true);
            return customer(p[1], p[7], visit(p[7], p[5]));
        }
        if (is(p, "perm", "*", "res", "*", "member", "*", "*", "*", "focus_list")) {
            perm(p[1], p[3]);
            List<Object> list = new ArrayList<>();
            for (String f : follows) {
                String[] k = f.split("/");
                if (k[0].equals(p[5])) {
                    list.add(0, customer(k[0], k[1], visit(k[1], k[2])));
                }
            }
            return page(list, p[6], p[7]);
        }
        // cities (host_Fairy)
        if (is(p, "city", "groupingSort")) {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonElement c : data.getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject().deepCopy();
                String letter = city.remove("letter").getAsString();
                if (!groups.containsKey(letter)) {
                    groups.put(letter, new JsonArray());
                }
                groups.get(letter).add(city);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                list.add(map("groupName", g.getKey(), "citys", g.getValue()));
            }
            itemCount = list.size();
            return list;
        }
        if (is(p, "city", "hotCity")) {
            int num = q.containsKey("num") ? Integer.parseInt(q.get("num")) : Integer.MAX_VALUE;
            List<Object> list = new ArrayList<>();
            for (JsonElement id : data.getAsJsonArray("hotCities")) {
                for (JsonElement c : data.getAsJsonArray("cities")) {
                    if (list.size() < num && c.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                        list.add(map("id", id.getAsInt(), "name", c.getAsJsonObject().get("name").getAsString()));
                    }
                }
            }
            itemCount = list.size();
            return list;
        }
        throw new Failure(404, "接口不存在");
    }

    private Object post(HttpExchange ex, String[] p, Map<String, String> q, byte[] body) throws IOException {
        // users (host)
        if (is(p, "custom", "login") || is(p, "custom", "customThirdParty", "binding")) {
            JsonObject b = json(body);
            String mobile = need(str(b, "mobile"), "手机号不能为空");
            if (str(b, "validCode") == null || !str(b, "validCode").equals(codes.get(mobile))) {
                throw new Failure(400, "验证码错误");
            }
            codes.remove(mobile);
            return p.length == 2 ? userOrNew(mobile) : bind(userOrNew(mobile), b);
        }
        if (is(p, "custom", "wx", "balance", "customThirdParty", "binding")) {
            JsonObject b = json(body);
            Map<String, Object> user = users.get(str(b, "mobile"));
            if (user == null) {
                throw new Failure(404, "用户不存在");
            }
            return bind(user, b);
        }
        if (is(p, "garden", "custom", "uploadPanoramaImage")) {
            Map<String, Object> m = map("id", Long.parseLong(nextId()), "gardenId", toInt(q.get("gardenId")),
                    "url", storePart(ex, body, "image"), "uploadtime", now());
            Map<String, Object> u = new LinkedHashMap<>(m);
            u.put("gardenName", q.get("gardenName"));
            u.put("userName", q.get("userName"));
            uploads.put(String.valueOf(u.get("id")), u);
            return m;
        }
        if (is(p, "garden", "custom", "uploadPanoramaVoice")) {
            Map<String, Object> u = legacy(q.get("panoramaId"));
            u.put("audio", storePart(ex, body, "audio"));
            return u.get("audio");
        }
        if (is(p, "garden", "custom", "UploadPanorama")) {
            JsonObject b = json(body);
            Map<String, Object> u = legacy(str(b, "panoramaId"));
            u.put("userId", need(str(b, "userId"), "缺少用户"));
            u.put("fromUserId", str(b, "fromUserId"));
            u.put("saved", true);
            return true;
        }
        // works (host_vtour)
        if (is(p, "vtour", "*", "image") || is(p, "vtour", "*", "audio")) {
            Map<String, Object> w = work(p[1], false);
            w.put(p[2], storePart(ex, body, p[2]));
            return w.get(p[2]);
        }
        if (is(p, "vtour", "*")) {
            Map<String, Object> w = work(p[1], false);
            for (Map.Entry<String, JsonElement> e : json(body).entrySet()) {
                w.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().isJsonNull() ? null : e.getValue().toString());
            }
            if (!Boolean.TRUE.equals(w.get("saved"))) {
                w.put("createdTime", now());
                w.put("pageViews", 0);
            }
            w.put("saved", true);
            return pageUrl(p[1]);
        }
        if (is(p, "vtour", "*", "trace")) {
            work(p[1], true);
            JsonObject b = json(body);
            traces.add(map("vtourId", p[1], "u1", str(b, "u1"), "url", str(b, "url")));
            return str(b, "url") + (str(b, "u1") != null ? str(b, "u1") : "");
        }
        if (is(p, "member", "*", "*", "*", "focus") || is(p, "member", "*", "*", "*", "cancel_focus")) {
            userById(p[2]);
            work(p[1], true);
            visit(p[1], p[3]);
            String key = p[2] + "/" + p[1] + "/" + p[3];
            if (p[4].equals("focus")) {
                follows.add(key);
                return "关注成功";
            }
            follows.remove(key);
            return "取消关注成功";
        }
        throw new Failure(404, "接口不存在");
    }

    // ---- the work's page ----

    private Object page(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("id");
        Map<String, Object> w = work(id, true);
        w.put("pageViews", (Integer) w.get("pageViews") + 1);
        String unionId = q.get("unionid");
        if (unionId != null && !unionId.isEmpty()) {
            Map<String, Map<String, Object>> vs = visitsOf(id);
            if (!customerIds.containsKey(unionId)) {
                customerIds.put(unionId, nextId());
            }
            String customerId = customerIds.get(unionId);
            Map<String, Object> v = vs.get(customerId);
            if (v == null) {
                // one level below the sharer; the author's (or the work owner's) own link gives level 0
                String u1 = q.get("u1");
                Map<String, Object> sharer = u1 == null ? null : vs.get(customerIds.get(u1));
                Map<String, Object> author = findUser((String) w.get("author_id"));
                boolean own = u1 == null || u1.isEmpty() || u1.equals(w.get("weixin_uid")) || (author != null && u1.equals(author.get("unionId")));
                v = map("customUid", customerId, "unionId", unionId, "sharer", u1,
                        "level", own || sharer == null ? 0 : Math.min(3, (Integer) sharer.get("level") + 1));
                vs.put(customerId, v);
            }
            if (q.get("nickname") != null) {
                v.put("nickName", q.get("nickname"));
            }
            if (q.get("headimgurl") != null) {
                v.put("avatarUrl", q.get("headimgurl"));
            }
            v.put("lastLoginTime", now());
        }
        String title = esc(w.get("vtour_title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if (w.get("image") != null) {
            html.append("<img src=\"").append(w.get("image")).append("\" width=\"100%\">");
        }
        if (w.get("audio") != null) {
            html.append("<audio src=\"").append(w.get("audio")).append("\" controls autoplay></audio>");
        }
        html.append("<p>").append(esc(w.get("stage_name"))).append("</p><p>").append(esc(w.get("weixin_notes"))).append("</p>");
        if (unionId != null && !unionId.isEmpty()) {
            html.append("<a href=\"").append(pageUrl(id)).append("&amp;u1=").append(URLEncoder.encode(unionId, "UTF-8"))
                    .append("\">").append(esc(w.get("weixin_title"))).append("</a>");
        }
        send(ex, 200, "text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        return RAW;
    }

    // ---- answers built from the stored state ----

    /** Saved works of an author, or all published ones, newest first. */
    private List<Object> worksOf(String authorId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> w : works.values()) {
            if (Boolean.TRUE.equals(w.get("saved")) && (authorId == null ? "true".equals(w.get("published")) : authorId.equals(w.get("author_id")))) {
                list.add(0, panorama(w));
            }
        }
        return list;
    }

    private Map<String, Object> panorama(Map<String, Object> w) {
        String id = (String) w.get("id");
        Map<String, Object> owner = userByUnion((String) w.get("weixin_uid"));
        int shares = 0;
        for (Map<String, Object> t : traces) {
            shares += id.equals(t.get("vtourId")) ? 1 : 0;
        }
        return map("isRegister", owner != null, "panoramaId", Long.parseLong(id), "panoramaUrl", pageUrl(id),
                "customUid", owner != null ? Long.parseLong((String) owner.get("customId")) : 0L, "nickName", w.get("weixin_name"),
                "avatarUrl", owner != null ? owner.get("customAvatar") : w.get("weixin_avatar"), "shareCount", shares,
                "userViewCount", visitsOf(id).size(), "pageViewCount", w.get("pageViews"), "createdTime", w.get("createdTime"),
                "templateId", toInt(w.get("stage_id")), "templateName", w.get("stage_name"), "title", w.get("weixin_title"),
                "pageTitle", w.get("vtour_title"), "describes", w.get("weixin_notes"),
                "panoramaOriginalUrl", w.get("image"), "panoramaThumbUrl", w.get("image"));
    }

    private Map<String, Object> legacyPanorama(Map<String, Object> u) {
        Map<String, Object> user = findUser((String) u.get("userId"));
        return map("isRegister", user != null, "panoramaId", u.get("id"), "panoramaUrl", u.get("url"),
                "customUid", user != null ? Long.parseLong((String) user.get("customId")) : 0L,
                "nickName", user != null ? user.get("customNickName") : u.get("userName"),
                "avatarUrl", user != null ? user.get("customAvatar") : null, "createdTime", u.get("uploadtime"),
                "templateId", u.get("gardenId"), "templateName", u.get("gardenName"), "title", u.get("gardenName"),
                "pageTitle", u.get("gardenName"), "describes", "", "panoramaOriginalUrl", u.get("url"), "panoramaThumbUrl", u.get("url"));
    }

    private Map<String, Object> customer(String customId, String vtourId, Map<String, Object> v) {
        Map<String, Object> user = userByUnion((String) v.get("unionId"));
        boolean shared = false;
        for (Map<String, Object> t : traces) {
            shared |= vtourId.equals(t.get("vtourId")) && v.get("unionId").equals(t.get("u1"));
        }
        for (Map<String, Object> o : visitsOf(vtourId).values()) {
            shared |= v.get("unionId").equals(o.get("sharer"));
        }
        return map("customUid", v.get("customUid"), "vtourId", vtourId,
                "avatarUrl", v.get("avatarUrl") != null || user == null ? v.get("avatarUrl") : user.get("customAvatar"),
                "nickName", v.get("nickName") != null || user == null ? v.get("nickName") : user.get("customNickName"),
                "isRegister", user != null, "lastLoginTime", v.get("lastLoginTime"), "isShare", shared,
                "mobile", user != null ? user.get("customMobile") : "", "templateName", works.get(vtourId).get("stage_name"),
                "isFocused", follows.contains(customId + "/" + vtourId + "/" + v.get("customUid")));
    }

    private Map<String, Object> userOrNew(String mobile) {
        if (!users.containsKey(mobile)) {
            users.put(mobile, map("customId", nextId(), "customCode", "C" + lastId, "customMobile", mobile,
                    "customNickName", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile));
        }
        Map<String, Object> user = users.get(mobile);
        user.put("customRole", role(user).get("code").getAsString());
        return user;
    }

    private Map<String, Object> bind(Map<String, Object> user, JsonObject b) {
        String unionId = need(str(b, "unionId"), "缺少微信信息");
        Map<String, Object> other = userByUnion(unionId);
        if (other != null && other != user) {
            throw new Failure(400, "该微信已绑定其他手机号");
        }
        user.put("unionId", unionId);
        user.put("openId", str(b, "openId"));
        user.put("customTypeId", toInt(str(b, "typeId")));
        user.put("customAvatar", str(b, "avatarUrl"));
        user.put("customNickName", str(b, "nickName"));
        user.put("customSex", toInt(str(b, "iSex")));
        return user;
    }

    private Map<String, Object> userById(String customId) {
        Map<String, Object> user = findUser(customId);
        if (user == null) {
            throw new Failure(404, "用户不存在");
        }
        return user;
    }

    private Map<String, Object> findUser(String customId) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("customId").equals(customId)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userByUnion(String unionId) {
        for (Map<String, Object> user : users.values()) {
            if (unionId != null && unionId.equals(user.get("unionId"))) {
                return user;
            }
        }
        return null;
    }

    /** The role listing the user's mobile, else the first (ordinary) role. */
    private JsonObject role(Map<String, Object> user) {
        JsonArray roles = data.getAsJsonArray("roles");
        for (JsonElement r : roles) {
            JsonArray mobiles = r.getAsJsonObject().getAsJsonArray("mobiles");
            for (int i = 0; mobiles != null && i < mobiles.size(); i++) {
                if (mobiles.get(i).getAsString().equals(user.get("customMobile"))) {
                    return r.getAsJsonObject();
                }
            }
        }
        return roles.get(0).getAsJsonObject();
    }

    private void perm(String customId, String resource) {
        for (JsonElement r : role(userById(customId)).getAsJsonArray("resources")) {
            if (r.getAsString().equals(resource)) {
                return;
            }
        }
        throw new Failure(403, "没有权限");
    }

    private JsonObject template(Object id) {
        for (JsonElement t : data.getAsJsonArray("templates")) {
            if (t.getAsJsonObject().get("ID").getAsInt() == toInt(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private Map<String, Object> work(String id, boolean saved) {
        Map<String, Object> w = works.get(id);
        if (w == null || (saved && !Boolean.TRUE.equals(w.get("saved")))) {
            throw new Failure(404, "作品不存在");
        }
        return w;
    }

    private Map<String, Object> legacy(String id) {
        Map<String, Object> u = uploads.get(id);
        if (u == null) {
            throw new Failure(404, "全景图不存在");
        }
        return u;
    }

    private Map<String, Map<String, Object>> visitsOf(String vtourId) {
        if (!visits.containsKey(vtourId)) {
            visits.put(vtourId, new LinkedHashMap<>());
        }
        return visits.get(vtourId);
    }

    private Map<String, Object> visit(String vtourId, String customerId) {
        Map<String, Object> v = visitsOf(vtourId).get(customerId);
        if (v == null) {
            throw new Failure(404, "客户不存在");
        }
        return v;
    }

    private List<Object> page(List<Object> all, String index, String size) {
        itemCount = all.size();
        int s = Integer.parseInt(size);
        int from = Math.min(all.size(), Integer.parseInt(index) * s);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + s)));
    }

    private String pageUrl(String id) {
        return baseUrl() + "page?id=" + id;
    }

    private String apkName() {
        return "android_live-" + data.getAsJsonObject("appVersion").get("version").getAsString() + ".apk";
    }

    /** Stores the multipart file part of that name and answers its url. */
    private String storePart(HttpExchange ex, byte[] body, String name) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new Failure(400, "缺少文件");
        }
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(all, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher n = namePattern.matcher(head);
            Matcher f = filePattern.matcher(head);
            if (n.find() && n.group(1).equals(name)) {
                String fileName = nextId() + "-" + (f.find() ? f.group(1).replaceAll("[/\\\\]", "_") : name);
                files.put(fileName, Arrays.copyOfRange(all, headEnd + 4, next));
                try {
                    return baseUrl() + "files/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            at = next;
        }
        throw new Failure(400, "缺少文件 " + name);
    }

    // ---- small helpers ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static boolean is(String[] p, String... pattern) {
        if (p.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(p[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean newer(String server, String app) {
        String[] s = server.split("\\.");
        String[] a = (app == null ? "0" : app).split("\\.");
        for (int i = 0; i < Math.max(s.length, a.length); i++) {
            int d = (i < s.length ? toInt(s[i]) : 0) - (i < a.length ? toInt(a[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int toInt(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String need(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new Failure(400, message);
        }
        return value;
    }

    private static JsonObject json(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "请求格式错误");
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String esc(Object text) {
        return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
