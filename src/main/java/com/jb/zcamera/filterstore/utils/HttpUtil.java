package com.jb.zcamera.filterstore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterEntry;
import com.jb.zcamera.filterstore.FilterList;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.store.util.StoreUrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's requests to its server. Each request runs off the main thread; the reply is sent to
 * the caller's Handler as a Message whose what is the caller's code and whose arg1 is 1 on
 * success (-1 when the server cannot be reached or refuses).
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    private static final int TIMEOUT = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "zcamera-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Runs a request off the main thread. */
    public static void execute(Runnable request) {
        EXECUTOR.execute(request);
    }

    /** Form-encodes name/value pairs: "a", "1", "b", "x y" gives "a=1&b=x+y". */
    public static String encode(String... nameValues) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * POSTs form fields to a path of the server and returns the reply's body, or null when the
     * server cannot be reached or answers with an error status.
     */
    public static String post(String path, String... nameValues) {
        byte[] body = send(StoreUrlUtil.getUrl(path), "application/x-www-form-urlencoded",
                encode(nameValues).getBytes());
        return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** POSTs a body to a full address; null on failure. */
    public static byte[] send(String url, String contentType, byte[] data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            DebugLog.error(TAG, "request failed: " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** GETs a full address; null on failure. */
    public static byte[] get(String url) {
        return send(url, null, null);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Parses a reply into JSON; null for no reply or one that is not a JSON object. */
    public static JSONObject toJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            DebugLog.error(TAG, "bad reply: " + e);
            return null;
        }
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /** Sends what with arg1 1 when the reply's int field is 1, and -1 otherwise. */
    private static void reply(Handler handler, int what, JSONObject json, String field, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = json != null && json.optInt(field, 0) == 1 ? 1 : -1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Asks the server to mail a recovery code for the private box to the address and returns the
     * code it sent, or null when none was sent. Blocks: callers run it off the main thread.
     */
    public static String getVerifyCode(Context context, String email, String type) {
        JSONObject json = toJson(post("/verify/code", "email", email, "type", type));
        if (json == null || json.optInt("result", 0) != 1) {
            return null;
        }
        String code = json.optString("code", null);
        return code == null || code.length() == 0 ? null : code;
    }

    /** Whether one of the accounts is a VIP: arg1 1 yes, -1 no or no answer. */
    public static void checkUserVip(Context context, final String[] accounts, final Handler handler, final int what) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/vip/check", "accounts", join(accounts)));
                reply(handler, what, json, "vip", json == null ? null : json.optString("account", null));
            }
        });
    }

    /** Whether one of the accounts has paid for a VIP; obj holds the VIP type (0 for none). */
    public static void checkVipType(Context context, final String[] accounts, final Handler handler, final int what) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/vip/type", "accounts", join(accounts)));
                reply(handler, what, json, "vip", json == null ? 0 : json.optInt("type", 0));
            }
        });
    }

    /** Recovers a VIP on the account with an activation code: arg1 1 when the server accepts it. */
    public static void recoverVipByGmail(Context context, final String code, final String account,
            final Handler handler, final int what) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/vip/recover", "code", code, "account", account));
                reply(handler, what, json, "result", null);
            }
        });
    }

    /**
     * One page of a store module: what with arg1 1 and obj the ArrayList of FilterList (for the
     * root module, the root with its sub-modules and its first sub-module's page), arg2 the
     * caller's tab; arg1 -1 on failure.
     */
    public static void requestModuleList(Context context, final Handler handler, final int moduleId,
            final int page, final int what, final int tab) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/store/modules", "moduleid", String.valueOf(moduleId),
                        "page", String.valueOf(page)));
                JSONArray modules = json == null ? null : json.optJSONArray("modules");
                Message msg = handler.obtainMessage(what);
                msg.arg2 = tab;
                msg.arg1 = -1;
                if (modules != null) {
                    ArrayList<FilterList> lists = new ArrayList<FilterList>();
                    for (int i = 0; i < modules.length(); i++) {
                        lists.add(FilterList.fromJson(modules.optJSONObject(i)));
                    }
                    msg.arg1 = 1;
                    msg.obj = lists;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /** Marks the entries whose package is already installed on this device as downloaded. */
    public static void processEntries(ArrayList<FilterEntry> entries) {
        if (entries == null) {
            return;
        }
        for (FilterEntry entry : entries) {
            ContentInfo info = entry.getContentInfo();
            java.io.File file = DownloadManager.getPackageFile(info.getPackageName());
            if (file.isFile()) {
                info.setInstalled(true);
                info.setProgress(100);
                info.setUrl(file.getAbsolutePath());
            }
        }
    }

    /** A filter's or PiP template's details by map id: arg1 1 and obj the ContentInfo, or -1. */
    public static void requestLocalFilterDetail(Context context, final Handler handler, final int mapId,
            final boolean isPip) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/store/detail", "mapid", String.valueOf(mapId),
                        "pip", isPip ? "1" : "0"));
                JSONObject content = json == null ? null : json.optJSONObject("content");
                Message msg = handler.obtainMessage();
                msg.arg1 = content != null ? 1 : -1;
                msg.obj = content != null ? ContentInfo.fromJson(content) : null;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * A filter's preview images by map id: arg1 1 and obj a String[] of one image, or of two
     * ("background", "image"; the second may be a GIF); -1 on failure.
     */
    public static void requestLocalFilterByMapId(Context context, final Handler handler, final int mapId) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/store/images", "mapid", String.valueOf(mapId)));
                JSONArray images = json == null ? null : json.optJSONArray("images");
                Message msg = handler.obtainMessage();
                msg.arg1 = images != null && images.length() > 0 ? 1 : -1;
                if (msg.arg1 == 1) {
                    String[] urls = new String[images.length()];
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = images.optString(i);
                    }
                    msg.obj = urls;
                }
                handler.sendMessage(msg);
            }
        });
    }
}
