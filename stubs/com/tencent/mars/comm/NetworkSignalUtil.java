// Stand-in for Tencent Mars' NetworkSignalUtil (com.tencent.mars.comm), part of the native Mars
// library: the phone's current GSM signal strength as TelephonyManager reports it (0 when there is
// no reading).
package com.tencent.mars.comm;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetworkSignalUtil {
    private static Context context;

    public static void InitNetworkSignalUtil(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static long getGSMSignalStrength() {
        if (context == null) {
            return 0;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = telephony == null ? null : telephony.getSignalStrength();
            return strength == null ? 0 : strength.getGsmSignalStrength();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
