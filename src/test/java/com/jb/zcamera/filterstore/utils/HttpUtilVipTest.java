/*
 * Checks the VIP calls of HttpUtil against the local server, reading results from the base class
 * handler through nextReply. Each reply's what echoes the request code passed in, and arg1 carries
 * the outcome: -1 before a record exists or while the server is stopped, 1 after success.
 */
package com.jb.zcamera.filterstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilVipTest extends ServerTestBase {

    @Test
    public void vipCheckAnswersNoUntilRecordedAndCodeMovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HttpUtil.checkUserVip(activity, new String[]{"a@example.org"}, handler, 1002);
        Message msg = nextReply();
        assertEquals(1002, msg.what);
        assertEquals(-1, msg.arg1);

        String code = server.recordVip("a@example.org", 1);
        // The first recovery always uses a code that differs from the recorded one: if the
        // recorded code equals the literal, "1" is sent instead, so this reply must fail.
        HttpUtil.recoverVipByGmail(activity, "00000000".equals(code) ? "1" : "00000000", "b@example.org", handler, 1001);
        assertEquals(-1, nextReply().arg1);
        HttpUtil.recoverVipByGmail(activity, code, "b@example.org", handler, 1001);
        assertEquals(1, nextReply().arg1);
        // The first address has no record, yet the reply reports type 1 in both arg1 and obj, so
        // one matching address in the array is enough.
        HttpUtil.checkVipType(activity, new String[]{"c@example.org", "b@example.org"}, handler, 1005);
        msg = nextReply();
        assertEquals(1005, msg.what);
        assertEquals(1, msg.arg1);
        assertEquals(1, msg.obj);
    }

    @Test
    public void verifyCodeIsTheOneMailedAndNullWhenServerIsDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String code = HttpUtil.getVerifyCode(activity, "me@example.org", "privatebox");
        assertEquals(server.getSentCode("me@example.org"), code);

        // With the server stopped, getVerifyCode must return null and the VIP check must still
        // post a reply, with -1.
        server.stop();
        assertNull(HttpUtil.getVerifyCode(activity, "me@example.org", "privatebox"));
        HttpUtil.checkUserVip(activity, new String[]{"a@example.org"}, handler, 8001);
        Message msg = nextReply();
        assertEquals(8001, msg.what);
        assertEquals(-1, msg.arg1);
    }
}
