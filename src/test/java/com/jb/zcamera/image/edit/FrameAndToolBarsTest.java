/*
 * Checks the frame and tool bars that EditBarsHost inflates. A frame tapped in the frame list
 * reaches the listener registered through init and gets the row highlight. The picked frame is
 * then applied over a picture by a PhotoFrameView. Every tool button reports to one click
 * listener, and each button's width, text colour and top icon are checked.
 */
package com.jb.zcamera.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.photoframe.FrameSelectListener;
import com.jb.zcamera.image.photoframe.view.PhotoFrameView;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAndToolBarsTest {

    @Test
    public void framePickedReachesTheEditorAndToolButtonsShareOneListener() {
        EditBarsHost host = Robolectric.buildActivity(EditBarsHost.class).setup().get();
        final List<Drawable> frames = new ArrayList<Drawable>();
        // The listener is registered before the looper is idled, so it is in place once the rows
        // are laid out and tapped.
        host.frameBar.init(new FrameSelectListener() {
            @Override
            public void onFrameSelected(Drawable frame) {
                frames.add(frame);
            }
        });
        ShadowLooper.idleMainLooper();
        HorizontalListView frameList = host.findViewById(R.id.a0g);
        // Only the tapped row must gain a background; row 0 must have none, so the highlight
        // follows the selection.
        View row = frameList.getChildAt(2);
        frameList.performItemClick(row, 2, 2);
        assertEquals(1, frames.size());
        assertNotNull(row.getBackground());
        assertNull(frameList.getChildAt(0).getBackground());

        // confirm: the picture at its size with the frame (a red border) over it
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        PhotoFrameView frameView = new PhotoFrameView(host);
        frameView.setSrcImage(new BitmapDrawable(host.getResources(), picture));
        Bitmap framed = frameView.getDestBitmap(frames.get(0));
        assertEquals(200, framed.getWidth());
        assertEquals(0xFFE53935, framed.getPixel(1, 50));
        assertEquals(Color.BLUE, framed.getPixel(100, 50));

        final List<Integer> clicked = new ArrayList<Integer>();
        // One listener is set on the bar as a whole; the clicks on a5a and a5h must both arrive at
        // it, in order, carrying each button's id.
        host.toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });
        host.findViewById(R.id.a5a).performClick();
        host.findViewById(R.id.a5h).performClick();
        assertEquals(R.id.a5a, (int) clicked.get(0));
        assertEquals(R.id.a5h, (int) clicked.get(1));

        // every tool button is a fixed share of the screen and carries the theme's text colour
        LinearLayout buttons = host.findViewById(R.id.dt);
        int textColor = host.getResources().getColor(R.color.image_edit_sencond_text_color);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            CustomTabButton button = (CustomTabButton) buttons.getChildAt(i);
            // The width is the integer part of screenWidth / 5.58, e.g. 1080 / 5.58 = 193.5,
            // giving 193; compound drawable index 1 is the top drawable.
            assertEquals((int) (ImageUtils.screenWidth / 5.58f), button.getLayoutParams().width);
            assertEquals(textColor, button.getCurrentTextColor());
            assertTrue(button.getCompoundDrawables()[1] != null);
        }
    }
}
