/*
 * Tells the phone's vendor family by comparing fixed lower-case names, ignoring case, with
 * Build.MANUFACTURER or Build.BRAND, so a sub-brand phone also matches its parent family's check.
 */
package com.zentenia.util.permission;

import android.os.Build;

/**
 * 手机厂商判断，by Build.MANUFACTURER (and BRAND for sub-brands such as Redmi, Honor or iQOO).
 */
public class Mobile {

    private Mobile() {}

    public static boolean huawei() {
        return is("huawei") || is("honor");
    }

    public static boolean xiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean oppo() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean vivo() {
        return is("vivo") || is("iqoo");
    }

    public static boolean samsung() {
        return is("samsung");
    }

    private static boolean is(String name) {
        // Either field may carry the name, so both are tried; a null field simply gives false from
        // equalsIgnoreCase.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
