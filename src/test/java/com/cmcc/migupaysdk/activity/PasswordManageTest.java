package com.cmcc.migupaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.auth.SsoUtils;

/**
 * A new pay password is typed twice (PasswordManageStepOne/TwoActivity); the
 * second entry must match the first before it can be submitted. The password-free pay screen
 * (SetNoPasswordPayActivity) asks the pay password before any change of its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordManageTest {

    private static GridPasswordView grid(android.app.Activity a) {
        return (GridPasswordView) a.findViewById(SsoUtils.getIdResId(a, "password_view"));
    }

    @Test
    public void secondEntryMustMatchTheFirst() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordManageStepOneActivity.class)
                .putExtra("passwordManageType", 1).putExtra("passId", "p1");
        ActivityController<PasswordManageStepOneActivity> one =
                Robolectric.buildActivity(PasswordManageStepOneActivity.class, start).setup();
        grid(one.get()).setPassword("123456");

        ShadowActivity shadowOne = shadowOf(one.get());
        ShadowActivity.IntentForResult next = shadowOne.getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(PasswordManageStepTwoActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("123456", next.intent.getStringExtra("psw"));
        assertEquals(1, next.intent.getIntExtra("passwordManageType", 0));

        // the same digits let the password be submitted
        PasswordManageStepTwoActivity two = Robolectric.buildActivity(PasswordManageStepTwoActivity.class,
                next.intent).setup().get();
        Button submit = (Button) two.findViewById(SsoUtils.getIdResId(two, "bt_next"));
        grid(two).setPassword("123456");
        assertTrue(submit.isEnabled());
        grid(two).clearPassword();
        assertFalse(submit.isEnabled());

        // other digits send the user back to step one, which starts over
        grid(two).setPassword("654321");
        assertTrue(two.isFinishing());
        assertEquals(1, shadowOf(two).getResultCode());
        shadowOne.receiveResult(next.intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", grid(one.get()).getViewArr().getText().toString());
    }

    @Test
    public void passwordFreePayAsksThePayPasswordFirst() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SetNoPasswordPayActivity.class)
                .putExtra("passId", "p1");
        SetNoPasswordPayActivity screen = Robolectric.buildActivity(SetNoPasswordPayActivity.class, start)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(SsoUtils.getStringId(screen, "setnopasswordpay_title")),
                ((android.widget.TextView) screen.findViewById(SsoUtils.getIdResId(screen, "tv_title_name")))
                        .getText().toString());
        // the setting's query is signed with the pay SDK's hidden keys, so it isn't sent: the
        // switch stays hidden and no limit shows
        assertEquals(android.view.View.INVISIBLE, screen.switchButton.getVisibility());
        assertEquals(android.view.View.GONE, SetNoPasswordPayActivity.getLimitLayout(screen).getVisibility());

        // a query that fails on the network shows the switch, as it was, with the network error
        new app.auth.NoPasswordPayHandler(screen).handleMessage(android.os.Message.obtain(null, 9999));
        assertEquals(android.view.View.VISIBLE, screen.switchButton.getVisibility());
        assertEquals(screen.getString(SsoUtils.getStringId(screen, "net_error")),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // touching the switch asks the pay password; cancel leaves the setting as it was
        long t = android.os.SystemClock.uptimeMillis();
        screen.switchButton.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t,
                android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        android.app.Dialog ask = SetNoPasswordPayActivity.getDialog(screen);
        assertTrue(ask.isShowing());
        assertNotNull(ask.findViewById(SsoUtils.getIdResId(screen, "password_view")));
        ask.findViewById(SsoUtils.getIdResId(screen, "dialog_cancel")).performClick();
        assertFalse(ask.isShowing());
        assertFalse(screen.switchButton.isChecked());
    }
}
