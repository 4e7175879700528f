// Stand-in for okhttputils' BitmapCallback: the response body decoded as an image.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        // Throws on undecodable bodies, whereas okhttputils passes null to onResponse.
        if (bitmap == null) {
            throw new IOException("Response is not an image: " + response.request().url());
        }
        return bitmap;
    }
}
