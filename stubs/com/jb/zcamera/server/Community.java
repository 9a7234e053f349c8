package com.jb.zcamera.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the app's server: the community (accounts, topics, posts with their
 * uploaded files, likes with who gave them, reports) kept in memory, uploads in the data folder.
 * Every list is built from what was stored: published posts, likes and profile changes come back in
 * later answers, posts with the like state of the account asking ("token").
 */
final class Community {

    static final int PAGE_SIZE = 10;

    /** Reports after which an account may no longer publish or change its avatar. */
    static final int REPORTS_TO_FORBID = 3;

    /** Error sent when a barred account publishes. */
    static final int ERROR_FORBIDDEN = 10009;

    static final class Account {
        long id;
        String thirdPartyId;
        String name;
        String imageUrl;
        String email;
        String vipEmail;
        int sex;
        int loginType;
    }

    static final class PostRecord {
        long id;
        long userId;
        int topicId;
        int type;
        String url;
        /** A video post's video (its url is the video's still), or null. */
        String videoUrl;
        long createTime;
        final Set<String> reporters = new HashSet<>();
    }

    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> topics = new ArrayList<>();
    private final List<PostRecord> posts = Collections.synchronizedList(new ArrayList<>());
    /** Like, unlike and extra statistic keys to the accounts that set them, with the time. */
    private final Map<Integer, Map<Long, Long>> votes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final File uploadDir;

    Community(File dataDir) {
        uploadDir = new File(dataDir, "uploads");
        uploadDir.mkdirs();
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        String[][] list = {{"Sunsets", "Your best sunset"}, {"Pets", "Pets with filters"}, {"Winter", "Snow and frost"}};
        for (int i = 0; i < list.length; i++) {
            boolean ended = i == list.length - 1;
            topics.add(Json.map("id", i + 1, "title", list[i][0], "description", list[i][1],
                    "startTime", String.valueOf(now - (ended ? 60 : 7) * day),
                    "endTime", String.valueOf(now + (ended ? -30 : 30) * day), "author", "Camera",
                    "prize", "A year of VIP", "bannerUrl", "", "coverUrl", ""));
            if (i == 1) {
                // joining this topic opens the editor's filters (function 10) on the photo
                topics.get(i).put("banner", Json.map("actionId", 10, "actionParam", "", "actionType", 1));
            }
        }
    }

