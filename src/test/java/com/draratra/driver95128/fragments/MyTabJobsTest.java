/*
 * Tests of the main screen's "my" tab, and of the work tab's menus, against BackendServer. Each
 * test sets fields on the server's driver record and sys config entries before openMain logs in,
 * switches tabs by clicking rb_my, then waits for the views or reads the URL handed to
 * MyWebActivity. PHONE, PASSWORD, text and webUrl are public static because the other job tests
 * import them. profileLoads counts profile requests in the server log, so a reload can be detected
 * by the count going up.
 */
package com.draratra.driver95128.fragments;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.nextIntent;
import static com.draratra.driver95128.Host.openMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.DevetoolsActivity;
import com.draratra.driver95128.activitys.ServiceScoreActivity;
import com.draratra.driver95128.activitys.UserInfoActivity;
import com.draratra.driver95128.webview.MyWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * The "my" tab from the main screen against the backend stand-in: profile, team badge, server menus and web entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest extends JobsTestBase {
    /**
     * Shared login used by the other job test classes too; changing it changes their logins.
     */
    public static final String PHONE = "13912345678";
    public static final String PASSWORD = "abc12345";

    @Test
    public void myTabShowsTheProfileTeamBadgeAndServerMenus() throws Exception {
        // addDriver returns the server-side record. Its fields are edited before login, so the app
        // reads these values in its first profile request.
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        driver.realName = "王师傅";
        driver.vehicleNo = "京A12345";
        // A loveTeam value of "1" is what the test expects to make the team badge visible.
        driver.meta.put("loveTeam", "1");
        // myMenu2 holds a JSON array with one html entry, which becomes exactly one row in the
        // "my" tab's menu list.
        server.setSysConfig("myMenu2", "[{\"type\":\"html\",\"title\":\"司机学堂\",\"uri\":\"https://app.example/school\","
                + "\"icon\":\"icon_message\"}]");
        server.setSysConfig("workMenu", "[{\"type\":\"html\",\"title\":\"热力图\",\"uri\":\"https://app.example/heat\","
                + "\"icon\":\"icon_message\"}]");
        // workAppMenu "1" makes the work tab's menu list visible, as checked further down.
        server.setSysConfig("workAppMenu", "1");
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        // The fragments are looked up by their tags "work" and "my"; their views exist as soon as
        // the main screen is open, before any tab is clicked.
        View work = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("work").getView();
        View my = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("my").getView();
        main.findViewById(R.id.rb_my).performClick();

        TextView name = my.findViewById(R.id.tv_user_name);
        // The profile loads asynchronously, so the test waits for the name instead of reading it
        // once.
        await(() -> "王师傅".equals(name.getText().toString()));
        assertEquals("京A12345", ((TextView) my.findViewById(R.id.tv_user_plate)).getText().toString());
        assertEquals("100分", ((TextView) my.findViewById(R.id.tv_fraction)).getText().toString());
        await(() -> my.findViewById(R.id.iv_love_team).getVisibility() == View.VISIBLE);

        ViewGroup myMenus = my.findViewById(R.id.ll_app_menus);
        // Waits until the menu list is built from the config; the list must hold the single
        // configured row.
        await(() -> myMenus.getChildCount() == 1);
        assertEquals("司机学堂", ((TextView) myMenus.getChildAt(0).findViewById(R.id.text)).getText().toString());
        myMenus.getChildAt(0).performClick();
        assertEquals("https://app.example/school", webUrl(main));
        ViewGroup workMenus = work.findViewById(R.id.ll_app_menus);
        assertEquals(View.VISIBLE, workMenus.getVisibility());
        assertEquals("热力图", ((TextView) workMenus.getChildAt(0).findViewById(R.id.title)).getText().toString());
        workMenus.getChildAt(0).performClick();
        assertEquals("https://app.example/heat", webUrl(main));

        // The token is read after login, because the server issues it at login and the web URLs
        // must carry it.
        String token = server.driver(PHONE).token;
        my.findViewById(R.id.my_apprentice).performClick();
        // The apprentice page gets the driver's id and token as the id and jwt query parameters.
        assertEquals("https://app.example/driver/disciple.html?id=" + driver.id + "&jwt=" + token, webUrl(main));
        my.findViewById(R.id.rl_location_list).performClick();
        assertEquals("https://app.example/driver/glory_local.html?id=" + driver.id + "&jwt=" + token, webUrl(main));
        my.findViewById(R.id.my_passenger).performClick();
        // Only the end of the invite URL is checked: it must name the driver as inviter.
        assertTrue(webUrl(main).endsWith("inviter=" + driver.id));
    }

    @Test
    public void profileUploadsTheHeadImageAndClosesAServiceType() throws Exception {
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        driver.realName = "王师傅";
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_head_layout).performClick();
        // Clicking the head area opens UserInfoActivity, which loads the profile again.
        Activity profile = next(main, UserInfoActivity.class);
        await(() -> "王师傅".equals(text(profile, R.id.tv_user_name)));
        assertEquals(PHONE, text(profile, R.id.tv_user_phone));
        RecyclerView types = profile.findViewById(R.id.recy_service_type);
        // The driver has one service type, shown as open (tv_open visible) until the close step
        // below.
        await(() -> types.getChildCount() == 1
                && types.getChildAt(0).findViewById(R.id.tv_open).getVisibility() == View.VISIBLE);

        // The count of profile requests before the upload; the later wait needs it to detect that
        // the "my" tab reloaded.
        long profileLoads = profileLoads();
        profile.findViewById(R.id.rl_head).performClick();
        // Host.pickPicture supplies the picked image. Its bytes are compared with what the server
        // stored.
        File picture = Host.pickPicture(profile);
        await(() -> driver.headImg != null);
        // The server stores uploads under the bos.dir system property, or under tmpdir/bos if it
        // is unset. The stored file's path is the headImg URL with its host prefix removed.
        String bosDir = System.getProperty("bos.dir", System.getProperty("java.io.tmpdir") + "/bos");
        File stored = new File(bosDir, driver.headImg.replace("https://bos.example/", ""));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
        // The new head shows from the photo storage, and the "my" tab loads its profile again.
        await(() -> server.received().contains("GET " + driver.headImg.replace("https://bos.example", ""))
                && profileLoads() > profileLoads);

        // Clicking the row asks for confirmation. After the positive button, the server's takes
        // entry for the type becomes 4 and the row shows tv_close.
        types.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> driver.takes.get("代驾") == 4
                && types.getChildAt(0).findViewById(R.id.tv_close).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serviceScoreAndDeveloperToolsShowTheStandInsValues() throws Exception {
        // serviceScore is set on the returned record, so the score screen must show 88.
        server.addDriver(PHONE, PASSWORD, 4).serviceScore = 88;
        // Both entries have visable "true", which makes the score row and the tools row visible in
        // the "my" tab.
        server.setSysConfig("myMenu2", "[{\"type\":\"server_score\",\"visable\":\"true\"},"
                + "{\"type\":\"devetools\",\"visable\":\"true\"}]");
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        main.findViewById(R.id.rb_my).performClick();
        View scoreRow = main.findViewById(R.id.item_server_score);
        await(() -> scoreRow.getVisibility() == View.VISIBLE);
        scoreRow.performClick();
        Activity score = next(main, ServiceScoreActivity.class);
        await(() -> "88".equals(text(score, R.id.tv_score)));
        ViewGroup levels = score.findViewById(R.id.ll_score_list);
        // Four level rows. With a score of 88, the second row carries the current marker.
        await(() -> levels.getChildCount() == 4);
        assertEquals("银牌(当前)", ((TextView) levels.getChildAt(1).findViewById(R.id.tv_level)).getText().toString());

        main.findViewById(R.id.item_devetools).performClick();
        Activity tools = next(main, DevetoolsActivity.class);
        assertEquals("v1.0", text(tools, R.id.tv_version));
        assertEquals(String.valueOf(server.driver(PHONE).id), text(tools, R.id.tv_driver_id));
        // The config is changed after the tools screen opened, so the new TTS engine can only
        // appear if the pull button fetches the configs again.
        server.setSysConfig("ttsEngineV2", "system");
        tools.findViewById(R.id.tv_pull_configs).performClick();
        await(() -> "system".equals(text(tools, R.id.tv_tts_engine)));
        assertEquals("配置已更新", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the log entries that equal the profile request line exactly; a line with anything
     * added would not count.
     */
    private long profileLoads() {
        return server.received().stream().filter("POST /java/driver/login/simple/info"::equals).count();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the web URL from the next intent for MyWebActivity started from the given activity,
     * under the "webview_url" extra.
     */
    public static String webUrl(Activity from) throws Exception {
        return nextIntent(from, MyWebActivity.class).getStringExtra("webview_url");
    }
}
