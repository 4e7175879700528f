/*
 * String callback that moves results to the main thread. On error it first hides the progress
 * indicator and toasts a network-error message, then calls the optional onFailure hook. Subclasses
 * must implement only the (int, String) response hook.
 */
package com.draratra.driver95128.okhttps;

import android.os.Handler;
import android.os.Looper;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class OkCallBack extends StringCallback {
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Empty by default; override it to react after the toast has been shown.
     */
    public void onFailure(final Call call, final Exception e, final int id) {

    }

    public abstract void onResponse(int code, String result);

    @Override
    public void onError(final Call call, final Exception e, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before the toast and the hook, so a subclass never has to dismiss the
                // progress indicator itself on error.
                MyUtils.dismissProgress();
                MyUtils.showToast(MyApplication.getInstance().getApplication().getString(R.string.network_error));
                onFailure(call, e, id);
            }
        });
    }

    @Override
    public void onResponse(final String finalResult, final int finalCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The qualifier targets the abstract (int, String) overload, not this (String,
                // int) override, so the call does not recurse.
                OkCallBack.this.onResponse(finalCode, finalResult);
            }
        });
    }
}
