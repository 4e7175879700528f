// Stand-in for okhttputils' base Callback (com.zhy.http.okhttp.callback): turns a successful
// okhttp response into a result, then gets that result or the error (on the main thread).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the network thread; a thrown exception is reported through onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
