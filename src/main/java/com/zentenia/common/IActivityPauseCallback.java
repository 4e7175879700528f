package com.zentenia.common;

import android.app.Activity;

/**
 * Told when any activity of the app pauses (see {@link ActivityMgr#registerActivitPauseEvent}).
 */
public interface IActivityPauseCallback {
    /**
     * activity is whichever of the app's activities just paused.
     */
    void onActivityPause(Activity activity);
}
