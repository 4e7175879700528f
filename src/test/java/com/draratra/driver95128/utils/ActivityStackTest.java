/*
 * Builds two minimal BaseActivity screens with Robolectric and follows MyActivityManager's shared
 * stack as they open and close. The most recently created screen is current. removeActivity
 * finishes a screen and exposes the one below it. A screen closed by its own finish() stops being
 * current as well. removeALLActivity finishes what remains and leaves no current screen.
 */
package com.draratra.driver95128.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draratra.driver95128.MyActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens built on BaseActivity join MyActivityManager's stack; removeActivity closes one,
 * removeALLActivity closes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    /**
     * Gives BaseActivity a bare View as content and an empty click setup. NetChangeReceiverTest
     * reuses this class as a host screen.
     */
    public static class FirstScreen extends BaseActivity {
        @Override
        protected void initView() {
            setContentView(new View(this));
        }

        @Override
        protected void initClick() {
        }
    }

    /**
     * A separate class so that activityIsRunning can tell it apart from FirstScreen by class
     * alone.
     */
    public static class SecondScreen extends FirstScreen {
    }

    @Test
    public void stackTracksOpensAndCloses() {
        MyActivityManager manager = MyActivityManager.getInstance();
        // The manager is a singleton, so it is emptied first to drop screens left over from other
        // tests.
        manager.removeALLActivity();
        FirstScreen first = Robolectric.buildActivity(FirstScreen.class).setup().get();
        SecondScreen second = Robolectric.buildActivity(SecondScreen.class).setup().get();

        assertEquals(second, manager.currentActivity());
        assertTrue(manager.activityIsRunning(SecondScreen.class));

        // After removal, second is finishing and no SecondScreen counts as running, while first
        // becomes current again.
        manager.removeActivity(second);
        assertTrue(second.isFinishing());
        assertFalse(manager.activityIsRunning(SecondScreen.class));
        assertEquals(first, manager.currentActivity());

        // A screen closed by the back key (finish) is no longer current either.
        SecondScreen third = Robolectric.buildActivity(SecondScreen.class).setup().get();
        // third is never handed to removeActivity. Only finish() takes it off the top.
        third.finish();
        assertEquals(first, manager.currentActivity());

        manager.removeALLActivity();
        assertTrue(first.isFinishing());
        assertNull(manager.currentActivity());
    }
}
