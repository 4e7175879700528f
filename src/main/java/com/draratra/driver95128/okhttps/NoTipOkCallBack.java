/*
 * Adapts the string callback to two abstract hooks that subclasses implement, posting each one to
 * the main thread. No progress or toast handling is done here.
 */
package com.draratra.driver95128.okhttps;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class NoTipOkCallBack extends StringCallback {
    /**
     * Bound to the main looper, so both hooks run on the UI thread whatever thread delivers the
     * result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Call call, Exception e, int id);

    public abstract void onResponse(int code, String result);

    @Override
    public void onError(final Call call, final Exception e, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e, id);
            }
        });
    }

    @Override
    public void onResponse(final String finalResult, final int finalCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(finalCode, finalResult);
            }
        });
    }
}
