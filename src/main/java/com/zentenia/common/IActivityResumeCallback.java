package com.zentenia.common;

import android.app.Activity;

/**
 * Told when any activity of the app resumes (see {@link ActivityMgr#registerActivitResumeEvent}).
 */
public interface IActivityResumeCallback {
    /**
     * activity is whichever of the app's activities just resumed.
     */
    void onActivityResume(Activity activity);
}
