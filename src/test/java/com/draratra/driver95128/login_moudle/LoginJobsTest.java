/*
 * Runs the login screens end to end against BackendServer. Each test starts the app with
 * startAndAgreeToPrivacy or launchAfterConsent, fills fields and clicks, then follows the started
 * activities with next. The captcha and SMS codes are read from the server, so they are the codes
 * it actually issued. Results are checked on both sides: in the server's driver record, and in the
 * locally stored user or the user_bean file.
 */
package com.draratra.driver95128.login_moudle;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.launchAfterConsent;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.startAndAgreeToPrivacy;
import static com.draratra.driver95128.Host.storedUser;
import static com.draratra.driver95128.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.utils.SerializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The login jobs from the app's start (SplashActivity) through the real screens against the backend stand-in:
 * phone check, image captcha, SMS code, set password, password login, token check at start, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobsTestBase {
    /**
     * The same values as MyTabJobsTest's constants, kept as separate private copies here.
     */
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    @Test
    public void newNumberGoesThroughCaptchaAndSmsCodeToSetPasswordThenRecruitment() throws Exception {
        // No driver is registered, so the phone is unknown to the server and the flow goes through
        // the captcha to the SMS code.
        Activity login = startAndAgreeToPrivacy();
        enterPhone(login);
        login.findViewById(R.id.tv_next_step).performClick();

        Dialog captcha = await(() -> dialogWith(R.id.edit_verfication));
        ImageView image = captcha.findViewById(R.id.iv_verfication_img);
        // The code is typed only once the image is shown, so it matches the captcha the server
        // issued for this dialog.
        await(() -> image.getDrawable() != null);
        ((EditText) captcha.findViewById(R.id.edit_verfication)).setText(server.lastCaptchaCode());

        // Typing the code alone moves on to the SMS screen, without any click; the same happens
        // with the SMS code below.
        Activity sms = next(login, RegisterVerficationActivity.class);
        assertEquals(PHONE, ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        ((EditText) sms.findViewById(R.id.edit_verification)).setText(server.lastSmsCode(PHONE));

        Activity password = next(sms, PasswordActivity.class);
        assertEquals("请设置登录密码", ((TextView) password.findViewById(R.id.tv_input_login_password)).getText().toString());
        ((EditText) password.findViewById(R.id.et_input_password)).setText(PASSWORD);
        password.findViewById(R.id.tv_next_step).performClick();

        // A new number ends on the recruitment screen. The server keeps the password, and the
        // stored user gets the new token with login state 0.
        next(password, DriverRecruitActivity.class);
        assertEquals(PASSWORD, server.driver(PHONE).password);
        UserBean user = storedUser();
        assertEquals(server.driver(PHONE).token, user.getToken());
        assertEquals(0, user.getLoginState());
    }

    @Test
    public void knownNumberIsRefusedAWrongPasswordThenLogsInAndOpensTheMainScreen() throws Exception {
        // A registered number skips the captcha and goes straight to the password screen.
        server.addDriver(PHONE, PASSWORD, 4);
        Activity login = startAndAgreeToPrivacy();
        enterPhone(login);
        login.findViewById(R.id.tv_next_step).performClick();

        Activity password = next(login, PasswordActivity.class);
        EditText field = password.findViewById(R.id.et_input_password);
        field.setText("wrong1234");
        password.findViewById(R.id.tv_next_step).performClick();
        // A wrong password only shows a toast: no activity starts and no user is stored.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(password).getNextStartedActivity());
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));

        field.setText(PASSWORD);
        password.findViewById(R.id.tv_next_step).performClick();
        // The correct password opens the main screen, and the stored login state is the 4 given to
        // addDriver.
        Activity main = next(password, MainActivity.class);
        assertEquals(4, storedUser().getLoginState());
        // WorkFragment's start (InitDriverManager) shows the service types of the driver status.
        ViewGroup types = main.findViewById(R.id.ll_driver_type);
        await(() -> types.getChildCount() > 0);
        assertEquals(server.driver(PHONE).takeTypes, ((TextView) types.getChildAt(0)).getText().toString());
        // Both driver requests made at start must reach the server.
        await(() -> server.received().contains("POST /java/driverInfoApi/getDriverInfo")
                && server.received().contains("GET /v1/driver/member/setting"));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = startAndAgreeToPrivacy();
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        View nextStep = login.findViewById(R.id.tv_next_step);
        // With the privacy box checked but no phone entered, the button stays disabled.
        assertFalse(nextStep.isEnabled());
        // tap is used instead of performClick, because performClick would call the listener even
        // on a disabled view.
        tap(nextStep);
        // The pause and idle give any asynchronous request time to reach the server, so an empty
        // log means that none was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().isEmpty());

        enterPhone(login);
        tap(nextStep);
        // With a phone entered, the same tap sends the registration check.
        await(() -> server.received().contains("POST /java/system/phone/is_reg"));
    }

    @Test
    public void storedExpiredTokenSendsTheDriverBackToLogin() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        // A user with a valid token is stored locally before the server expires that token.
        storeLoggedInUser();
        server.expireToken(PHONE);

        // The splash checks the token, removes the stored user, shows a dialog and opens the login
        // screen.
        Activity splash = launchAfterConsent();
        Activity login = next(splash, LoginActivity.class);
        assertTrue(server.received().contains("GET /v2/auth/has_overdue"));
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
        assertNotNull(dialogWith(R.id.tv_confirm));
        assertTrue(login.findViewById(R.id.et_input_phone).isShown());
    }

    @Test
    public void storedTokenOpensTheMainScreenWhereLogoutEndsTheSession() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        storeLoggedInUser();
        // With a valid stored token, the splash goes straight to the main screen.
        Activity main = next(launchAfterConsent(), MainActivity.class);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_set_receipt).performClick();

        Activity settings = next(main, SetReceiptActivity.class);
        ((ViewPager) settings.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The logout row is on the second page, which must be laid out before it can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.tv_exit_login).performClick();
        // Logout asks for confirmation in a dialog first.
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();

        // After logout the login screen opens and the local user is removed. The logout request
        // makes the server clear the driver's token.
        next(settings, LoginActivity.class);
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
        await(() -> server.received().contains("POST /java/system/logout"));
        assertNull(server.driver(PHONE).token);
    }

    @Test
    public void forgottenPasswordIsResetWithCaptchaAndSmsCodeAndTheNewOneLogsIn() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        Activity login = startAndAgreeToPrivacy();
        enterPhone(login);
        login.findViewById(R.id.tv_next_step).performClick();
        Activity password = next(login, PasswordActivity.class);
        // The forget link opens LoginActivity again, this time in forgotten-password mode.
        password.findViewById(R.id.tv_forget).performClick();

        Activity forgot = next(password, LoginActivity.class);
        assertEquals("忘记密码", ((TextView) forgot.findViewById(R.id.tv_input_tip)).getText().toString());
        assertTrue(forgot.findViewById(R.id.cb_privacy).isShown());
        enterPhone(forgot);
        // Even a registered number goes through the captcha and the SMS code in this mode.
        forgot.findViewById(R.id.tv_next_step).performClick();
        Dialog captcha = await(() -> dialogWith(R.id.edit_verfication));
        await(() -> ((ImageView) captcha.findViewById(R.id.iv_verfication_img)).getDrawable() != null);
        ((EditText) captcha.findViewById(R.id.edit_verfication)).setText(server.lastCaptchaCode());
        Activity sms = next(forgot, RegisterVerficationActivity.class);
        ((EditText) sms.findViewById(R.id.edit_verification)).setText(server.lastSmsCode(PHONE));

        Activity reset = next(sms, PasswordActivity.class);
        assertEquals("请设置登录密码", ((TextView) reset.findViewById(R.id.tv_input_login_password)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_input_password)).setText("new12345");
        reset.findViewById(R.id.tv_next_step).performClick();
        // After the reset, the flow goes straight to the main screen, not to recruitment. The
        // server holds the new password, and the stored user holds the new token.
        next(reset, MainActivity.class);
        assertEquals("new12345", server.driver(PHONE).password);
        assertEquals(server.driver(PHONE).token, storedUser().getToken());
    }

    // ---- helpers ----

    private static void enterPhone(Activity login) {
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_input_phone)).setText(PHONE);
    }

    /**
     * Stores a logged-in user for this class's PHONE through Host, the state that
     * launchAfterConsent then starts from.
     */
    private void storeLoggedInUser() throws Exception {
        Host.storeLoggedInUser(server, PHONE);
    }
}
