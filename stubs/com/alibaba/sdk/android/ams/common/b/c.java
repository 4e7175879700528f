// Stand-in for an obfuscated class of the Aliyun push SDK (com.alibaba.sdk.android.ams.common.b.c).
// The app calls c.a().b() right after binding the account and tags, so here a() is the single
// instance and b() records that the bindings were handed to the push channel (a timestamp and a log
// line).
package com.alibaba.sdk.android.ams.common.b;

import timber.log.Timber;

public class c {
    private static final c INSTANCE = new c();

    private volatile long lastSync;

    public static c a() {
        return INSTANCE;
    }

    public void b() {
        lastSync = System.currentTimeMillis();
        Timber.d("push bindings handed to the channel at %d", lastSync);
    }
}
