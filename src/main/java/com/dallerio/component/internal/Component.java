package com.dallerio.component.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.dallerio.component.Components;
import com.dallerio.component.internal.exception.ComponentException;
import com.dallerio.component.internal.utils.ComponentUtil;
import com.dallerio.component.internal.utils.PackageParserCompat;
import com.dallerio.component.utils.DexPatcher;
import com.dallerio.component.utils.Reflector;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * One component APK (a {@code .component} file). Building it only reads the package (name,
 * version, meta-data); {@link #combine()} makes its code loadable. The meta-data
 * {@link Components#KEY_COMPONENT_COMBINE} says how: {@link Components#COMBINE_PATCH} merges its
 * dex into the host class loader (kept in the patch dir), anything else (default
 * {@link Components#COMBINE_PLUGIN}) is a plug-in with its own class loader (kept in the plugin
 * dir). Resources, theme and Application are made when first asked for.
 */
public class Component {
    public static final String LOG_TAG = "Dallerio.Component";

    protected final Components mComponents;
    protected final Context mHostContext;
    protected final File mLocation;
    protected final PackageInfo mPackageInfo;
    protected final String mCombine;
    protected ClassLoader mClassLoader;
    protected Resources mResources;
    protected Resources.Theme mTheme;
    protected Application mApplication;

    public Component(Components components, Context context, File apk) throws Exception {
        mComponents = components;
        mHostContext = context;
        mLocation = apk;
        PackageInfo info = PackageParserCompat.parsePackage(context, apk);
        // A file the parser can't read, or one without a package name or application info, is
        // rejected here, so the getters below never meet a null name or application info.
        if (info == null || info.packageName == null || info.applicationInfo == null) {
            throw new ComponentException(Components.ERROR_INVALID_PACKAGE, "Invalid package: " + apk.getAbsolutePath());
        }
        // The archive is not installed: its code and resources are read from the file itself.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        mPackageInfo = info;
        Bundle metaData = info.applicationInfo.metaData;
        String combine = metaData != null ? metaData.getString(Components.KEY_COMPONENT_COMBINE) : null;
        // Missing meta-data and a missing key both mean a plug-in; only the exact COMBINE_PATCH
        // value makes a patch (see isPatch).
        mCombine = combine != null ? combine : Components.COMBINE_PLUGIN;
    }

    /**
     * Makes the component's code loadable: copies its native libraries, opens its dex with a
     * DexClassLoader whose parent is the host's, and for a patch merges that dex in front of the
     * host class loader.
     */
    public void combine() throws Exception {
        // Each component gets its own optimized-dex and native-library directories, named by
        // package, so two components never share them.
        File optimizedDir = getComponentDir(Components.OPTIMIZE_DIR);
        File nativeDir = getComponentDir(Components.NATIVE_DIR);
        // Native libraries are copied before the loader is built, because the loader is given
        // nativeDir as its library path.
        ComponentUtil.copyNativeLib(mLocation, mHostContext, mPackageInfo, nativeDir);
        // Android 14 loads dex only from files that cannot be written.
        mLocation.setReadOnly();
        ClassLoader hostClassLoader = mHostContext.getClassLoader();
        DexClassLoader classLoader = new DexClassLoader(mLocation.getAbsolutePath(), optimizedDir.getAbsolutePath(),
                nativeDir.getAbsolutePath(), hostClassLoader);
        // mClassLoader is set only after patching returns; if the patch throws, getClassLoader
        // stays null.
        if (isPatch()) {
            DexPatcher.patch(classLoader, hostClassLoader);
        }
        mClassLoader = classLoader;
        Log.d(LOG_TAG, "combine " + getPackageName() + " as " + mCombine);
    }

    protected File getComponentDir(String type) {
        // The host's private directory for the type, with one subdirectory per package name.
        File dir = new File(mHostContext.getDir(type, Context.MODE_PRIVATE), getPackageName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public boolean isPatch() {
        return Components.COMBINE_PATCH.equals(mCombine);
    }

    public boolean isPlugin() {
        return !isPatch();
    }

    public Components getComponents() {
        return mComponents;
    }

    public String getPackageName() {
        return mPackageInfo.packageName;
    }

    public int getVersionCode() {
        return mPackageInfo.versionCode;
    }

    public String getLocation() {
        return mLocation.getAbsolutePath();
    }

    public ApplicationInfo getApplicationInfo() {
        return mPackageInfo.applicationInfo;
    }

    /**
     * The activity of this component with the class name of the given ComponentName, or null.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName) {
        // No match, or no activities parsed, gives null. Only the class name is compared, not the
        // ComponentName's package.
        if (componentName == null || mPackageInfo.activities == null) {
            return null;
        }
        for (ActivityInfo info : mPackageInfo.activities) {
            if (info.name.equals(componentName.getClassName())) {
                return info;
            }
        }
        return null;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public PackageManager getPackageManager() {
        return mHostContext.getPackageManager();
    }

    public synchronized Resources getResources() {
        if (mResources == null) {
            try {
                // The resources come from sourceDir, which the constructor pointed at the archive
                // file itself.
                mResources = getPackageManager().getResourcesForApplication(getApplicationInfo());
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Can't open the resources of " + getLocation(), e);
            }
        }
        return mResources;
    }

    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * The application theme of the component, or null when it names none.
     */
    public synchronized Resources.Theme getTheme() {
        int themeId = getApplicationInfo().theme;
        // A theme id of 0 means no theme. Then nothing is cached and every call returns null.
        if (mTheme == null && themeId != 0) {
            mTheme = getResources().newTheme();
            // force=true lets the component's style override attributes already in the new theme.
            mTheme.applyStyle(themeId, true);
        }
        return mTheme;
    }

    public Context createComponentContext(Context base) {
        return new ComponentContext(this, base);
    }

    /**
     * The component's own Application (android:name of its application tag), made once and
     * attached to a component context; null when it names none or it can't be made.
     */
    public synchronized Application getApplication() {
        String className = getApplicationInfo().className;
        // A failed creation is not cached, so a later call tries again; the first Application made
        // is kept.
        if (mApplication == null && className != null) {
            try {
                // This uses the loader set by combine(); before combine() it is null.
                Application app = mComponents.getComponentsHandler().newApplication(getClassLoader(), className, mHostContext);
                if (app != null) {
                    // attachBaseContext is protected in ContextWrapper, hence the reflective call;
                    // Reflector finds it in a superclass of the app's class. The app gets a
                    // component context built on the host context.
                    Reflector.with(app).method("attachBaseContext", Context.class).call(createComponentContext(mHostContext));
                    mApplication = app;
                }
            } catch (Exception e) {
                // Any failure, reflective ones included, is only logged, and the method returns
                // whatever mApplication already holds.
                Log.e(LOG_TAG, "error: application " + className, e);
            }
        }
        return mApplication;
    }
}
