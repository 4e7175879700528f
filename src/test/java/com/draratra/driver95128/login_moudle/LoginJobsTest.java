package com.draratra.driver95128.login_moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zentenia.util.SharePrefsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The login jobs from the app's start (SplashActivity) through the real screens against the backend stand-in:
 * phone check, image captcha, SMS code, set password, password login, token check at start, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    private BackendServer server;
    private static boolean mainOpened;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    /**
     * No answer to this test's requests lands in the next test: waits until none is running and its callback ran,
     * and until the main screen's resume thread (which waits Constants.DELAYED_TIME) is done.
     */
    @After
    public void tearDown() throws Exception {
        if (mainOpened) {
            mainOpened = false;
            Thread.sleep(Constants.DELAYED_TIME + 200);
        }
        await(() -> {
            boolean quiet = OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
        });
    }

    @Test
    public void newNumberGoesThroughCaptchaAndSmsCodeToSetPasswordThenRecruitment() throws Exception {
        Activity login = startAndAgreeToPrivacy();
        enterPhone(login);
        login.findViewById(R.id.tv_next_step).performClick();

        Dialog captcha = await(() -> dialogWith(R.id.edit_verfication));
        ImageView image = captcha.findViewById(R.id.iv_verfication_img);
        await(() -> image.getDrawable() != null);
        ((EditText) captcha.findViewById(R.id.edit_verfication)).setText(server.lastCaptchaCode());

        Activity sms = next(login, RegisterVerficationActivity.class);
        assertEquals(PHONE, ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        ((EditText) sms.findViewById(R.id.edit_verification)).setText(server.lastSmsCode(PHONE));

        Activity password = next(sms, PasswordActivity.class);
        assertEquals("请设置登录密码", ((TextView) password.findViewById(R.id.tv_input_login_password)).getText().toString());
        ((EditText) password.findViewById(R.id.et_input_password)).setText(PASSWORD);
        password.findViewById(R.id.tv_next_step).performClick();

        next(password, DriverRecruitActivity.class);
        assertEquals(PASSWORD, server.driver(PHONE).password);
        UserBean user = storedUser();
        assertEquals(server.driver(PHONE).token, user.getToken());
        assertEquals(0, user.getLoginState());
    }

    @Test
    public void knownNumberIsRefusedAWrongPasswordThenLogsInAndOpensTheMainScreen() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        Activity login = startAndAgreeToPrivacy();
        enterPhone(login);
        login.findViewById(R.id.tv_next_step).performClick();

        Activity password = next(login, PasswordActivity.class);
        EditText field = password.findViewById(R.id.et_input_password);
        field.setText("wrong1234");
        password.findViewById(R.id.tv_next_step).performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(password).getNextStartedActivity());
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));

        field.setText(PASSWORD);
        password.findViewById(R.id.tv_next_step).performClick();
        Activity main = next(password, MainActivity.class);
        assertEquals(4, storedUser().getLoginState());
        // WorkFragment's start (InitDriverManager) shows the service types of the driver status.
        ViewGroup types = main.findViewById(R.id.ll_driver_type);
        await(() -> types.getChildCount() > 0);
        assertEquals(server.driver(PHONE).takeTypes, ((TextView) types.getChildAt(0)).getText().toString());
        await(() -> server.received().contains("POST /java/driverInfoApi/getDriverInfo")
                && server.received().contains("GET /v1/driver/member/setting"));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = startAndAgreeToPrivacy();
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        View nextStep = login.findViewById(R.id.tv_next_step);
        assertFalse(nextStep.isEnabled());
        tap(nextStep);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().isEmpty());

        enterPhone(login);
        tap(nextStep);
        await(() -> server.received().contains("POST /java/system/phone/is_reg"));
    }

    @Test
    public void storedExpiredTokenSendsTheDriverBackToLogin() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        storeLoggedInUser();
        server.expireToken(PHONE);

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
        Activity main = next(launchAfterConsent(), MainActivity.class);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_set_receipt).performClick();

        Activity settings = next(main, SetReceiptActivity.class);
        ((ViewPager) settings.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.tv_exit_login).performClick();
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();

        next(settings, LoginActivity.class);
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
        await(() -> server.received().contains("POST /java/system/logout"));
        assertNull(server.driver(PHONE).token);
    }

    // ---- helpers ----

    /** Fresh install: the launcher activity shows the privacy dialog; agreeing opens the login screen. */
    private static Activity startAndAgreeToPrivacy() throws Exception {
        Activity splash = launch();
        await(() -> dialogWith(R.id.tv_manual_scheduling)).findViewById(R.id.tv_manual_scheduling).performClick();
        return next(splash, LoginActivity.class);
    }

    /** A later run: privacy agreed and app_info written, as after the first run. */
    private static Activity launchAfterConsent() {
        SharePrefsUtil.setBoolean("privacy", true);
        AppInfoBean info = new AppInfoBean();
        info.setFirst(false);
        SerializeUtils.writeToFile("app_info", info);
        return launch();
    }

    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (clock included, for count-downs) until from starts an activity of cls; starts it. */
    private static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent intent = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(from).getNextStartedActivity();
            while (started != null && !cls.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(from).getNextStartedActivity();
            }
            return started;
        });
        mainOpened |= cls == MainActivity.class;
        return start(intent);
    }

    /** Lets the main looper run until condition gives a value that is non-null and not false (10 s at most). */
    private static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; stand-in received " + BackendServer.start().received()
                        + ", last toast " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static void enterPhone(Activity login) {
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_input_phone)).setText(PHONE);
    }

    /** A finger's tap (down and up on the view), which a disabled view ignores. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user_bean a password login stores, with a token the stand-in handed out. */
    private void storeLoggedInUser() throws Exception {
        BackendServer.Driver driver = server.driver(PHONE);
        UserBean user = new UserBean();
        user.setUid(driver.id);
        user.setPhone(PHONE);
        user.setToken(server.login(PHONE));
        user.setLoginState(driver.status);
        SerializeUtils.writeToFile("user_bean", user);
    }

    private static UserBean storedUser() {
        Object user = SerializeUtils.readServiceListFromFile("user_bean");
        assertNotNull(user);
        return (UserBean) user;
    }
}
