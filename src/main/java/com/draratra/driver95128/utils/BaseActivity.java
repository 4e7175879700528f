package com.draratra.driver95128.utils;

import android.graphics.Color;
import android.os.Bundle;

import com.zentenia.common.BaseAppCompatActivity;

import com.draratra.driver95128.MyActivityManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Base of most screens: registers the screen with MyActivityManager (so removeActivity can close
 * it), makes the status bar transparent, then builds the screen through initView and initClick.
 */
public abstract class BaseActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before any window or view work.
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().addActivity(this);
        QMUIStatusBarHelper.translucent(this, Color.TRANSPARENT);
        // Order matters here. initClick attaches listeners to the views initView finds, so
        // swapping the two calls would leave those views null.
        initView();
        initClick();
    }

    /**
     * Sets the content view and looks up the views.
     */
    protected abstract void initView();

    /**
     * Attaches the listeners to the views found in initView.
     */
    protected abstract void initClick();

    /**
     * Status bar text and icons: white when isWhite, otherwise black.
     */
    protected void setStatusBarTextColor(boolean isWhite) {
        if (isWhite) {
            // Dark mode means light (white) status bar text, which is why isWhite selects it.
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }
}
