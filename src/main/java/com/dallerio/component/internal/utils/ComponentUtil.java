/*
 * Static helpers for the plugin component framework. They read the host app's version, test class
 * ancestry by class name through Reflector, and resolve the real target and theme of intents that
 * carry plugin extras. They also copy a plugin APK's native libraries and copy an asset into a
 * private tmp directory. For native libraries, copyNativeLib tries ABIs in preference order and
 * findAndCopyNativeLib scans the zip entries. The copy step writes each matching .so and stores a
 * version per package and library through Settings, so unchanged libraries are skipped on later
 * runs.
 */
package com.dallerio.component.internal.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.dallerio.component.Components;
import com.dallerio.component.internal.Component;
import com.dallerio.component.utils.IOUtils;
import com.dallerio.component.utils.Reflector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ComponentUtil {
    public static final String TAG = "Dallerio.ComponentUtil";

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Returns 0 when the package lookup throws; the exception is logged.
     */
    public static int getAppVersionCode(Context ctx) {
        int version = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(getPackageName(ctx), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return version;
    }

    /**
     * Returns null when the package lookup throws.
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = null;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(getPackageName(ctx), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return versionName;
    }

    public static boolean isFragment(Class<?> clazz) {
        return (isV4Fragment(clazz) || ComponentUtil.isAndroidXFragment(clazz));
    }

    public static boolean isV4Fragment(Class<?> clazz) {
        return isExtends(clazz, "androidx.fragment.app.Fragment");
    }

    public static boolean isAndroidXFragment(Class<?> clazz) {
        return isExtends(clazz, "androidx.fragment.app.Fragment");
    }

    public static boolean isActivity(Class<?> clazz) {
        return isExtends(clazz, Activity.class);
    }

    /**
     * Unlike the String overload below, exceptions from the reflector are not caught here.
     */
    public static boolean isExtends(Class<?> subClass, Class<?> parentClass) {
        return Reflector.QuietReflector.on(subClass).isExtends(parentClass.getName());
    }

    /**
     * Any exception from the reflector, such as a class that cannot be resolved, becomes false.
     */
    public static boolean isExtends(Class<?> subClass, String parentName) {
        try {
            return Reflector.QuietReflector.on(subClass).isExtends(parentName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Plugin intents carry the real target in package and class extras; other intents use their
     * explicit component. A null intent gives null.
     */
    public static ComponentName getComponent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (isIntentFromPlugin(intent)) {
            String packageName = intent.getStringExtra(Components.KEY_COMPONENT_PACKAGE);
            String className = intent.getStringExtra(Components.KEY_COMPONENT_CLASS);
            return new ComponentName(packageName, className);
        } else {
            return intent.getComponent();
        }
    }

    public static boolean isIntentFromPlugin(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(Components.KEY_COMPONENT_PLUGIN, false);
    }

    public static boolean isProxy(Context context, Intent intent) throws ClassNotFoundException {
        return Components.getInstance(context).getComponentsHandler().isProxy(intent);
    }

    /**
     * Theme order: explicit theme extra, then the activity's theme, then the application's theme,
     * else 0.
     */
    public static int getTheme(Context ctx, Intent intent) {
        int theme = intent.getIntExtra(Components.KEY_COMPONENT_THEME, 0);
        if (theme != 0) {
            return theme;
        }
        return getPluginTheme(ctx, getComponent(intent));
    }

    /**
     * Returns 0 when no component is registered for the name.
     */
    public static int getPluginTheme(Context ctx, ComponentName componentName) {
        Components components = Components.getInstance(ctx);
        Component pluginInfo = components.getComponent(componentName);
        if (pluginInfo == null) {
            return 0;
        }

        ActivityInfo actInfo = pluginInfo.getActivityInfo(componentName);
        if (actInfo != null && actInfo.theme != 0) {
            return actInfo.theme;
        }

        ApplicationInfo appInfo = pluginInfo.getApplicationInfo();
        if (appInfo != null && appInfo.theme != 0) {
            return appInfo.theme;
        }

        return 0;
    }

    /**
     * Copy libraries for apk.
     *
     * @param p the package contains the libraries to be copied.
     */
    public static void copyNativeLib(File apkFile, Context ctx, PackageInfo p, File libraryPath) throws Exception {
        long startTime = System.currentTimeMillis();
        ZipFile zipFile = new ZipFile(apkFile.getAbsolutePath());
        try {
            // On API 21 and up, each ABI in SUPPORTED_ABIS is tried in preference order until one
            // reports success; older devices try only CPU_ABI.
            if (Build.VERSION.SDK_INT >= 21) {
                String[] abis = Build.SUPPORTED_ABIS;
                for (String abi : abis) {
                    if (findAndCopyNativeLib(zipFile, ctx, abi, p, libraryPath)) {
                        return;
                    }
                }
            } else {
                if (findAndCopyNativeLib(zipFile, ctx, Build.CPU_ABI, p, libraryPath)) {
                    return;
                }
            }
            // fall back to armeabi when no supported abi matched
            findAndCopyNativeLib(zipFile, ctx, "armeabi", p, libraryPath);

        } finally {
            // The zip is closed whether copying returns early or throws.
            zipFile.close();
            Log.d(TAG, "Done! +" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * True when .so files under lib/<abi>/ were found (copied or already current), or when no
     * entry reached the lib/ test, so the caller stops. False means lib/ entries exist but none
     * for this ABI. Example: an APK with only lib/armeabi-v7a/a.so asked for arm64-v8a sets
     * findLib but not findSo, so the result is false.
     */
    private static boolean findAndCopyNativeLib(ZipFile zipFile, Context ctx, String targetAbi, PackageInfo p, File libraryPath) throws Exception {
        Log.d(TAG, "Try to copy plugin's cup arch: " + targetAbi);
        byte[] buffer = null;
        boolean findSo = false;
        boolean findLib = false;

        String libPrefix = "lib/" + targetAbi + "/";
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();

            //some quick judgement
            {
                // Names not starting with 'l' are skipped before any prefix test.
                char c = name.charAt(0);
                if (c < 'l') {
                    continue;
                }
                if (c > 'l') {
                    continue;
                }
            }
            // findLib is set for the first entry that gets past this test; after that, this prefix
            // test is skipped and only the .so and ABI test below filters.
            if (!findLib && !name.startsWith("lib/")) {
                continue;
            }

            if (name.endsWith(".so") && name.startsWith(libPrefix)) {
                // Allocated on the first matching library only; its allocation also records that
                // this ABI has .so files.
                if (buffer == null) {
                    Log.d(TAG, "Found plugin's cup arch dir: " + targetAbi);

                    buffer = new byte[8192];
                    findSo = true;
                }
                // Only the last path segment is kept, so every library lands directly in
                // libraryPath.
                String libName = name.substring(name.lastIndexOf('/') + 1);
                Log.d(TAG, "verify so " + libName);
                File destFile = new File(libraryPath, libName);

                String key = p.packageName + "_" + libName;
                // Copies when the file is missing or the stored version for package_library
                // differs from the plugin's versionCode; the stored value reads as 0 when never
                // set.
                if (!destFile.exists() || Settings.getSoVersion(ctx, key) != p.versionCode) {
                    OutputStream os = new FileOutputStream(destFile);
                    Log.d(TAG, "copy so " + entry.getName() + " of " + targetAbi);
                    copySo(buffer, zipFile.getInputStream(entry), os);
                    // Recorded only after copySo returns, so a copy that throws is attempted again
                    // next time.
                    Settings.setSoVersion(ctx, key, p.versionCode);
                } else {
                    Log.d(TAG, "skip existing so : " + entry.getName());
                }
            }
            findLib = true;
        }
        if (!findLib) {
            Log.d(TAG, "Fast skip all!");
            return true;
        }
        return findSo;
    }

    /**
     * Reads through the caller's 8 KB buffer until read returns 0 or less, then flushes and closes
     * the wrappers and both underlying streams.
     */
    private static void copySo(byte[] buffer, InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
        int count = 0;
        while ((count = bufferedInput.read(buffer)) > 0) {
            bufferedOutput.write(buffer, 0, count);
        }
        bufferedOutput.flush();
        bufferedOutput.close();
        output.close();
        bufferedInput.close();
        input.close();
    }

    /**
     * Strips one leading '/' from the asset path, then writes the asset into the app's private
     * "tmp" directory under its last path segment, replacing any existing file. Any exception
     * returns null; both streams are closed quietly either way.
     */
    public static File downloadFileFromAsset(Context ctx, String source) {
        File destFile = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {

            if (source.startsWith("/")) {
                source = source.substring(1);
            }

            is = ctx.getAssets().open(source);
            String pluginName = source.substring(source.lastIndexOf("/") + 1);
            File temDir = ctx.getDir("tmp", Context.MODE_PRIVATE);
            if (!temDir.exists()) {
                temDir.mkdirs();
            }
            destFile = new File(temDir.getAbsolutePath(), pluginName);
            fos = new FileOutputStream(destFile);
            IOUtils.copy(is, fos);

        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }

        return destFile;
    }
}
