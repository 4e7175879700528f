/*
 * Shows a confirm dialog at once and returns it so the caller can dismiss it later. The public
 * overloads fill in defaults (no title, "取消"/"确定", cancelable) and all pass to one private
 * builder, which wraps the caller's listener so it never sees Android's own button constants.
 */
package com.zentenia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框。The listener gets which = 0 for the left (cancel) button and 1 for the right (confirm)
 * button; both buttons close the dialog.
 */
public class DialogUtils {

    private static final String DEFAULT_CANCEL = "取消";

    private static final String DEFAULT_CONFIRM = "确定";

    public static AlertDialog showComfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Shorthand for a message with no title, the default texts and a cancelable dialog.
        return showComfirmDialog(context, null, DEFAULT_CANCEL, DEFAULT_CONFIRM, message, true, listener);
    }

    public static AlertDialog showComfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return showComfirmDialog(context, title, DEFAULT_CANCEL, DEFAULT_CONFIRM, message, true, listener);
    }

    public static AlertDialog showComfirmDialog(Context context, String cancelText, String confirmText, String message, DialogInterface.OnClickListener listener) {
        return showComfirmDialog(context, null, cancelText, confirmText, message, true, listener);
    }

    /**
     * cancelable false keeps the dialog up on back and outside taps, so one of the buttons must be
     * chosen.
     */
    public static AlertDialog showComfirmDialog(Context context, String cancelText, String confirmText, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        return showComfirmDialog(context, null, cancelText, confirmText, message, cancelable, listener);
    }

    /**
     * The dialog is already on screen when this returns. Back or an outside tap closes it without
     * calling the listener, so the listener only ever sees button clicks.
     */
    private static AlertDialog showComfirmDialog(Context context, String title, String cancelText, String confirmText,
                                                 String message, boolean cancelable, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener both buttons still just close the dialog.
                        if (listener != null) {
                            // Android passes DialogInterface.BUTTON_NEGATIVE (-2) here; it is
                            // swapped for 0.
                            listener.onClick(dialog, 0);
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Android passes BUTTON_POSITIVE (-1); the listener gets 1 instead.
                            listener.onClick(dialog, 1);
                        }
                    }
                });
        // When title is null, setTitle is never called, so the dialog has no title bar.
        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // setCancelable covers only the back key, so outside taps are set to match here.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
