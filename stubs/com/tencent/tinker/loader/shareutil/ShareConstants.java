/*
 * Stand-in for com.tencent.tinker.loader.shareutil.ShareConstants of Tencent Tinker's loader
 * (com.tencent.tinker:tinker-android-loader), which is not served here. Only the flag the app uses.
 */
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {

    /** Patching of dex, native libraries and resources (one bit each) all enabled. */
    public static final int TINKER_ENABLE_ALL = 0x07;
}
