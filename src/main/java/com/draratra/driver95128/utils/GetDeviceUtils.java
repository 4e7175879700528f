/*
 * Gathers device, storage, screen, telephony and network facts, each through its own instance
 * method with no shared state, so the methods can be called in any order. The telephony getters go
 * through telephony, which yields null without READ_PHONE_STATE, and wrap the system call so a
 * refused or failing query ends as "" instead of an exception. The network lookups also turn
 * errors into "". Storage sizes come in whole megabytes and the screen size in inches.
 */
package com.draratra.driver95128.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Device facts reported to the server with the driver's device info (MainActivity.getDeviceInfo).
 * Values the system withholds (no permission, no SIM, newer Android) come back as "".
 */
public class GetDeviceUtils {

    public String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    public String getDeviceBoand() {
        return Build.BOARD;
    }

    public int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Free space of the internal storage in MB.
     */
    public long getAvailableInternalMemorySize(Context context) {
        // The context argument goes unused; the figures are for the partition holding
        // Environment.getDataDirectory().
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division rounds down: 1,572,864,000 free bytes give 1500 MB, and anything under
        // 1 MB gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Total size of the internal storage in MB.
     */
    public long getTotalInternalMemorySize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Rounded down to whole megabytes in the same way as the free size.
        return stat.getTotalBytes() / (1024 * 1024);
    }

    public int deviceWidth(Context context) {
        // Pixels from the context's display metrics, so width and height swap when the screen is
        // rotated.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen diagonal in inches, to one decimal.
     */
    public double getPingMuSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A zero or negative dpi would divide by zero below, so 0 is returned instead.
        if (dm.xdpi <= 0 || dm.ydpi <= 0) {
            return 0;
        }
        // Pixels over dots per inch give inches per side: 1080 px at 400 xdpi is 2.7 in, 1920 px
        // at 400 ydpi is 4.8 in, and the diagonal sqrt(7.29 + 23.04) ≈ 5.507 is rounded to 5.5.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    public String getIMEI(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return "";
        }
        try {
            // From API 26 getImei is used, and before that getDeviceId; a SecurityException or any
            // other failure lands in the catch and gives "".
            return nonNull(Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId());
        } catch (Exception e) {
            Timber.d("imei: %s", e.getMessage());
            return "";
        }
    }

    public String getPhone(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return "";
        }
        try {
            // A null number, as when the SIM stores none, becomes "".
            return nonNull(tm.getLine1Number());
        } catch (Exception e) {
            Timber.d("phone: %s", e.getMessage());
            return "";
        }
    }

    public String getIccId(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return "";
        }
        try {
            // Without a SIM or without the right to read it, the null or the exception both end as
            // "".
            return nonNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            Timber.d("iccid: %s", e.getMessage());
            return "";
        }
    }

    public String getIMSI(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return "";
        }
        try {
            // Handled like the ICCID: a null result or a refused call gives "".
            return nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            Timber.d("imsi: %s", e.getMessage());
            return "";
        }
    }

    /**
     * The hardware address of wlan0, as aa:bb:cc:dd:ee:ff.
     */
    public String getMac(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is looked at, ignoring case; a device without it
                // gets "".
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // A null hardware address ends the search at once with "", without trying other
                // interfaces.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // The colon goes before every byte but the first, so six bytes give five
                    // colons.
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints two lowercase hex digits per byte; a negative byte is formatted
                    // as unsigned, so -1 becomes "ff", not a sign-extended value.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Timber.d("mac: %s", e.getMessage());
        }
        return "";
    }

    /**
     * "WIFI", "MOBILE", another connection type's name, or "NONE" without a connection.
     */
    public String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected type returns NetworkInfo's own type name unchanged.
        return info.getTypeName();
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public String getIPAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and loopback addresses are
                // checked again below, so a loopback address is never returned.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are passed over; the first IPv4 in enumeration order wins,
                    // whichever network is the active one.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Timber.d("ip: %s", e.getMessage());
        }
        // Also the result when no interface has a qualifying address.
        return "";
    }

    public String getDeviceABS() {
        // Build.SUPPORTED_ABIS lists the ABIs in order of preference, so the text reads like
        // "arm64-v8a,armeabi-v7a,armeabi".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    private static TelephonyManager telephony(Context context) {
        // Returning null without READ_PHONE_STATE makes each caller answer "" without asking the
        // system; with the permission, a null service is handled by the callers in the same way.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
