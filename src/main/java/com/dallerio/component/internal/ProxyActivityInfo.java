/*
 * Picks the class name of a stub proxy activity to host an activity class, from its launch mode,
 * whether its theme is translucent, and whether the class extends androidx.fragment.app.Fragment.
 * The single-top, single-task and single-instance modes each rotate through stub slots A1 to A8
 * with their own counter. Standard mode uses A1, or A2 for a translucent theme. The result is
 * cached by class name, so the first call fixes the stub for that class and later calls ignore
 * launch mode and theme. Counters and cache are plain fields with no locking.
 */
package com.dallerio.component.internal;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.dallerio.component.internal.utils.ComponentUtil;

import java.util.HashMap;

public class ProxyActivityInfo {
    public static final String LOG_TAG = "Dallerio.ProxyActivityInfo";

    public static final String PROXY_ACTIVITY_SINGLETOP = "%s.ProxyActivity$SingleTop$A%d";
    public static final String PROXY_ACTIVITY_SINGLETASK = "%s.ProxyActivity$SingleTask$A%d";
    public static final String PROXY_ACTIVITY_SINGLEINSTANCE = "%s.ProxyActivity$SingleInstance$A%d";
    public static final String PROXY_ACTIVITY_STANDARD = "%s.ProxyActivity$Standard$A%d";

    public static final String v4CorePackage = "com.dallerio.component.core.compat.v4";
    public static final String androidxCorePackage = "com.dallerio.component.core.compat.androidx";

    // 最多容纳名为A1-A8的8个SingleTop类型的代理Activity
    public static final int MAX_COUNT_SINGLETOP = 8;
    // 最多容纳名为A1-A8的8个SingleTask类型的代理Activity
    public static final int MAX_COUNT_SINGLETASK = 8;
    // 最多容纳名为A1-A8的8个SingleInstance类型的代理Activity
    public static final int MAX_COUNT_SINGLEINSTANCE = 8;
    // Standard类型的代理Activity数量
    public static final int MAX_COUNT_STANDARD = 1;

    /**
     * Fixed at 1, so standard stubs never rotate.
     */
    public final int usedStandardProxyActivity;
    /**
     * Last slot handed out for this mode; 0 means none yet.
     */
    public int usedSingleTopProxyActivity;
    public int usedSingleTaskProxyActivity;
    public int usedSingleInstanceProxyActivity;

    /**
     * Activity class name to the stub name already chosen for it.
     */
    private final HashMap<String, String> mCachedStubActivity;

    public ProxyActivityInfo() {
        usedStandardProxyActivity = 1;
        usedSingleTopProxyActivity = 0;
        usedSingleTaskProxyActivity = 0;
        usedSingleInstanceProxyActivity = 0;

        mCachedStubActivity = new HashMap<>();
    }

    /**
     * 获取该Intent启动目标Activity要用的StubActivity名
     */
    public String getProxyActivity(Class<?> act, int launchMode, Resources.Theme theme) {
        String actName = act.getName();
        // A cache hit returns before any counter moves, so each class takes a slot only once.
        String stubActivity = mCachedStubActivity.get(actName);
        if (stubActivity != null) {
            return stubActivity;
        }

        // Chooses the stub package prefix: the androidx one when the class extends
        // androidx.fragment.app.Fragment, otherwise the v4 one.
        String corePackage = ComponentUtil.isAndroidXFragment(act) ? androidxCorePackage : v4CorePackage;

        // Only index 0 (windowIsTranslucent) is read; the array must be recycled once read.
        TypedArray array = theme.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowBackground
        });
        boolean isTransparentTheme = array.getBoolean(0, false);
        array.recycle();
        Log.d(LOG_TAG, "getProxyActivity, is transparent theme ? " + isTransparentTheme);

        int usedStubActivity = 0;
        // Used as is for any launch mode not matched below.
        String proxyActivity = String.format(PROXY_ACTIVITY_STANDARD, corePackage, usedStandardProxyActivity);
        switch (launchMode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                proxyActivity = String.format(PROXY_ACTIVITY_STANDARD, corePackage, usedStandardProxyActivity);
                if (isTransparentTheme) {
                    // 透明主题使用A2
                    proxyActivity = String.format(PROXY_ACTIVITY_STANDARD, corePackage, 2);
                }
                break;
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                // Cycles 1..8: 0 becomes 1, 7 becomes 8, and 8 becomes 8 % 8 + 1 = 1, so the ninth
                // single-top class shares A1 with the first; with the v4 prefix slot 3 formats as
                // "com.dallerio.component.core.compat.v4.ProxyActivity$SingleTop$A3".
                usedSingleTopProxyActivity = usedSingleTopProxyActivity % MAX_COUNT_SINGLETOP + 1;
                usedStubActivity = usedSingleTopProxyActivity;
                proxyActivity = String.format(PROXY_ACTIVITY_SINGLETOP, corePackage, usedStubActivity);
                break;
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                usedSingleTaskProxyActivity = usedSingleTaskProxyActivity % MAX_COUNT_SINGLETASK + 1;
                usedStubActivity = usedSingleTaskProxyActivity;
                proxyActivity = String.format(PROXY_ACTIVITY_SINGLETASK, corePackage, usedStubActivity);
                break;
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                usedSingleInstanceProxyActivity = usedSingleInstanceProxyActivity % MAX_COUNT_SINGLEINSTANCE + 1;
                usedStubActivity = usedSingleInstanceProxyActivity;
                proxyActivity = String.format(PROXY_ACTIVITY_SINGLEINSTANCE, corePackage, usedStubActivity);
            default:
                break;
        }

        // Cached here, so the name returned for a class never changes for this instance.
        mCachedStubActivity.put(actName, proxyActivity);
        return proxyActivity;
    }
}
