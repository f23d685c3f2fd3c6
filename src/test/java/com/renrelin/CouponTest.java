/*
 * Checks the coupon screen, where a user logged in on the server enters a friend's account id as a
 * gift code, and the screen's share button. setUp creates a friend account and the logged-in user,
 * then opens the coupon screen from the drawer. submit types a code, taps submit and waits for
 * either the screen's error or a new toast.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private StandInServer server;
    private StandInServer.Account user;
    private StandInServer.Account friend;
    private SingleFragmentActivity coupon;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        friend = server.createAccount("0911000111", AppUtils.md5("banbe1"));
        user = AppHost.loggedIn(server, "0912345678", "secret1", 0);
        coupon = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_coupon);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A friend's gift code is accepted once; sharing hands the app's link to the share sheet. */
    @Test
    public void giftCodeAcceptedAndAppShared() throws Exception {
        submit(String.valueOf(friend.id));
        assertEquals("Thành công!", ShadowToast.getTextOfLatestToast());
        // Acceptance is seen on the server side, where the user's referrer becomes the friend.
        assertEquals(friend.id, user.referrerId);

        coupon.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(coupon).getNextStartedActivity();
        // The share goes through a chooser, so the send intent is the one inside its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://phoneguard.example"));
    }

    /** No code, an unknown code and a second code are refused. */
    @Test
    public void missingUnknownAndSecondCodesRefused() throws Exception {
        submit("");
        assertEquals("Hãy nhập mã", ((TextInputLayout) coupon.findViewById(R.id.input_layout)).getError().toString());
        submit("999");
        assertEquals("Không thành công! Mã không hợp lệ", ShadowToast.getTextOfLatestToast());
        submit(String.valueOf(friend.id));
        // The first submit is accepted, and the second is refused as already entered even though
        // it uses the same valid code.
        submit(String.valueOf(friend.id));
        assertEquals("Không thành công! Bạn đã nhập mã rồi", ShadowToast.getTextOfLatestToast());
    }

    private void submit(String code) throws InterruptedException {
        // Counting toasts before the tap lets the wait see a new toast even when its text matches
        // the previous one.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) coupon.findViewById(R.id.code)).setText(code);
        coupon.findViewById(R.id.submit).performClick();
        // No code is refused on the screen itself; a code gets the server's answer as a new toast.
        AppHost.await(() -> code.isEmpty()
                ? ((TextInputLayout) coupon.findViewById(R.id.input_layout)).getError() != null
                : ShadowToast.shownToastCount() > toasts);
    }
}
