/*
 * Tests of SetReceiptActivity, opened from the "my" tab. The order-listening settings are saved to
 * the server and kept locally in statics, preferences and a file. The ViewPager's second item
 * holds cache clearing, the version check and the help pages. openSettings logs in and waits until
 * the member setting request has been answered and OkHttp has no running calls, then opens the
 * screen so it shows the server's values. tearDown resets Constants.isNinghtColor because the
 * first test switches to night mode.
 */
package com.draratra.driver95128.fragments;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.openMain;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PASSWORD;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PHONE;
import static com.draratra.driver95128.fragments.MyTabJobsTest.text;
import static com.draratra.driver95128.fragments.MyTabJobsTest.webUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zentenia.util.SharePrefsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * The settings screen (SetReceiptActivity) from the "my" tab: order-listening settings and the other settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {
    @After
    @Override
    public void tearDown() throws Exception {
        // The base teardown runs first; the colour flag is reset after it.
        super.tearDown();
        // The colour mode lives on in the process (as on a phone); the next test's app starts in day mode.
        Constants.isNinghtColor = false;
    }

    @Test
    public void orderListeningSettingsAreSavedWithTheStandInAndKeptLocally() throws Exception {
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        // A range of 4 on the server record must show as the 4 km label when the screen opens.
        driver.ranges = 4;
        Activity settings = openSettings();
        assertEquals("4公里", text(settings, R.id.tv_distance_kilometre));
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_voice_open)).isChecked());

        // The preset is picked first; the custom range entered next replaces it, so the saved
        // range is 8.
        settings.findViewById(R.id.rb_distance_two).performClick();
        // A range of one's own, up to the stand-in's maximum (metres in the driver status): a wider one is cleared.
        settings.findViewById(R.id.tv_custom_distance).performClick();
        // The custom range dialog is found through its edit field.
        Dialog custom = await(() -> dialogWith(R.id.edit_distance));
        EditText range = custom.findViewById(R.id.edit_distance);
        // The hint's maximum of 10 comes from the server's driver status.
        assertEquals("最大听单范围为10公里", range.getHint().toString());
        // 12 is above the maximum of 10, so the field clears itself at once, as the next assertion
        // checks.
        range.setText("12");
        assertEquals("", range.getText().toString());
        range.setText("8");
        // Confirming 8 updates the range label on the settings page right away, before any save.
        custom.findViewById(R.id.tv_confirm).performClick();
        assertEquals("8公里", text(settings, R.id.tv_distance_kilometre));
        // Changes every remaining option before the single save click, so one request must carry
        // them all.
        settings.findViewById(R.id.rb_lietening_order).performClick();
        settings.findViewById(R.id.rb_voice_close).performClick();
        settings.findViewById(R.id.rb_automatic_call_close).performClick();
        settings.findViewById(R.id.rb_bg_voice_close).performClick();
        settings.findViewById(R.id.rb_color_night).performClick();
        settings.findViewById(R.id.tv_save).performClick();

        // The success toast shows only after the server answered, so the server record can be
        // checked after it.
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, driver.ranges);
        // The listening choice is stored as 2, both on the server and in
        // Constants.LISTER_ORDER_TYPE.
        assertEquals(2, driver.preference);
        assertEquals(0, driver.voice);
        assertFalse(Constants.isOpenVoice);
        assertEquals(2, Constants.LISTER_ORDER_TYPE);
        // The defaults passed are true, so false proves that the save wrote these preferences.
        assertFalse(SharePrefsUtil.getBoolean("automatic_call", true));
        assertFalse(SharePrefsUtil.getBoolean("is_bg_open_voice", true));
        // Night mode is kept in the color_type file as a ChangeClorBean.
        assertTrue(((ChangeClorBean) SerializeUtils.readServiceListFromFile("color_type")).getIsNinght());
    }

    @Test
    public void otherSettingsClearTheCacheAndOpenTheHelpPages() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        // visibilityFeedback "1" shows the feedback entry that is clicked below.
        server.setSysConfig("visibilityFeedback", "1");
        Activity settings = openSettings();
        ((ViewPager) settings.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling the main looper lets the ViewPager lay out the second page, so its rows can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // A 4096-byte file in a subfolder of the cache dir. Clearing must remove the whole folder,
        // not just empty it.
        File cached = new File(settings.getCacheDir(), "pages/page.html");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        settings.findViewById(R.id.rl_clear_cache).performClick();
        await(() -> "清理完成".equals(text(settings, R.id.tv_clear_value)));
        assertFalse(cached.getParentFile().exists());

        // No release was published, so the version check reports that the app is already up to
        // date.
        settings.findViewById(R.id.rl_new_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rl_feedback).performClick();
        assertEquals("https://app.example/help/feedback.html", webUrl(settings));
        settings.findViewById(R.id.rl_rule).performClick();
        assertEquals("https://driver-help.example/help/driver_user_zh.html", webUrl(settings));
    }

    private Activity openSettings() throws Exception {
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        // The settings page shows what the driver state read from the stand-in at the start.
        await(() -> server.received().contains("GET /v1/driver/member/setting")
                && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_set_receipt).performClick();
        return next(main, SetReceiptActivity.class);
    }
}
