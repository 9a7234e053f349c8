/*
 * Checks the card bitmap that ShareImageComposer builds from a picture and text. Its width comes
 * from the k_ dimension, the picture fills the top, and the area below is white with something
 * drawn on it. NATIVE graphics mode makes Robolectric render real pixels, which the getPixel
 * checks need.
 */
package com.jb.zcamera.image.shareimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageComposerTest {

    @Test
    public void drawsPictureOnTopThenTextAndIconRowOnWhite() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);

        Bitmap card = ShareImageComposer.createShareImageWithDetails(context, picture, "A filter worth a look",
                "", R.drawable.share_logo, "Selfie Camera", "Get it now");

        int width = context.getResources().getDimensionPixelSize(R.dimen.k_);
        assertEquals(width, card.getWidth());
        // The expected picture height assumes the 200x100 source is scaled to the card width and
        // keeps its 2:1 ratio. For example, a card 600 wide would hold a picture 300 high.
        int pictureHeight = width / 2;
        assertTrue(card.getHeight() > pictureHeight);
        assertEquals(Color.RED, card.getPixel(width / 2, pictureHeight / 2));
        // This pixel is two rows below the picture at the far right edge, where the plain white
        // background is expected.
        assertEquals(Color.WHITE, card.getPixel(width - 1, pictureHeight + 2));
        boolean hasText = false;
        // The scan looks for any pixel below the picture that is not white, and stops at the first
        // one found.
        for (int y = pictureHeight; y < card.getHeight() && !hasText; y++) {
            for (int x = 0; x < width && !hasText; x++) {
                hasText = card.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(hasText);
        picture.recycle();
        // When the source bitmap has been recycled, the composer returns null instead of a card.
        assertNull(ShareImageComposer.createShareImageWithDetails(context, picture, "", "", R.drawable.share_logo, "", ""));
    }
}