    private Account account(String id) {
        try {
            return id == null ? null : accounts.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> user(Account a) {
        return Json.map("accountId", String.valueOf(a.id), "name", a.name, "imageUrl", a.imageUrl,
                "sex", a.sex, "email", a.email, "thirdPartyId", a.thirdPartyId, "loginType", a.loginType);
    }

    private Map<String, Object> topic(int id) {
        for (Map<String, Object> t : topics) {
            if ((Integer) t.get("id") == id) {
                return t;
            }
        }
        return null;
    }

    private boolean forbidden(long accountId) {
        int reports = 0;
        synchronized (posts) {
            for (PostRecord p : posts) {
                if (p.userId == accountId) {
                    reports += p.reporters.size();
                }
            }
        }
        return reports >= REPORTS_TO_FORBID;
    }

    private Map<String, Object> post(PostRecord p, long viewer) {
        Account a = accounts.get(p.userId);
        Map<String, Object> t = topic(p.topicId);
        return Json.map("id", p.id, "userId", p.userId, "userName", a == null ? "" : a.name,
                "avatarUrl", a == null ? "" : a.imageUrl, "description", "", "topicId", p.topicId,
                "topicName", t == null ? "" : t.get("title"), "type", p.type, "url", p.url,
                "createTime", p.createTime, "likeCount", voters(likeKey(p)).size(),
                "unlikeCount", voters(likeKey(p) + 1).size(), "likeStatKey", likeKey(p),
                "likeState", voters(likeKey(p)).containsKey(viewer) ? 1001 : voters(likeKey(p) + 1).containsKey(viewer) ? 1002 : 1000,
                "unlikeStatKey", likeKey(p) + 1, "extraStatKey", likeKey(p) + 2,
                "videoUrl", p.videoUrl == null ? "" : p.videoUrl);
    }

    private static int likeKey(PostRecord p) {
        return (int) (p.id * 10 + 1);
    }

    private Map<Long, Long> voters(int key) {
        return votes.getOrDefault(key, Collections.emptyMap());
    }

    /** Posts matching the filter, newest first. */
    private List<PostRecord> select(java.util.function.Predicate<PostRecord> filter) {
        List<PostRecord> list = new ArrayList<>();
        synchronized (posts) {
            for (PostRecord p : posts) {
                if (filter.test(p)) {
                    list.add(0, p);
                }
            }
        }
        return list;
    }

    private static <T> Map<String, Object> page(List<T> all, int page, String key, java.util.function.Function<T, Object> map) {
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Object> items = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < all.size() && i < page * PAGE_SIZE; i++) {
            items.add(map.apply(all.get(i)));
        }
        return Json.map("result", 1, "page", page, "totalPages", total, key, items);
    }

    Object route(String path, Map<String, String> p, byte[] body, String base) throws IOException {
        long viewer = parse(p.get("token"));
        switch (path) {
            case "/community/login": {
                Account found = null;
                for (Account a : accounts.values()) {
                    // each sign-in service has its own accounts: the id and the login type name one
                    if (a.thirdPartyId != null && a.thirdPartyId.equals(p.get("thirdPartyId"))
                            && a.loginType == parse(p.get("loginType"))) {
                        found = a;
                    }
                }
                if (found == null) {
                    found = new Account();
                    found.id = ids.incrementAndGet();
                    found.thirdPartyId = p.get("thirdPartyId");
                    found.name = p.get("name");
                    found.imageUrl = p.get("imageUrl");
                    found.email = p.get("email");
                    found.sex = parse(p.get("sex"));
                    found.loginType = parse(p.get("loginType"));
                    accounts.put(found.id, found);
                }
                return Json.map("result", 1, "user", user(found));
            }
            case "/community/bind": {
                Account a = account(p.get("accountId"));
                if (a == null) {
                    return Json.map("result", 0);
                }
                a.vipEmail = p.get("vipEmail");
                return Json.map("result", 1);
            }
            case "/community/profile": {
                Account a = account(p.get("accountId"));
                if (a == null) {
                    return Json.map("result", 0);
                }
                a.name = p.get("name");
                a.sex = parse(p.get("sex"));
                return Json.map("result", 1, "user", user(a));
            }
            case "/community/avatar": {
                Account a = account(p.get("accountId"));
                if (a == null || forbidden(a.id) || !new File(uploadDir, String.valueOf(p.get("key"))).isFile()) {
                    return Json.map("result", 0);
                }
                a.imageUrl = base + "/uploads/" + p.get("key");
                return Json.map("result", 1, "user", user(a));
            }
            case "/community/upload": {
                if (body.length == 0) {
                    return Json.map("result", 0);
                }
                String name = String.valueOf(p.get("name"));
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                String key = ids.incrementAndGet() + ext.replaceAll("[^.A-Za-z0-9]", "");
                Files.write(new File(uploadDir, key).toPath(), body);
                return Json.map("result", 1, "url", base + "/uploads/" + key, "key", key, "name", name);
            }
            case "/community/topics":
                return page(topics, parse(p.get("page")), "topics", t -> t);
            case "/community/hot": {
                List<PostRecord> hot = select(x -> voters(likeKey(x)).size() > 0);
                hot.sort((a, b) -> voters(likeKey(b)).size() - voters(likeKey(a)).size());
                return page(hot, parse(p.get("page")), "posts", x -> post(x, viewer));
            }
            case "/community/posts": {
                long owner = parse(p.get("owner"));
                List<PostRecord> own = select(x -> x.userId == owner);
                Set<Integer> joined = new HashSet<>();
                for (PostRecord x : own) {
                    joined.add(x.topicId);
                }
                Map<String, Object> reply = page(own, parse(p.get("page")), "posts", x -> post(x, viewer));
                reply.put("counts", java.util.Arrays.asList(Json.map("id", 1001, "value", own.size()),
                        Json.map("id", 1002, "value", joined.size())));
                return reply;
            }
            case "/community/following": {
                long owner = parse(p.get("owner"));
                Map<Integer, Map<String, Object>> joined = new LinkedHashMap<>();
                for (PostRecord x : select(x -> x.userId == owner)) {
                    joined.put(x.topicId, topic(x.topicId));
                }
                return page(new ArrayList<>(joined.values()), parse(p.get("page")), "topics", t -> t);
            }
            case "/community/likes": {
                Account a = account(p.get("owner"));
                if (a == null) {
                    return Json.map("result", 0);
                }
                // one entry per like others gave the account's posts, newest first, with the liker
                List<Map<String, Object>> likes = new ArrayList<>();
                for (PostRecord x : select(x -> x.userId == a.id)) {
                    for (Map.Entry<Long, Long> v : voters(likeKey(x)).entrySet()) {
                        if (v.getKey() != a.id) {
                            Map<String, Object> like = post(x, a.id);
                            like.put("liker", user(accounts.get(v.getKey())));
                            like.put("likeTime", v.getValue());
                            likes.add(like);
                        }
                    }
                }
                likes.sort((l, m) -> Long.compare((Long) m.get("likeTime"), (Long) l.get("likeTime")));
                Map<String, Object> reply = page(likes, parse(p.get("page")), "posts", x -> x);
                reply.put("user", user(a));
                return reply;
            }
            case "/community/topic":
            case "/community/winners": {
                int topicId = parse(p.get("topicId"));
                Map<String, Object> t = topic(topicId);
                if (t == null) {
                    return Json.map("result", 0);
                }
                List<PostRecord> list = select(x -> x.topicId == topicId);
                if (path.endsWith("winners")) {
                    list.sort((a, b) -> voters(likeKey(b)).size() - voters(likeKey(a)).size());
                    list = list.subList(0, Math.min(3, list.size()));
                }
                Map<String, Object> reply = page(list, Math.max(1, parse(p.get("page"))), "posts", x -> post(x, viewer));
                reply.put("topic", t);
                return reply;
            }
            case "/community/publish": {
                Account a = account(p.get("accountId"));
                String url = p.get("url");
                if (a == null || topic(parse(p.get("topicId"))) == null || url == null || url.isEmpty()) {
                    return Json.map("result", 0);
                }
                if (forbidden(a.id)) {
                    return Json.map("result", 0, "error", ERROR_FORBIDDEN);
                }
                PostRecord r = new PostRecord();
                r.id = ids.incrementAndGet();
                r.userId = a.id;
                r.topicId = parse(p.get("topicId"));
                r.type = parse(p.get("type"));
                r.url = url;
                String videoKey = p.get("videoKey");
                if (videoKey != null && !videoKey.isEmpty() && !videoKey.contains("/") && new File(uploadDir, videoKey).isFile()) {
                    r.videoUrl = base + "/uploads/" + videoKey;
                }
                r.createTime = System.currentTimeMillis();
                posts.add(r);
                return Json.map("result", 1, "id", r.id, "url", r.url);
            }
            case "/community/delete": {
                long token = parse(p.get("token"));
                long id = parse(p.get("postId"));
                synchronized (posts) {
                    return Json.map("result", posts.removeIf(x -> x.id == id && x.userId == token) ? 1 : 0);
                }
            }
            case "/community/report": {
                String token = p.get("token");
                long id = parse(p.get("postId"));
                for (PostRecord x : select(x -> x.id == id)) {
                    return Json.map("result", 1, "status", x.reporters.add(String.valueOf(token)) ? 1 : 0);
                }
                return Json.map("result", 0);
            }
            case "/community/like":
                return like(p.get("sid"), account(p.get("token")));
            case "/community/forbidden": {
                Account a = account(p.get("accountId"));
                int barred = a != null && forbidden(a.id) ? 1 : 0;
                return Json.map("result", a == null ? 0 : 1, "public", barred, "avatar", barred);
            }
            default:
                return null;
        }
    }

    /** Applies "{key:flag,key:flag}" for the account: flag 1 sets its vote, 0 clears it, -1 leaves it. */
    private Object like(String sid, Account a) {
        if (a == null || sid == null || !sid.startsWith("{") || !sid.endsWith("}")) {
            return Json.map("result", 0);
        }
        for (String pair : sid.substring(1, sid.length() - 1).split(",")) {
            String[] kv = pair.split(":");
            if (kv.length == 2) {
                int key = parse(kv[0]);
                int flag = parse(kv[1]);
                if (key != 0 && flag == 1) {
                    votes.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(a.id, System.currentTimeMillis());
                } else if (key != 0 && flag == 0) {
                    voters(key).remove(a.id);
                }
            }
        }
        return Json.map("result", 1);
    }

    /** An uploaded file, or null. */
    byte[] upload(String key) throws IOException {
        File file = new File(uploadDir, key);
        return key.contains("/") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
