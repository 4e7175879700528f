package com.zentenia.common;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens: hands every activity result and permission answer to
 * {@link ActivityMgr}, which passes it to the {@link IActivityOnActivityResult} or
 * {@link IActivityOnRequestPermissionsResult} waiting for that request code.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after super, so the framework's own handling is finished before ActivityMgr hands
        // the result to the listener waiting for this request code.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same order for permission answers: the framework first, then ActivityMgr.
        ActivityMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
