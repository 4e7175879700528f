package com.zentenia.common;

import android.os.Bundle;

import com.draratra.driver95128.MyActivityManager;

/**
 * Base of screens that host fragments (MainActivity). An AppCompatActivity is a FragmentActivity, so
 * it shares {@link BaseAppCompatActivity}'s result and permission dispatch. Like BaseActivity, it
 * registers the screen with MyActivityManager.
 */
public class BaseFragmentActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate has set the activity up.
        MyActivityManager.getInstance().addActivity(this);
    }
}
