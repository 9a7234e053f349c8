package com.jb.zcamera.pip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The PiP scenes: the store entry first (unless the store has its own button), the built-in
 * scene, then the templates downloaded from the store, each a zip in files/pip holding
 * {@code scene.json} ({@code {"package", "name", "width", "height", "pip": [left, top, right,
 * bottom]}} in scene pixels), {@code cover.png} and {@code mask.png}.
 */
public class PipSceneLoader {

    public static final String DEFAULT_PACKAGE = "com.jb.zcamera.pip.classic";

    /** The folder the store puts PiP templates into. */
    public static File getTemplateDir(Context context) {
        return new File(context.getFilesDir(), "pip");
    }

    public static List<PipSceneInfo> loadScenes(Context context) {
        List<PipSceneInfo> scenes = new ArrayList<PipSceneInfo>();
        if (!ShareRecorder.isStoreEntranceSeparate()) {
            scenes.add(PipSceneInfo.storeEntry(context.getString(R.string.filter_store_entry),
                    R.drawable.image_edit_filter_store_selector));
        }
        scenes.add(PipSceneInfo.builtIn(DEFAULT_PACKAGE, context.getString(R.string.pip_scene_classic),
                new Point(540, 540), new Rect(90, 90, 450, 450), R.drawable.pip_classic_cover));
        File[] zips = getTemplateDir(context).listFiles();
        if (zips != null) {
            Arrays.sort(zips);
            for (File zip : zips) {
                if (zip.getName().endsWith(".zip")) {
                    PipSceneInfo scene = readTemplate(zip);
                    if (scene != null) {
                        scenes.add(scene);
                    }
                }
            }
        }
        return scenes;
    }

    /** The scene of a template zip, or null when it is not one. */
    static PipSceneInfo readTemplate(File zip) {
        ZipFile file = null;
        try {
            file = new ZipFile(zip);
            ZipEntry entry = file.getEntry("scene.json");
            if (entry == null) {
                return null;
            }
            JSONObject json = new JSONObject(read(file.getInputStream(entry)));
            JSONArray pip = json.getJSONArray("pip");
            return PipSceneInfo.fromZip(json.getString("package"), json.getString("name"),
                    new Point(json.getInt("width"), json.getInt("height")),
                    new Rect(pip.getInt(0), pip.getInt(1), pip.getInt(2), pip.getInt(3)), zip);
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // nothing left to free
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
