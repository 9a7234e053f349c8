package com.jb.zcamera.filterstore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jb.zcamera.community.bean.AuthorInfo;
import com.jb.zcamera.community.bean.CollectionInfo;
import com.jb.zcamera.community.bean.CommunityMessage;
import com.jb.zcamera.community.bean.CommunityTopicList;
import com.jb.zcamera.community.bean.CountItem;
import com.jb.zcamera.community.bean.HotFeedResponse;
import com.jb.zcamera.community.bean.HotPost;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.bean.Topic;
import com.jb.zcamera.community.bean.TopicDetailResult;
import com.jb.zcamera.community.bean.TopicInfo;
import com.jb.zcamera.community.bean.UserProfile;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterEntry;
import com.jb.zcamera.filterstore.FilterList;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.mainbanner.MainBanner;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.jb.zcamera.vip.VipStatus;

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

    /** The server confirmed a VIP for the account: the user is a VIP from now on. */
    private static void recordVip(JSONObject json, String field) {
        if (json != null && json.optInt(field, 0) == 1) {
            VipStatus.setVip(true);
            ChargeLockerManager.getInstance().onVipPurchased();
        }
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
                recordVip(json, "vip");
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
                recordVip(json, "vip");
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
                recordVip(json, "result");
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

    // ---- Community. Replies: what 1 on success (-1 otherwise), arg1 the caller's request code
    // (the server's error code when it sends one), obj the result.

    /** The signed-in community account (its id is the "token" the screens pass), or "". */
    private static String currentAccount() {
        String id = ConfigPrefs.getString("community_account_id");
        return id == null ? "" : id;
    }

    /** Posts a community request off the main thread and replies with the converted result. */
    private interface Converter {
        Object convert(JSONObject json) throws Exception;
    }

    private static void community(final Handler handler, final int code, final Converter converter,
            final String path, final String... nameValues) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post(path, nameValues));
                Message msg = handler == null ? new Message() : handler.obtainMessage();
                msg.arg1 = code;
                msg.what = -1;
                if (json != null && json.optInt("result", 0) == 1) {
                    try {
                        msg.obj = converter == null ? null : converter.convert(json);
                        msg.what = 1;
                        msg.arg2 = json.optInt("status", 0);
                    } catch (Exception e) {
                        DebugLog.error(TAG, "bad community reply: " + e);
                    }
                } else if (json != null && json.has("error")) {
                    msg.arg1 = json.optInt("error");
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private static UserProfile toUser(JSONObject json) {
        UserProfile user = new UserProfile();
        user.setAccountId(json.optString("accountId"));
        user.setDisplayName(json.optString("name"));
        user.setImageUrl(json.optString("imageUrl"));
        user.setSex(json.optInt("sex"));
        user.setEmail(json.optString("email"));
        user.setThirdPartyId(json.optString("thirdPartyId"));
        user.setLoginType(json.optInt("loginType"));
        return user;
    }

    private static void fillTopic(Topic topic, JSONObject json) {
        topic.setId(json.optInt("id"));
        topic.setTitle(json.optString("title"));
        topic.setDescription(json.optString("description"));
        topic.setStartTime(json.optString("startTime"));
        topic.setEndTime(json.optString("endTime"));
        topic.setAuthor(json.optString("author"));
        topic.setPrize(json.optString("prize"));
        topic.setBannerUrl(json.optString("bannerUrl"));
        topic.setCoverUrl(json.optString("coverUrl"));
        JSONObject banner = json.optJSONObject("banner");
        if (banner != null) {
            MainBanner topicBanner = new MainBanner();
            topicBanner.setActionId(banner.optInt("actionId"));
            topicBanner.setActionParam(banner.optString("actionParam"));
            topicBanner.setActionType(banner.optInt("actionType"));
            topic.setBanner(topicBanner);
        }
    }

    private static Post toPost(JSONObject json) {
        Post post = new Post();
        post.setId(json.optLong("id"));
        post.setUserId(json.optLong("userId"));
        post.setUserName(json.optString("userName"));
        post.setAvatarUrl(json.optString("avatarUrl"));
        post.setDescription(json.optString("description"));
        post.setTopicId(json.optInt("topicId"));
        post.setTopicName(json.optString("topicName"));
        post.setType(json.optInt("type"));
        post.setImageUrl(json.optString("url"));
        post.setThumbnailUrl(json.optString("url"));
        post.setCreateTime(json.optLong("createTime"));
        post.setLikeCount(json.optInt("likeCount"));
        post.setUnlikeCount(json.optInt("unlikeCount"));
        post.setLikeStatKey(json.optInt("likeStatKey"));
        post.setUnlikeStatKey(json.optInt("unlikeStatKey"));
        post.setExtraStatKey(json.optInt("extraStatKey"));
        // 1001 when the signed-in user liked the post, 1002 when they unliked it
        post.setLikeState(json.optInt("likeState", 1000));
        post.setImageWidth(json.optInt("imageWidth"));
        post.setImageHeight(json.optInt("imageHeight"));
        // A video post's video; its address is also its id, under which its download is kept.
        String video = json.optString("videoUrl");
        if (video.length() > 0) {
            post.setVideoUrl(video);
            post.setVideoId(video);
        }
        return post;
    }

    private static ArrayList<Post> toPosts(JSONArray array) {
        ArrayList<Post> posts = new ArrayList<Post>();
        for (int i = 0; array != null && i < array.length(); i++) {
            posts.add(toPost(array.optJSONObject(i)));
        }
        return posts;
    }

    private static CommunityTopicList toTopicList(JSONObject json) {
        CommunityTopicList list = new CommunityTopicList();
        list.setPage(json.optInt("page"));
        list.setTotalPages(json.optInt("totalPages"));
        ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
        JSONArray array = json.optJSONArray("topics");
        for (int i = 0; array != null && i < array.length(); i++) {
            TopicInfo topic = new TopicInfo();
            fillTopic(topic, array.optJSONObject(i));
            topics.add(topic);
        }
        list.setTopics(topics);
        return list;
    }

    private static TopicDetailResult toTopicDetail(JSONObject json) {
        TopicDetailResult result = new TopicDetailResult();
        Topic topic = new Topic();
        fillTopic(topic, json.optJSONObject("topic"));
        result.setTopic(topic);
        result.setCurrentPage(json.optInt("page"));
        result.setTotalPages(json.optInt("totalPages"));
        result.setList(toPosts(json.optJSONArray("posts")));
        return result;
    }

    /** Signs in to the community with a profile from a sign-in service; obj the server's profile. */
    public static void loginCommunity(final UserProfile profile, Handler handler, int code) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                UserProfile user = toUser(json.optJSONObject("user"));
                user.setLoginType(profile.getLoginType());
                user.setImageLocal(profile.getImageLocal());
                LoginStateManager.getInstance().saveAccount(user);
                return user;
            }
        }, "/community/login", "thirdPartyId", profile.getThirdPartyId(), "name", profile.getDisplayName(),
                "imageUrl", profile.getImageUrl(), "email", profile.getEmail(), "sex", String.valueOf(profile.getSex()),
                "loginType", String.valueOf(profile.getLoginType()));
    }

    /** Ties a community account to the address its VIP was bought with. */
    public static void bindCommunityAccount(String accountId, String vipEmail) {
        community(null, 0, null, "/community/bind", "accountId", accountId, "vipEmail", vipEmail);
    }

    /** Saves the signed-in user's profile (name, sex), here too once the server has it. */
    public static void submitCommunityRequest(Handler handler, int code, UserProfile profile, int type) {
        community(handler, code, saveUser(null), "/community/profile", "accountId", currentAccount(),
                "name", profile.getDisplayName(), "sex", String.valueOf(profile.getSex()), "type", String.valueOf(type));
    }

    /**
     * Makes an uploaded picture (its key) the signed-in user's avatar; once the server has it, the
     * local file it was made from ({@code path}) is the avatar shown here.
     */
    public static void uploadAvatar(Handler handler, int code, String key, String path) {
        community(handler, code, saveUser(path), "/community/avatar", "accountId", currentAccount(), "key", key);
    }

    /** Saves the signed-in account the server returned, with a new local avatar file or the kept one. */
    private static Converter saveUser(final String imageLocal) {
        return new Converter() {
            @Override
            public Object convert(JSONObject json) {
                UserProfile user = toUser(json.optJSONObject("user"));
                user.setImageLocal(imageLocal != null ? imageLocal : ConfigPrefs.getString("community_image_local"));
                LoginStateManager.getInstance().saveAccount(user);
                return user;
            }
        };
    }

    /** A page of all topics; obj a CommunityTopicList. */
    public static void requestAllTopics(Handler handler, int code, int page) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return toTopicList(json);
            }
        }, "/community/topics", "page", String.valueOf(page));
    }

    /** A page of the most liked posts; obj a HotFeedResponse. */
    public static void requestHotList(Handler handler, String token, int code, int page) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                HotFeedResponse response = new HotFeedResponse();
                response.setPage(json.optInt("page"));
                response.setTotalPages(json.optInt("totalPages"));
                ArrayList<HotPost> hots = new ArrayList<HotPost>();
                for (Post post : toPosts(json.optJSONArray("posts"))) {
                    HotPost hot = new HotPost();
                    hot.setId(post.getId());
                    hot.setMessageId(String.valueOf(post.getId()));
                    hot.setAuthorId(post.getUserId());
                    hot.setAuthorName(post.getUserName());
                    UserProfile author = new UserProfile();
                    author.setAccountId(String.valueOf(post.getUserId()));
                    author.setDisplayName(post.getUserName());
                    author.setImageUrl(post.getAvatarUrl());
                    hot.setUser(author);
                    hot.setUserAvatar(post.getAvatarUrl());
                    hot.setContent(post.getDescription());
                    hot.setImageUrl(post.getUrl());
                    hot.setCreateTime(post.getCreateTime());
                    hot.setLikeCount(post.getLikeCount());
                    hot.setUnlikeCount(post.getUnlikeCount());
                    hot.setLikeStatKey(post.getLikeStatKey());
                    hot.setUnlikeStatKey(post.getUnlikeStatKey());
                    hot.setLikeState(post.getLikeState());
                    hot.setType(post.getType());
                    hots.add(hot);
                }
                response.setHotPosts(hots);
                return response;
            }
        }, "/community/hot", "token", token, "page", String.valueOf(page));
    }

    /**
     * A page of an account's posts; obj a CollectionInfo, with the counts of its posts (1001) and
     * of the topics it posted in (1002).
     */
    public static void requestCollection(Handler handler, String owner, String token, int code, int page) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                CollectionInfo info = new CollectionInfo();
                info.setPage(json.optInt("page"));
                info.setTotalPages(json.optInt("totalPages"));
                info.setPosts(toPosts(json.optJSONArray("posts")));
                ArrayList<CountItem> counts = new ArrayList<CountItem>();
                JSONArray array = json.optJSONArray("counts");
                for (int i = 0; array != null && i < array.length(); i++) {
                    CountItem count = new CountItem();
                    count.setId(array.optJSONObject(i).optLong("id"));
                    count.setCount(array.optJSONObject(i).optInt("value"));
                    counts.add(count);
                }
                info.setCountItems(counts);
                return info;
            }
        }, "/community/posts", "owner", owner, "token", token, "page", String.valueOf(page));
    }

    /** A page of the topics an account has posted in; obj a CommunityTopicList. */
    public static void requestFollowingTopics(Handler handler, String user, int code, int page) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return toTopicList(json);
            }
        }, "/community/following", "owner", user, "page", String.valueOf(page));
    }

    /** A page of the likes others gave the account's posts, each with its liker; what 1 and obj an AuthorInfo. */
    public static void requestLikeMessages(Handler handler, String userId, int page) {
        community(handler, 0, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                AuthorInfo author = new AuthorInfo();
                JSONObject user = json.optJSONObject("user");
                author.setId(user.optLong("accountId"));
                author.setName(user.optString("name"));
                author.setCurrentPage(json.optInt("page"));
                author.setPageCount(json.optInt("totalPages"));
                ArrayList<CommunityMessage> messages = new ArrayList<CommunityMessage>();
                JSONArray likes = json.optJSONArray("posts");
                for (int i = 0; likes != null && i < likes.length(); i++) {
                    Post post = toPost(likes.optJSONObject(i));
                    CommunityMessage message = new CommunityMessage();
                    message.setMessageId(post.getId());
                    message.setUser(toUser(likes.optJSONObject(i).optJSONObject("liker")));
                    message.setContent(post.getDescription());
                    message.setImageUrl(post.getUrl());
                    message.setCreateTime(likes.optJSONObject(i).optLong("likeTime"));
                    message.setLiked(true);
                    message.setType(post.getType());
                    messages.add(message);
                }
                author.setMessages(messages);
                return author;
            }
        }, "/community/likes", "owner", userId, "page", String.valueOf(page));
    }

    /** A topic with its most liked posts; obj a TopicDetailResult. */
    public static void requestWinnerList(int topicId, Handler handler, int code) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return toTopicDetail(json);
            }
        }, "/community/winners", "topicId", String.valueOf(topicId), "token", currentAccount());
    }

    /** A topic with a page of its posts, newest first; obj a TopicDetailResult. */
    public static void requestTopicDetail(int topicId, Handler handler, int code, int page) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return toTopicDetail(json);
            }
        }, "/community/topic", "topicId", String.valueOf(topicId), "page", String.valueOf(page), "token", currentAccount());
    }

    /**
     * Publishes an uploaded picture, GIF or video (its address) in a topic as the signed-in user;
     * obj the post's address. An account barred from posting gets arg1 10009.
     */
    public static void uploadInvolveImage(Handler handler, int topicId, int mediaType, String url, String videoKey) {
        community(handler, 0, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return json.optString("url");
            }
        }, "/community/publish", "accountId", currentAccount(), "topicId", String.valueOf(topicId),
                "type", String.valueOf(mediaType), "url", url, "videoKey", videoKey);
    }

    /** Deletes the user's own post; obj the post. */
    public static void deleteInvolve(final Post post, String token, String postId, Handler handler, int code) {
        community(handler, code, new Converter() {
            @Override
            public Object convert(JSONObject json) {
                return post;
            }
        }, "/community/delete", "token", token, "postId", postId);
    }

    /** Reports a post; arg2 1 when reported, 0 when this user had reported it already. */
    public static void reportInvolve(String token, long userId, String postId, int reason, Handler handler, int code) {
        community(handler, code, null, "/community/report", "token", token,
                "userId", String.valueOf(userId), "postId", postId, "reason", String.valueOf(reason));
    }

    /** Sends the signed-in user's like changes "{key:flag,...}" (keys are the posts' statistic keys). */
    public static void likeInvolve(String sid) {
        community(null, 0, null, "/community/like", "sid", sid, "token", currentAccount());
    }

    /**
     * Asks whether the account may publish and change its avatar, and keeps the answer in the
     * flags community_forbidden_public and community_forbidden_avatar.
     */
    public static void reportForbiddenAccount(final String accountId) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = toJson(post("/community/forbidden", "accountId", accountId));
                if (json != null && json.optInt("result", 0) == 1) {
                    ConfigPrefs.putBoolean("community_forbidden_public", json.optInt("public") == 1);
                    ConfigPrefs.putBoolean("community_forbidden_avatar", json.optInt("avatar") == 1);
                }
            }
        });
    }

    /**
     * Uploads a picture or video file (what AvatarUploader sends); returns {url, key, name} of the
     * stored file, or null on failure. Blocks.
     */
    public static String[] uploadFile(int type, String path) {
        java.io.File file = new java.io.File(path);
        try {
            byte[] data = readAll(new java.io.FileInputStream(file));
            byte[] reply = send(StoreUrlUtil.getUrl("/community/upload?" + encode("type", String.valueOf(type),
                    "name", file.getName())), "application/octet-stream", data);
            JSONObject json = reply == null ? null : toJson(new String(reply, java.nio.charset.StandardCharsets.UTF_8));
            if (json == null || json.optInt("result", 0) != 1) {
                return null;
            }
            return new String[]{json.optString("url"), json.optString("key"), json.optString("name")};
        } catch (IOException e) {
            DebugLog.error(TAG, "upload failed: " + e);
            return null;
        }
    }
}
