/*
 * Checks that the sticker list fetched by PhotoStickerConfig is stored, and that a later failed
 * fetch leaves the stored list untouched. The first request must reply 200, store a JSON array
 * whose first entry names the cats pack, and clear needRequest.
 */
package com.jb.zcamera.camera.photostick.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jb.zcamera.filterstore.utils.ServerTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoStickerConfigTest extends ServerTestBase {

    @Test
    public void fetchedListIsKeptAndAFailedFetchKeepsIt() throws Exception {
        assertTrue(PhotoStickerConfig.needRequest());
        PhotoStickerConfig.request(handler);
        assertEquals(200, nextReply().what);
        JSONArray list = new JSONArray(PhotoStickerConfig.getString(PhotoStickerConfig.KEY_DATA));
        assertEquals("com.jb.zcamera.sticker.cats", list.getJSONObject(0).getString("packagename"));
        assertFalse(PhotoStickerConfig.needRequest());

        // With the server stopped, the failure arrives as a reply whose what is 404, not as an
        // exception. The saved list is then compared with the earlier one by length.
        server.stop();
        PhotoStickerConfig.request(handler);
        assertEquals(404, nextReply().what);
        assertEquals(list.length(), new JSONArray(PhotoStickerConfig.getString(PhotoStickerConfig.KEY_DATA)).length());
    }
}
