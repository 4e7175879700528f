/*
 * Checks what MainActivity does at start once its permissions are granted: the version check
 * against the release published on BackendServer, and the ads. Each test publishes a release or
 * ads on the server, logs the shared PHONE driver into the main screen with openMain, then waits
 * with await for the dialog, activity, file or request that the app produces. setUp and tearDown
 * reset the static flags Constants.isClicked, Constants.HASNEWVERSION and
 * CheckVersionAndAdvert.isUpApp, because static fields outlive a single test and would otherwise
 * steer the next one.
 */
package com.draratra.driver95128.check_version;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.launchAfterConsent;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.openMain;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PASSWORD;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PHONE;
import static com.draratra.driver95128.fragments.MyTabJobsTest.text;
import static com.draratra.driver95128.fragments.MyTabJobsTest.webUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.login_moudle.SplashActivity;
import com.draratra.driver95128.utils.SerializeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The version check and the ads that MainActivity starts once the user has granted its permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionAndAdJobsTest extends JobsTestBase {
    /**
     * Byte size of the APK body that releaseVersion serves. The download tests compare the saved
     * file's length with it, so the value sets both the served body and the expected result.
     */
    private static final int APK_SIZE = 300000;

    @Before
    public void setUp() {
        // The driver that openMain logs in later; every test here passes the same PHONE, PASSWORD
        // and 4 to openMain.
        server.addDriver(PHONE, PASSWORD, 4);
        // The user allows what MainActivity asks for at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.REORDER_TASKS);
        // A new process: no tap on the main screen yet, no update found.
        Constants.isClicked = false;
        // Without this reset, a test that found an update would leave the flag set for the next
        // test.
        Constants.HASNEWVERSION = false;
        // Only the forced update sets this flag, so each test must start from false to read it
        // reliably.
        CheckVersionAndAdvert.isUpApp = false;
    }

    @After
    @Override
    public void tearDown() throws Exception {
        // The base teardown runs first; the flags are cleared after it so a forced-update test
        // cannot leak isUpApp into another test class.
        super.tearDown();
        CheckVersionAndAdvert.isUpApp = false;
        Constants.HASNEWVERSION = false;
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // A non-forced release: MainActivity shows the update dialog rather than
        // ForceUpAppActivity, and the dialog shows the version and notes given here.
        server.releaseVersion("1.1", false, "修复已知问题", APK_SIZE);
        Activity main = openMain(server, PHONE, PASSWORD, 4);

        // await polls until dialogWith finds a dialog holding the update button, because the
        // version answer arrives asynchronously.
        Dialog update = await(() -> dialogWith(R.id.tv_updateapp_btn));
        assertEquals("是否升级到V1.1版本?", ((TextView) update.findViewById(R.id.tv_version_number)).getText().toString());
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.tv_updateapp_info)).getText().toString());
        // The click starts the download. The test checks no progress here and only waits for the
        // install request that follows.
        update.findViewById(R.id.tv_updateapp_btn).performClick();

        // The app saves the download in its files dir, named after the app_name string plus
        // ".apk".
        File apk = new File(main.getFilesDir(), main.getString(R.string.app_name) + ".apk");
        // The next activity started after the download is the install request: ACTION_VIEW on the
        // saved file.
        Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals(APK_SIZE, apk.length());
        // The server logs each request line. The APK path contains the published version, so it
        // proves the download used 1.1.
        assertTrue(server.received().contains("GET /files/driver-1.1.apk"));
        // A non-forced update does not set isUpApp; the forced test below expects the opposite.
        assertFalse(CheckVersionAndAdvert.isUpApp);
    }

    @Test
    public void aNewerVersionWithFewerPartsIsOfferedToo() throws Exception {
        // "2" has fewer dotted parts than the installed version (DevetoolsActivity shows v1.0 in
        // MyTabJobsTest), so this checks that the comparison still counts it as newer.
        server.releaseVersion("2", false, "修复已知问题", APK_SIZE);
        openMain(server, PHONE, PASSWORD, 4);
        Dialog update = await(() -> dialogWith(R.id.tv_updateapp_btn));
        assertEquals("是否升级到V2版本?", ((TextView) update.findViewById(R.id.tv_version_number)).getText().toString());
    }

    @Test
    public void aForcedVersionOpensTheForcedUpdateWhichShowsTheDownloadProgress() throws Exception {
        // forced=true sends MainActivity to ForceUpAppActivity instead of showing the dialog, and
        // sets isUpApp.
        server.releaseVersion("2.0", true, "必须升级", APK_SIZE);
        Activity force = next(openMain(server, PHONE, PASSWORD, 4), ForceUpAppActivity.class);
        assertTrue(CheckVersionAndAdvert.isUpApp);
        assertEquals("新版本V2.0", text(force, R.id.tv_up_title));
        assertEquals("必须升级", text(force, R.id.tv_up_value));

        // The download button shows a progress dialog. The wait requires both the full file size
        // and the closed dialog, so the final progress text is already set when it is read.
        force.findViewById(R.id.tv_up_app).performClick();
        File apk = new File(force.getFilesDir(), force.getString(R.string.app_name) + ".apk");
        await(() -> apk.length() == APK_SIZE && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_value)).getText()
                .toString());
    }

    @Test
    public void noNewerVersionShowsTheAdsWhichTheSplashShowsOnTheNextStart() throws Exception {
        // One "home" ad with a target URL and one "start" ad without one. The home ad fills the
        // banner dialog, and the start ad is cached for SplashActivity.
        server.addAd("home", "https://app.example/ad/spring", 0);
        server.addAd("start", null, 4);
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        // Waits until the ads answer has been written to the ad_info file; the splash screen reads
        // that file on the next start.
        await(() -> SerializeUtils.readServiceListFromFile("ad_info"));
        // No release was published, so no update dialog may appear before the ads.
        assertNull(dialogWith(R.id.tv_updateapp_btn));

        // The banner dialog comes 3 s after the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The dialog with a close button is the banner dialog.
        Dialog ad = await(() -> dialogWith(R.id.advertis_close));
        ViewGroup pages = (ViewGroup) ad.findViewById(R.id.banner);
        // The banner's first child is the ViewPager whose first page is the home ad.
        ViewPager pager = (ViewPager) pages.getChildAt(0);
        // Both images must be fetched: the start ad's image is downloaded now, so the next splash
        // can show it.
        await(() -> server.received().contains("GET /files/ad-home0.png")
                && server.received().contains("GET /files/ad-start0.png"));
        // Tapping the page opens MyWebActivity with the ad's URL and dismisses the banner dialog.
        pager.getChildAt(0).performClick();
        assertEquals("https://app.example/ad/spring", webUrl(main));
        assertFalse(ad.isShowing());

        // A second app start. Because the start ad was cached, the splash shows the ad layout and
        // hides the default layout.
        Activity splash = launchAfterConsent();
        await(() -> splash.findViewById(R.id.rl_advertis_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.rl_default_layout).getVisibility());
        assertTrue(splash instanceof SplashActivity);
    }
}
