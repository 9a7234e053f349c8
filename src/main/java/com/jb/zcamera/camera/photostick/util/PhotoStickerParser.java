/*
 * Turns the kept JSON array into PhotoSticker objects in array order. A missing "id" makes
 * getString throw JSONException, which aborts the whole list. Other missing fields become empty
 * strings, or 0 for the version.
 */
package com.jb.zcamera.camera.photostick.util;

import com.jb.zcamera.camera.photostick.model.PhotoSticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's photo sticker list (see {@link PhotoStickerConfig}).
 */
public class PhotoStickerParser {

    public static ArrayList<PhotoSticker> parse(String json) throws JSONException {
        // Input that is not a JSON array, including the empty string getString gives when nothing
        // is kept, throws JSONException here.
        JSONArray array = new JSONArray(json);
        ArrayList<PhotoSticker> list = new ArrayList<PhotoSticker>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new PhotoSticker(o.getString("id"), o.optString("name"), o.optString("entrance"),
                    o.optString("icon"), o.optString("preview"), o.optString("downloadurl"), o.optInt("version")));
        }
        return list;
    }
}
