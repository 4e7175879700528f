package com.zentenia.common;

import android.content.Intent;

/**
 * Result of an activity started through {@link ActivityMgr#startActivityForResult(Intent, int)}.
 */
public interface IActivityOnActivityResult {
    /**
     * requestCode is the one given when starting; data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
