/*
 * Only the WeChat calls here imitate a public service, and unlike WeChat they accept any non-empty
 * code, ignore the app id and secret, and check nothing that was issued earlier.
 */
package com.jb.zcamera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (store, downloads, VIP, recovery codes, lucky wheel, community),
 * which cannot be had, and WeChat's sign-in code exchange for the WeChat stand-in. A small HTTP
 * server on this machine that answers exactly the requests of
 * the app's client (filterstore.utils.HttpUtil and its neighbours) from data it keeps in memory
 * and in a data folder. It finds no VIP unless {@link #recordVip} is called (tests only).
 *
 * <p>Start: {@code java -cp target/classes com.jb.zcamera.server.AppServer [port] [data folder]}.
 */
public class AppServer {

    private final HttpServer http;
    private final File dataDir;
    private final Random random = new Random();
    /** The prize type the next spin gives; 0 for a random one. */
    private volatile int nextPrize;
    private final StoreData store;
    private final Community community;

    /** VIP accounts and their type. */
    private final Map<String, Integer> vips = new ConcurrentHashMap<>();
    /** Activation codes and the VIP account that owns each. */
    private final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /** Purchase receipts sent by the app, and lucky-wheel prizes given, as account + " " + value. */
    private final List<String> purchases = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<String> prizes = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Recovery codes mailed, by address. */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The app's own release, the latest while the data folder has no latest-version.txt. */
    private final String latestVersion = "1.0";
    private final String latestUrl = "market://details?id=com.seals.camera360.selfie.beauty";
    /** Crash reports received, each as its fields. */
    private final List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AppServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        store = new StoreData(dataDir);
        community = new Community(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on this machine's loopback address; port 0 picks a free one. */
    public static AppServer start(int port, File dataDir) throws IOException {
        AppServer server = new AppServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address the app's setting points at. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Records a VIP of the type on the account (a test's own call) and returns its activation code. */
    public String recordVip(String account, int type) {
        vips.put(account, type);
        String code = String.format("%08d", random.nextInt(100000000));
        activationCodes.put(code, account);
        return code;
    }

    /** The recovery code last mailed to the address, or null. */
    /** Makes the next spins give this prize type (1 filter, 2 card, 3 VIP, 4 ad); 0 random again. */
    public void setNextPrize(int type) {
        nextPrize = type;
    }

    public String getSentCode(String email) {
        return sentCodes.get(email);
    }

    /** The crash reports received so far. */
    public List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object reply = route(exchange.getRequestURI().getPath(), params, body);
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) reply);
            } else {
                send(exchange, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, byte[] body) throws IOException {
        if (path.startsWith("/download/") && path.endsWith(".zip")) {
            StoreData.Item item = store.byPackage(path.substring(10, path.length() - 4));
            return item == null ? null : java.nio.file.Files.readAllBytes(store.packageFile(item).toPath());
        }
        if (path.startsWith("/community/")) {
            return community.route(path, p, body, getUrl());
        }
        if (path.startsWith("/uploads/")) {
            return community.upload(path.substring(9));
        }
        if (path.startsWith("/files/")) {
            return path.endsWith(".png") ? StoreData.PLACEHOLDER_PNG : null;
        }
        switch (path) {
            case "/store/modules":
                return modules(intParam(p, "moduleid", 0), intParam(p, "page", 1));
            case "/store/detail": {
                StoreData.Item item = store.byMapId(intParam(p, "mapid", 0));
                return item == null ? Json.map("result", 0) : Json.map("result", 1, "content", store.toJson(item, getUrl()));
            }
            case "/store/item": {
                StoreData.Item item = store.byMapId(intParam(p, "mapid", 0));
                return item == null ? Json.map("result", 0) : Json.map("result", 1, "item", store.toJson(item, getUrl()));
            }
            case "/store/extra": {
                List<Object> modules = new ArrayList<>();
                for (int id : new int[]{101, 102, 103, 104}) {
                    modules.add(Json.map("moduleid", id));
                }
                return Json.map("result", 1, "groups", Arrays.asList(Json.map("items", modules)));
            }
            case "/store/extra/items": {
                String kind = EXTRA_KINDS.get(intParam(p, "moduleid", 0));
                if (kind == null) {
                    return Json.map("result", 0);
                }
                List<StoreData.Item> all = store.ofKind(kind);
                int page = Math.max(1, intParam(p, "page", 1));
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * StoreData.PAGE_SIZE; i < all.size() && i < page * StoreData.PAGE_SIZE; i++) {
                    list.add(store.toJson(all.get(i), getUrl()));
                }
                return Json.map("result", 1, "currentpage", page,
                        "totalpage", Math.max(1, (all.size() + StoreData.PAGE_SIZE - 1) / StoreData.PAGE_SIZE), "items", list);
            }
            case "/store/front":
                return Json.map("result", 1, "categories", Arrays.asList(store.category(100, 1, getUrl())));
            case "/store/category": {
                List<Object> categories = store.categoryPage(intParam(p, "id", 0), Math.max(1, intParam(p, "page", 1)), getUrl());
                return categories == null ? Json.map("result", 0) : Json.map("result", 1, "categories", categories);
            }
            case "/store/recommend": {
                List<Object> list = new ArrayList<>();
                for (StoreData.Item item : store.ofKind("sticker")) {
                    list.add(store.toJson(item, getUrl()));
                }
                return Json.map("result", 1, "items", list);
            }
            case "/store/purchase":
                purchases.add(p.get("account") + " " + p.get("receipt"));
                return Json.map("result", 1);
            case "/store/statistics":
                prizes.add(p.get("account") + " " + p.get("packagename"));
                return Json.map("result", 1);
            case "/store/images": {
                StoreData.Item item = store.byMapId(intParam(p, "mapid", 0));
                if (item == null) {
                    return Json.map("result", 0);
                }
                String[] images = ((String) store.toJson(item, getUrl()).get("image")).split("##");
                return Json.map("result", 1, "images", java.util.Arrays.asList(images));
            }
            case "/sticker/photo": {
                List<Object> list = new ArrayList<>();
                for (StoreData.Item item : store.ofKind("sticker")) {
                    if (item.paid) {
                        continue; // the editor's card downloads what it is offered: free packs only
                    }
                    Map<String, Object> json = store.toJson(item, getUrl());
                    list.add(Json.map("id", String.valueOf(item.mapId), "name", item.name,
                            "packagename", item.packageName, "entrance", item.packageName,
                            "icon", json.get("icon"), "preview", json.get("preview"),
                            "downloadurl", json.get("downloadurl"), "version", 1));
                }
                return list;
            }
            case "/vip/check":
                return vipCheck(p.get("accounts"));
            case "/vip/type":
                return vipCheck(p.get("accounts"));
            case "/vip/recover":
                return vipRecover(p.get("code"), p.get("account"));
            case "/verify/code":
                return verifyCode(p.get("email"));
            case "/gift/spin":
                return spin();
            case "/update/check": {
                // A release is published in the data folder's latest-version.txt: its version name on
                // the first line, its address on the second.
                File file = new File(dataDir, "latest-version.txt");
                String[] latest = file.isFile() ? new String(java.nio.file.Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8).trim().split("\\s*\n\\s*") : new String[0];
                return Json.map("result", 1, "version", latest.length > 0 ? latest[0] : latestVersion,
                        "url", latest.length > 1 ? latest[1] : latestUrl, "description", "");
            }
            // WeChat's exchange takes a code that works only once, checks appid and secret, and
            // also answers with expires_in, refresh_token and scope; here the same code always
            // yields the same token and openid, so code "abc" gives token "wx-token-abc" and
            // openid "wx-abc".
            case "/sns/oauth2/access_token": {
                // WeChat's sign-in code exchange, for the local WeChat stand-in: its code names the account.
                String code = p.get("code");
                return code == null || code.isEmpty() ? Json.map("errcode", 40029)
                        : Json.map("access_token", "wx-token-" + code, "openid", "wx-" + code);
            }
            // WeChat checks the token it issued and answers with more fields, such as sex, country
            // and unionid; here any token starting with "wx-token-" passes, the openid is echoed
            // from the request unchecked, and the nickname is the token's tail, so "wx-token-abc"
            // gives "WeChat abc".
            case "/sns/userinfo": {
                String token = p.get("access_token");
                return token == null || !token.startsWith("wx-token-") ? Json.map("errcode", 40014)
                        : Json.map("openid", p.get("openid"), "nickname", "WeChat " + token.substring(9), "headimgurl", "");
            }
            case "/report/crash":
                reports.add(new HashMap<>(p));
                return Json.map("result", 1);
            default:
                return null;
        }
    }

    /** The modules of the store's extra pages (listed by /store/extra) and the kind of items each holds. */
    private static final Map<Integer, String> EXTRA_KINDS = new HashMap<>();

    static {
        EXTRA_KINDS.put(101, "filter");
        EXTRA_KINDS.put(102, "sticker");
        EXTRA_KINDS.put(103, "theme");
        EXTRA_KINDS.put(104, "pip");
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * A filter store module: the root lists its tabs (new, hot) with the first tab's page; a tab
     * or the PiP module lists one page of its items.
     */
    private Object modules(int moduleId, int page) {
        List<Object> modules = new ArrayList<>();
        if (moduleId == StoreData.MODULE_FILTERS) {
            modules.add(Json.map("moduleid", moduleId, "currentpage", 1, "totalpage", 1, "children",
                    Arrays.asList(Json.map("moduleid", StoreData.MODULE_NEW), Json.map("moduleid", StoreData.MODULE_HOT)),
                    "entries", new ArrayList<>()));
            modules.add(modulePage(StoreData.MODULE_NEW, page));
        } else if (moduleId == StoreData.MODULE_NEW || moduleId == StoreData.MODULE_HOT || moduleId == StoreData.MODULE_PIP) {
            modules.add(modulePage(moduleId, page));
        } else {
            return Json.map("result", 0);
        }
        return Json.map("result", 1, "modules", modules);
    }

    private Map<String, Object> modulePage(int moduleId, int page) {
        List<StoreData.Item> all = new ArrayList<>();
        for (StoreData.Item item : store.ofKind(moduleId == StoreData.MODULE_PIP ? "pip" : "filter")) {
            if (moduleId != StoreData.MODULE_HOT || item.hot) {
                all.add(item);
            }
        }
        int totalPage = Math.max(1, (all.size() + StoreData.PAGE_SIZE - 1) / StoreData.PAGE_SIZE);
        List<Object> entries = new ArrayList<>();
        for (int i = (page - 1) * StoreData.PAGE_SIZE; i >= 0 && i < all.size() && i < page * StoreData.PAGE_SIZE; i++) {
            entries.add(store.toJson(all.get(i), getUrl()));
        }
        return Json.map("moduleid", moduleId, "requestmoduleid", moduleId, "currentpage", page,
                "totalpage", totalPage, "entries", entries);
    }

    private Object vipCheck(String accounts) {
        if (accounts != null) {
            for (String account : accounts.split(",")) {
                Integer type = vips.get(account);
                if (type != null) {
                    return Json.map("vip", 1, "type", type, "account", account);
                }
            }
        }
        return Json.map("vip", 0, "type", 0);
    }

    private Object vipRecover(String code, String account) {
        String owner = code == null ? null : activationCodes.get(code);
        if (owner == null || account == null || account.isEmpty()) {
            return Json.map("result", 0);
        }
        vips.put(account, vips.get(owner));
        return Json.map("result", 1);
    }

    private Object verifyCode(String email) {
        if (email == null || !email.contains("@")) {
            return Json.map("result", 0);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(email, code);
        return Json.map("result", 1, "code", code);
    }

    /**
     * A spin: a filter (1, with up to three filters to choose from), a card number (2), a free
     * item (3) or the ad slice (4); the wheel may spin again in 60 minutes.
     */
    private Object spin() {
        int type = nextPrize > 0 ? nextPrize : 1 + random.nextInt(4);
        List<Object> filters = new ArrayList<>();
        if (type == 1) {
            List<StoreData.Item> all = store.ofKind("filter");
            for (int i = 0; i < 3; i++) {
                Map<String, Object> json = store.toJson(all.get(random.nextInt(all.size())), getUrl());
                json.put("image", ((String) json.get("image")).split("##")[1]);
                filters.add(json);
            }
        }
        return Json.map("prizetype", type, "lottryinterval", 60, "filter", filters,
                "prizenumber", type == 2 ? String.format("%012d", (long) random.nextInt(1000000000)) : "");
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        AppServer server = start(port, dir);
        System.out.println("App server stand-in on " + server.getUrl() + ", data in " + dir.getAbsolutePath());
    }
}
