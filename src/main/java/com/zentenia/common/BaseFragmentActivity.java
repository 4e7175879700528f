package com.zentenia.common;

/**
 * Base of screens that host fragments (MainActivity). An AppCompatActivity is a FragmentActivity, so
 * it shares {@link BaseAppCompatActivity}'s result and permission dispatch.
 */
public class BaseFragmentActivity extends BaseAppCompatActivity {
}
