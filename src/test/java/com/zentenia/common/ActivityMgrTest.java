/*
 * Drives ActivityMgr, initialised on the plain Application before each test, against activities
 * moved step by step through Robolectric controllers. The first test checks that getLastActivity
 * follows the activity created or resumed last, that registered pause and resume callbacks fire in
 * order, and that destroyed activities leave the list until none remain. The second test runs a
 * BaseAppCompatActivity subclass on top. It shows that a permission request and a
 * startActivityForResult made through the manager reach their callbacks once the activity receives
 * the results.
 */
package com.zentenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity stack that getLastActivity() and the permission/result requests of MyUtils rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityMgrTest {

    /**
     * Plain Activity subclasses. The manager tracks them even though they do not extend
     * BaseAppCompatActivity.
     */
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    public static class ScreenActivity extends BaseAppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat activity needs an AppCompat theme before super.onCreate, or it throws
            // IllegalStateException.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The manager is a singleton, so init runs again before every test on the same instance.
     */
    private final ActivityMgr mgr = ActivityMgr.getInstance();

    @Before
    public void init() {
        mgr.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void topIsTheLastCreatedOrResumedActivityAndPauseResumeAreDispatched() {
        List<String> events = new ArrayList<>();
        mgr.registerActivitPauseEvent(a -> events.add("pause " + a.getClass().getSimpleName()));
        mgr.registerActivitResumeEvent(a -> events.add("resume " + a.getClass().getSimpleName()));

        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // first is paused and stopped before second is built, as when a new screen covers it.
        first.pause().stop();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        assertSame(second.get(), mgr.getLastActivity());
        // The list keeps creation order, first then second.
        assertEquals(Arrays.asList(first.get(), second.get()), mgr.getActivities());
        assertTrue(mgr.contains(SecondActivity.class.getName()));

        // back from the second screen: the first is on top as soon as it resumes
        events.clear();
        second.pause();
        first.restart().resume();
        assertSame(first.get(), mgr.getLastActivity());
        // Stopping and destroying second adds no event, and neither does restarting first. The
        // list ends up holding exactly the pause and the resume.
        second.stop().destroy();
        assertEquals(Arrays.asList("pause SecondActivity", "resume FirstActivity"), events);
        assertFalse(mgr.contains(SecondActivity.class.getName()));

        first.pause().stop().destroy();
        // After both are destroyed, nothing counts as created and there is no last activity.
        assertFalse(mgr.hasActivityCreated());
        assertNull(mgr.getLastActivity());
    }

    @Test
    public void permissionAndActivityResultsReachTheirCallbacksThroughTheBaseActivity() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // No permission has been granted under Robolectric here, so the check is false and the
        // request goes out.
        assertFalse(mgr.hasPermission(permissions));

        // The lambda can only capture effectively final locals, so the result is written into an
        // array cell.
        int[][] answer = new int[1][];
        mgr.requestPermissions(456, permissions).onRequestPermissionsResult((code, perms, grantResults) -> answer[0] = grantResults);
        assertEquals(456, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant is delivered with the same code 456, and the manager passes it to the callback
        // registered for that request.
        activity.onRequestPermissionsResult(456, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, answer[0][0]);

        // -99 is a value the callback never sets, so RESULT_OK can only come from the callback.
        int[] result = {-99};
        Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        mgr.startActivityForResult(settings, 99).onActivityResult((code, resultCode, data) -> result[0] = resultCode);
        // The shadow matches this intent to the recorded startActivityForResult and supplies
        // request code 99 from that record.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, result[0]);
    }
}
