package com.draratra.driver95128.fragments;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.nextIntent;
import static com.draratra.driver95128.Host.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.R;
import com.draratra.driver95128.webview.MyWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The "my" tab from the main screen against the backend stand-in: profile, team badge, server menus and web entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
    static final String PHONE = "13912345678";
    static final String PASSWORD = "abc12345";

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.quiet();
    }

    @Test
    public void myTabShowsTheProfileTeamBadgeAndServerMenus() throws Exception {
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        driver.realName = "王师傅";
        driver.vehicleNo = "京A12345";
        driver.meta.put("loveTeam", "1");
        server.setSysConfig("myMenu2", "[{\"type\":\"html\",\"title\":\"司机学堂\",\"uri\":\"https://app.example/school\","
                + "\"icon\":\"icon_message\"}]");
        server.setSysConfig("workMenu", "[{\"type\":\"html\",\"title\":\"热力图\",\"uri\":\"https://app.example/heat\","
                + "\"icon\":\"icon_message\"}]");
        server.setSysConfig("workAppMenu", "1");
        Activity main = openMain(server, PHONE, PASSWORD, 4);
        View work = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("work").getView();
        View my = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("my").getView();
        main.findViewById(R.id.rb_my).performClick();

        TextView name = my.findViewById(R.id.tv_user_name);
        await(() -> "王师傅".equals(name.getText().toString()));
        assertEquals("京A12345", ((TextView) my.findViewById(R.id.tv_user_plate)).getText().toString());
        assertEquals("100分", ((TextView) my.findViewById(R.id.tv_fraction)).getText().toString());
        await(() -> my.findViewById(R.id.iv_love_team).getVisibility() == View.VISIBLE);

        ViewGroup myMenus = my.findViewById(R.id.ll_app_menus);
        await(() -> myMenus.getChildCount() == 1);
        assertEquals("司机学堂", ((TextView) myMenus.getChildAt(0).findViewById(R.id.text)).getText().toString());
        myMenus.getChildAt(0).performClick();
        assertEquals("https://app.example/school", webUrl(main));
        ViewGroup workMenus = work.findViewById(R.id.ll_app_menus);
        assertEquals(View.VISIBLE, workMenus.getVisibility());
        assertEquals("热力图", ((TextView) workMenus.getChildAt(0).findViewById(R.id.title)).getText().toString());
        workMenus.getChildAt(0).performClick();
        assertEquals("https://app.example/heat", webUrl(main));

        String token = server.driver(PHONE).token;
        my.findViewById(R.id.my_apprentice).performClick();
        assertEquals("https://app.example/driver/disciple.html?id=" + driver.id + "&jwt=" + token, webUrl(main));
        my.findViewById(R.id.rl_location_list).performClick();
        assertEquals("https://app.example/driver/glory_local.html?id=" + driver.id + "&jwt=" + token, webUrl(main));
        my.findViewById(R.id.my_passenger).performClick();
        assertTrue(webUrl(main).endsWith("inviter=" + driver.id));
    }

    static String webUrl(Activity from) throws Exception {
        return nextIntent(from, MyWebActivity.class).getStringExtra("webview_url");
    }
}
