/*
 * Robolectric tests of the first start. Host.launch starts the manifest's launcher activity,
 * awaitDialog waits for the privacy dialog, and each test clicks one of its views. Agreeing must
 * store the privacy flag and start LoginActivity with a visible phone field. Refusing must call
 * System.exit(0) and leave the flag false.
 */
package com.draratra.driver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.security.Permission;

import com.draratra.driver95128.fragments.PrivacyDialog;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.zentenia.util.SharePrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its manifest: the application class, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Sleeps 50 ms and idles the main looper up to 100 times, about 5 s, until the latest dialog
     * is showing. It returns that dialog even when it is hidden or null, so the caller's assertion
     * reports the failure.
     */
    static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freshStartShowsPrivacyDialogAndAgreeingOpensLogin() throws Exception {
        Activity splash = Host.launch();
        Dialog dialog = awaitDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        dialog.findViewById(R.id.tv_manual_scheduling).performClick();
        // Idling runs the click's posted work before the flag and the started intent are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SharePrefsUtil.getBoolean("privacy", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it to check
        // that the login screen really comes up.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TextView phone = login.findViewById(R.id.et_input_phone);
        assertNotNull(phone);
        assertTrue(phone.isShown());
    }

    @Test
    public void refusingPrivacyEndsTheApp() throws Exception {
        Host.launch();
        Dialog dialog = awaitDialog();
        // An array lets the anonymous SecurityManager store the status; -1 means exit was never
        // called.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws, so System.exit returns to the test instead of ending the JVM; the
        // empty checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.tv_go_on_calling).performClick();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even if the click throws something other than the
            // expected SecurityException.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertFalse(SharePrefsUtil.getBoolean("privacy", false));
    }
}
