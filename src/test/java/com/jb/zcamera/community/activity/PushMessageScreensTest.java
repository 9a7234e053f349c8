/*
 * Checks that tapping a row in the community message list opens the matching detail screen with
 * the notice's data. Two PushMessage notices go into a MessageAdapter inside a live
 * CommunityMessageActivity, and the test clicks each row's R.id.mq view. It reads the started
 * Intent back from the activity's shadow and uses that Intent to build the target screen, so the
 * screen's views can be checked. The report notice is also expected to be marked read by its
 * click.
 */
package com.jb.zcamera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.zcamera.community.adapter.MessageAdapter;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.wecloudpush.PushMessage;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushMessageScreensTest {

    @Test
    public void reportAndWinnerNoticesOpenTheirScreens() {
        PushMessage report = new PushMessage();
        report.setType("1001");
        report.setMediaType(Post.TYPE_VIDEO);
        PushMessage winners = new PushMessage();
        winners.setType("2001");
        winners.setTitle("Sunsets");
        winners.setWinnerName("Ann");
        winners.setMediaType(Post.TYPE_PHOTO);
        CommunityMessageActivity list = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        // The ArrayList copy gives the adapter a mutable list, with the report notice at position
        // 0 and the winners notice at position 1.
        MessageAdapter adapter = new MessageAdapter(list, new ArrayList<>(Arrays.asList(report, winners)));
        FrameLayout parent = new FrameLayout(list);

        adapter.getView(0, null, parent).findViewById(R.id.mq).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so the later click's
        // Intent is the next one read.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ShowReportActivity reportScreen = Robolectric.buildActivity(ShowReportActivity.class, intent).setup().get();
        assertEquals(list.getString(R.string.ur), ((TextView) reportScreen.findViewById(R.id.mw)).getText().toString());
        // The body text is expected to carry four leading spaces in front of the string resource.
        assertEquals("    " + list.getString(R.string.um), ((TextView) reportScreen.findViewById(R.id.mx)).getText().toString());
        // The click is expected to change the read status on the same PushMessage object the
        // adapter was given.
        assertEquals(1, report.getReadStatus());

        adapter.getView(1, null, parent).findViewById(R.id.mq).performClick();
        intent = shadowOf(list).getNextStartedActivity();
        ShowWinnersActivity winnersScreen = Robolectric.buildActivity(ShowWinnersActivity.class, intent).setup().get();
        assertEquals("Sunsets", ((TextView) winnersScreen.findViewById(R.id.n0)).getText().toString());
        assertEquals("Ann", ((TextView) winnersScreen.findViewById(R.id.n2)).getText().toString());
        assertEquals(View.VISIBLE, winnersScreen.findViewById(R.id.mi).getVisibility());
    }
}
