// Stand-in for Tencent Mars' WakerLock (com.tencent.mars.comm), part of the native Mars library: a
// partial wake lock through PowerManager, held from lock() until unLock().
package com.tencent.mars.comm;

import android.content.Context;
import android.os.PowerManager;

public class WakerLock {
    private final PowerManager.WakeLock wakeLock;

    public WakerLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "driver:WakerLock");
        wakeLock.setReferenceCounted(false);
    }

    public void lock() {
        wakeLock.acquire();
    }

    public void unLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
