package com.draratra.driver95128.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for code that already runs off the main thread.
 */
public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client lets all calls reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON text to the url and returns the answer's body; a non-2xx answer throws.
     */
    public static String doJson(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // try-with-resources closes the response, which releases the connection even when the
        // status check throws.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }
}
