package com.draratra.driver95128.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper. An instance keeps the given content view clear of the keyboard: while the
 * keyboard is up the view gets a bottom padding of the keyboard's height, so the focused input
 * field can scroll above it.
 */
public class KeyboardUtil {

    private final Activity activity;
    private final View contentView;
    private final int originalBottomPadding;

    public KeyboardUtil(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        // Captured once, before any keyboard padding exists, so every layout pass adds the
        // keyboard height to the original padding rather than to an already enlarged one.
        this.originalBottomPadding = contentView.getPaddingBottom();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View decorView = activity.getWindow().getDecorView();
                    Rect visible = new Rect();
                    decorView.getWindowVisibleDisplayFrame(visible);
                    int screenHeight = decorView.getRootView().getHeight();
                    // The root view spans the whole window while the visible frame ends at the
                    // keyboard's top. With a 2000 px screen and visible.bottom 1200, this is 800,
                    // above 2000 / 6 = 333, so the padding becomes original + 800.
                    int keyboardHeight = screenHeight - visible.bottom;
                    // Less than a sixth of the screen is a navigation bar, not a keyboard.
                    int bottom = keyboardHeight > screenHeight / 6
                            ? originalBottomPadding + keyboardHeight : originalBottomPadding;
                    // setPadding requests another layout, which calls this listener again; only
                    // changing a differing value keeps that from looping.
                    if (contentView.getPaddingBottom() != bottom) {
                        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                                contentView.getPaddingRight(), bottom);
                    }
                }
            };

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
