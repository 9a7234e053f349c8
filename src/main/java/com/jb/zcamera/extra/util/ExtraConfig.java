package com.jb.zcamera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.model.ExtraPackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sticker packs the editor offers as emoji, kept in preferences by package name.
 */
public class ExtraConfig {

    private static final String PREFS = "extra_config";
    private static final String KEY_EMOJIS = "emojis";

    private static ExtraConfig sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private ExtraConfig() {
        context = CameraApp.getApplication();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ExtraConfig getInstance() {
        if (sInstance == null || sInstance.context != CameraApp.getApplication()) {
            sInstance = new ExtraConfig();
        }
        return sInstance;
    }

    /**
     * The sticker pack list the editor shows (kept by {@link ExtraManager}): the app's own set
     * first, then the installed sticker apps and downloaded packs.
     */
    public synchronized ArrayList<ExtraEmojiInfo> getEmojiInfos() {
        ArrayList<ExtraEmojiInfo> list = new ArrayList<ExtraEmojiInfo>();
        for (ExtraPackageInfo pack : ExtraManager.getInstance().getExtraList()) {
            ExtraEmojiInfo info = ExtraEmojiInfo.create(pack.getName(), pack.getPackageName(), pack.getType(),
                    pack.getVersionCode());
            info.setResourcePackage(pack.getResourcePath());
            list.add(info);
        }
        return list;
    }

    /** Records a pack in the sticker pack list. */
    public void addEmojiInfo(ExtraEmojiInfo info) {
        ExtraPackageInfo pack = ExtraPackageInfo.create(info.getName(), info.getPackageName(), info.getSourceType(),
                info.getVersionCode());
        pack.setResourcePath(info.getResourcePackage());
        ExtraManager.getInstance().add(pack);
    }

    /** Drops a pack (package and pack type) from the sticker pack list. */
    public void removeEmojiInfo(String packageName, int id) {
        ExtraManager.getInstance().remove(packageName, id);
    }

    /** The packs offered, in the order they were added. */
    private ArrayList<ExtraEmojiInfo> getStoredEmojis() {
        ArrayList<ExtraEmojiInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_EMOJIS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ExtraEmojiInfo info = ExtraEmojiInfo.create(json.optString("name"), json.optString("packagename"),
                        json.optString("icon"), json.optBoolean("paid"));
                info.setState(json.optInt("state", 1));
                list.add(info);
            }
        } catch (JSONException e) {
            // a damaged list counts as empty
        }
        return list;
    }

    /** Adds a pack, or replaces the one of the same package. */
    public synchronized void addEmoji(ExtraEmojiInfo info) {
        ArrayList<ExtraEmojiInfo> list = getStoredEmojis();
        int index = indexOf(list, info.getPackageName());
        if (index >= 0) {
            list.set(index, info);
        } else {
            list.add(info);
        }
        save(list);
    }

    public synchronized void setEmojiState(String packageName, int state) {
        ArrayList<ExtraEmojiInfo> list = getStoredEmojis();
        int index = indexOf(list, packageName);
        if (index >= 0) {
            list.get(index).setState(state);
            save(list);
        }
    }

    private static int indexOf(ArrayList<ExtraEmojiInfo> list, String packageName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    private void save(ArrayList<ExtraEmojiInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (ExtraEmojiInfo info : list) {
                array.put(new JSONObject().put("name", info.getName()).put("packagename", info.getPackageName())
                        .put("icon", info.getIcon()).put("paid", info.isPaid()).put("state", info.getState()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_EMOJIS, array.toString()).apply();
    }

    /** The pack of the package and pack type (0 app, 1 downloaded) in the sticker pack list, or null. */
    public synchronized ExtraEmojiInfo getEmoji(String packageName, int sourceType) {
        for (ExtraEmojiInfo info : getEmojiInfos()) {
            if (info.getPackageName().equals(packageName) && info.isSourceType(sourceType)) {
                return info;
            }
        }
        return null;
    }

    /** Replaces the installed and downloaded packs of the sticker pack list, in this order. */
    public synchronized void saveItems(ArrayList<ExtraEmojiInfo> infos) {
        for (ExtraEmojiInfo info : getEmojiInfos()) {
            if (!info.isType(2)) {
                removeEmojiInfo(info.getPackageName(), info.getSourceType());
            }
        }
        for (ExtraEmojiInfo info : infos) {
            addEmojiInfo(info);
        }
    }
}
