/*
 * Host-side coordinator that starts, installs, upgrades and removes components and redirects their
 * activities and fragments through proxy activities. It registers itself for activity lifecycle
 * callbacks, keeping the live activities in order of last creation or start so execStartComponent
 * can launch from the most recent one. Launching a fragment-based target goes through
 * doInjectIntent and dispatchProxyActivity, which store the real target in extras and point the
 * intent at a stub activity. When that stub is created, onActivityCreated swaps in the component's
 * context, resources and theme and attaches the target fragment. install and upgrade copy
 * component files into the same private directories LoaderComponentDelegate scans, and
 * executeInMainThread posts work through the shared message handler.
 */
package com.dallerio.component.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallerio.component.Components;
import com.dallerio.component.core.io.HttpResource;
import com.dallerio.component.core.net.DownloadRequest;
import com.dallerio.component.core.upgrade.UpgradeException;
import com.dallerio.component.internal.utils.ComponentUtil;
import com.dallerio.component.utils.IOUtils;
import com.dallerio.component.utils.Reflector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * ComponentsHandler
 *
 */
public class ComponentsHandler implements Application.ActivityLifecycleCallbacks {

    public final static String TAG = "Dallerio." + ComponentsHandler.class.getSimpleName();

    protected final Components mComponents;
    protected final ProxyActivityInfo mProxyActivityInfo;
    protected final Application mHostApplication;
    protected final Context mContext;
    /**
     * Activities in order of last creation or start, newest last; guarded by synchronizing on the
     * list itself.
     */
    protected final ArrayList<Activity> mActivities = new ArrayList<>();

    public ComponentsHandler(Components components) {
        mComponents = components;
        mContext = components.getHostContext();
        mHostApplication = components.getApplication();
        // Registration happens in the constructor, so only activities created after this handler
        // exists are tracked.
        mHostApplication.registerActivityLifecycleCallbacks(this);
        mProxyActivityInfo = new ProxyActivityInfo();
    }

    /**
     * Embed component startup needs to call {@code ComponentsHandler#execStartComponent(Intent)}
     * <p>
     * This method is called when {@link ComponentsHandler#execStartComponent(Intent)} , pay attention to the try-catch exception
     *
     * @param destIntent dest Intent
     */
    public void execStartComponent(Intent destIntent) throws ClassNotFoundException {
        // Without an explicit context, the newest tracked activity serves as the starting context;
        // if there is none or it is destroyed, the launch is only logged and nothing starts.
        Activity activity = getLastActivity();
        if (activity != null && !activity.isDestroyed()) {
            execStartComponent(activity, destIntent);
        } else {
            if (destIntent.getComponent() != null) {
                Log.w(TAG, String.format("Not found activity[%s : %s]", destIntent.getComponent().getPackageName(), destIntent.getComponent().getClassName()));
            } else {
                Log.w(TAG, "Not found activity");
            }
        }
    }

    /**
     * Embed Component start up needs to call {@code ComponentsHandler#execStartComponent(Intent)}
     * This method is called when {@link ComponentsHandler#execStartComponent(Intent)}
     *
     * @param destIntent dest Intent
     */
    public void execStartComponent(Context from, Intent destIntent) throws ClassNotFoundException {
        // The target class is loaded through the matching loaded component's class loader or,
        // failing that, the host's; a ClassNotFoundException propagates to the caller.
        ComponentName component = destIntent.getComponent();
        Component pcl = mComponents.getComponent(component);
        Class<?> clz = null;
        if (pcl != null) {
            clz = pcl.mClassLoader.loadClass(component.getClassName());
        } else {
            clz = mContext.getClassLoader().loadClass(component.getClassName());
        }

        //特殊处理fragment的启动
        if (ComponentUtil.isFragment(clz)) {
            doInjectIntent(destIntent);
        }

        execStartActivity(from, destIntent);
    }

    protected void execStartActivity(Context from, Intent destIntent) throws ClassNotFoundException {
        from.startActivity(destIntent);
    }

    protected void doInjectIntent(Intent destIntent) throws ClassNotFoundException {
        // parse ComponentName
        if (destIntent.getComponent() == null) {
            return;
        }
        Log.i(TAG, String.format("doInjectIntent[%s : %s]", destIntent.getComponent().getPackageName(), destIntent.getComponent().getClassName()));

        String targetPackageName = destIntent.getComponent().getPackageName();
        String targetClassName = destIntent.getComponent().getClassName();

        // Targets outside the host package that no loaded component owns are left untouched, so
        // the intent starts normally.
        if (!targetPackageName.equals(mContext.getPackageName()) && mComponents.getComponent(targetPackageName) == null) {// this is not a embed component call.
            return;
        }

        // The original package and class are kept in extras before dispatchProxyActivity
        // overwrites the intent's component, so the stub activity can later recover its real
        // target.
        destIntent.putExtra(Components.KEY_COMPONENT_PLUGIN, true);
        destIntent.putExtra(Components.KEY_COMPONENT_PACKAGE, targetPackageName);
        destIntent.putExtra(Components.KEY_COMPONENT_CLASS, targetClassName);

        dispatchProxyActivity(destIntent);
    }

    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        try {
            // Creates the Application through its no-arg constructor; any failure is logged and
            // null is returned instead of the declared exceptions being thrown.
            return (Application)cl.loadClass(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Determines whether it is a proxy Intent
     */
    public boolean isProxy(Intent intent) throws ClassNotFoundException {
        // True when the resolved target is not an Activity subclass, or when its package is
        // neither a loaded component nor the host; for a rewritten fragment launch, that is the
        // case for the fragment class.
        boolean isComponent = isAssignableFromActivity(intent);
        return !isComponent;
    }

    protected void doInjectActivity(Activity activity) throws ClassNotFoundException {
        Intent intent = activity.getIntent();

        try {
            Log.i(TAG, String.format("doInjectActivity[%s : %s]", intent.getComponent().getPackageName(), intent.getComponent().getClassName()));
            // Components-owned targets get their context, resources and theme replaced by
            // reflection on the activity's fields, so later resource and class lookups from the
            // stub go to the component.
            Component pcl = mComponents.getComponent(intent);
            if (pcl != null) {
                Reflector reflector = Reflector.with(activity);
                // The component context wraps the activity's original base context, so calls it
                // does not override still reach the activity's own base.
                reflector.field("mBase").set(pcl.createComponentContext(activity.getBaseContext()));
                reflector.field("mResources").set(pcl.getResources());

                Resources.Theme theme = pcl.getTheme();
                if (theme != null) {
                    reflector.field("mTheme").set(theme);
                }
            } else {
                // A host-owned target only gets a theme id from ComponentUtil, applied when it is
                // non-zero.
                int themeId = ComponentUtil.getTheme(activity, intent);
                if (themeId != 0) {
                    activity.setTheme(themeId);
                }
            }

            ComponentName componentName = ComponentUtil.getComponent(intent);
            Intent newIntent = new Intent(intent);
            newIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
        } catch (Exception e) {
            // Failures here are logged as warnings and do not stop onActivityCreated, which goes
            // on to attach the fragment.
            Log.w(TAG, e);
        }
    }

    protected void newActivity(Activity activity) {
        synchronized (mActivities) {
            // Moves an existing entry to the end; for example, with [A, B] starting A again gives
            // [B, A], while starting B leaves the list as is because it is already last.
            int index = mActivities.indexOf(activity);
            if (index == -1) mActivities.add(activity);
            else if (index < mActivities.size() - 1) {
                mActivities.remove(activity);
                mActivities.add(activity);
            }
        }
    }

    protected void deleteActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
    }

    /**
     * Returns the list field itself, so callers see later changes.
     */
    public List<Activity> getActivities() {
        return mActivities;
    }

    @Nullable
    public Activity getLastActivity() {
        synchronized (mActivities) {
            return mActivities.size() > 0 ? mActivities.get(mActivities.size() - 1) : null;
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registered before the proxy check, so even a stub that fails below is tracked until its
        // onActivityDestroyed removes it.
        newActivity(activity);
        try {
            Intent intent = activity.getIntent();
            if (isProxy(intent)) {
                doInjectActivity(activity);
                attachBaseFragment(activity, intent, intent.getExtras());
                // RESULT_OK signals a successful injection; any exception sets RESULT_FIRST_USER
                // and finishes the stub.
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            Log.e(TAG, "onActivityCreated: ", e);
            activity.setResult(Activity.RESULT_FIRST_USER);
            activity.finish();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        newActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        deleteActivity(activity);
    }

    public boolean isAssignableFromActivity(Intent intent) throws ClassNotFoundException {
        ComponentName componentName = ComponentUtil.getComponent(intent);
        return isAssignableFromActivity(componentName);
    }

    public boolean isAssignableFromActivity(ComponentName componentName) throws ClassNotFoundException {
        return isAssignableFromActivity(componentName.getPackageName(), componentName.getClassName());
    }

    public boolean isAssignableFromActivity(String packageName, String className) throws ClassNotFoundException {
        // Uses the component's class loader when the package is loaded, otherwise the host's only
        // for the host's own package; any other package gives false without loading anything.
        Component plugin = mComponents.getComponent(packageName);
        if (plugin != null) {
            Class<?> activity = plugin.getClassLoader().loadClass(className);
            if (Activity.class.isAssignableFrom(activity)) {
                return true;
            }
        } else if (packageName.equals(mContext.getPackageName())) {
            Class<?> activity = mContext.getClassLoader().loadClass(className);
            if (Activity.class.isAssignableFrom(activity)) {
                return true;
            }
        }
        return false;
    }

    protected void dispatchProxyActivity(Intent destIntent) throws ClassNotFoundException {
        String activityClassName = destIntent.getComponent().getClassName();

        // A missing launch-mode extra counts as 0.
        int launchMode = destIntent.getIntExtra(Components.KEY_COMPONENT_LAUNCH_MODE, 0);

        Component component = mComponents.getComponent(destIntent);
        Resources.Theme theme;
        Class<?> activity;
        // The theme starts empty from the resources that own the target class, so styles resolve
        // against those resources.
        if (component != null) {
            theme = component.getResources().newTheme();
            activity = component.getClassLoader().loadClass(activityClassName);
        } else {
            theme = mContext.getResources().newTheme();
            activity = Class.forName(activityClassName);
        }

        int themeResId = ComponentUtil.getTheme(mContext, destIntent);

        // ComponentUtil.getTheme uses -1 for "no theme", so the style is applied only for a real
        // resource id.
        if (themeResId != -1) {
            theme.applyStyle(themeResId, true);
        }

        // ProxyActivityInfo picks a stub activity name from the target class, launch mode and
        // theme, and the intent is re-targeted to that stub in the host package.
        String stubActivity = mProxyActivityInfo.getProxyActivity(activity, launchMode, theme);
        Log.i(TAG, String.format("dispatchStubActivity,[%s -> %s]", activityClassName, stubActivity));

        destIntent.setClassName(mContext, stubActivity);
    }

    /**
     * 自动将目标启动的Fragment添加到当前Activity上。
     *
     * @param activity
     * @throws Exception
     */
    protected void attachBaseFragment(Activity activity, Intent destIntent, @Nullable Bundle args) throws Exception {
        ComponentName componentName = ComponentUtil.getComponent(destIntent);

        if (componentName == null) {
            return;
        }

        Component component = mComponents.getComponent(componentName);
        // Classes not owned by a component are loaded through the activity's own class loader.
        ClassLoader classLoader = component != null ? component.getClassLoader() : activity.getClassLoader();
        Class<?> targetActivity = classLoader.loadClass(componentName.getClassName());
        if (ComponentUtil.isAndroidXFragment(targetActivity)) {
            // The instance is cast to the AndroidX Fragment and the activity to FragmentActivity,
            // so the stub must be a FragmentActivity.
            Fragment targetFragment = (Fragment)targetActivity.newInstance();
            targetFragment.setArguments(args);
            ((FragmentActivity)activity).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, targetFragment)
                    .commitAllowingStateLoss();
        } else {
            Fragment targetFragment = (Fragment)targetActivity.newInstance();
            targetFragment.setArguments(args);
            ((FragmentActivity)activity).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, targetFragment)
                    .commitAllowingStateLoss();
        }
    }

    public int uninstall(String componentName) throws Exception {
        // A package that is not installed returns 1030 without unloading anything.
        if (!mComponents.isInstalled(componentName)) {
            return 1030;
        }
        Component component = mComponents.unload(componentName);
        if (component != null) {
            // The backing file at the component's location is deleted after unloading, so
            // LoaderComponentDelegate will not find it at the next start.
            File componentFile = new File(component.getLocation());
            componentFile.delete();
        }
        return 0;
    }

    public int install(File apk) throws Exception {
        if (apk == null) {
            Log.e(TAG, "error : apk is null.");
            // A null or missing file returns 1020, the same code used for copy failures and
            // invalid downloads.
            return 1020;
        }
        if (!apk.exists()) {
            Log.e(TAG, "Can't install component which is invalid: " + apk.getAbsolutePath());
            return 1020;
        }

        // The file is read as a Component only to learn its package name, version and kind before
        // deciding where to put it.
        final Component newComponent = new Component(mComponents, mContext, apk);

        if (mComponents.isInstalled(newComponent.getPackageName())) {
            // An already installed package returns 1010; replacing one goes through upgrade, which
            // uninstalls first.
            return 1010;
        }
        Log.d(TAG,
                "install component. packageName:" + newComponent.getPackageName() + " versionCode:" + newComponent.getVersionCode() + " location:" + newComponent
                        .getLocation());
        File componentFolder = null;

        //Install to plugin or patch dir
        if (newComponent.isPlugin()) {
            componentFolder = mContext.getDir("plugin", Context.MODE_PRIVATE);
        } else if (newComponent.isPatch()) {
            componentFolder = mContext.getDir("patch", Context.MODE_PRIVATE);
        }

        if (!componentFolder.exists()) {
            componentFolder.mkdirs();
        }

        // A file outside the target folder is copied in under getInstallName, so for package
        // "com.x" the copy is "com.x.component" and is picked up by the ".component" filter at the
        // next load.
        if (!apk.getAbsolutePath().startsWith(componentFolder.getAbsolutePath())) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                File installFile = new File(componentFolder, getInstallName(newComponent));
                fis = new FileInputStream(apk);
                fos = new FileOutputStream(installFile);
                IOUtils.copy(fis, fos);
                Log.d(TAG, "install: from:" + apk + " to:" + installFile);
                // From here on the installed copy, not the source file, is what gets loaded.
                apk = installFile;
            } catch (Exception e) {
                Log.e(TAG, "Can't install component which is invalid: " + apk.getAbsolutePath());
                return 1020;
            } finally {
                IOUtils.closeQuietly(fis);
                IOUtils.closeQuietly(fos);
            }
        }
        mComponents.load(apk);
        return 0;
    }

    public int upgrade(Uri uri) throws Exception {
        File apk = transformApk(uri);
        return upgrade(apk);
    }

    public int upgrade(File apk) throws Exception {
        if (apk == null || !apk.exists()) {
            Log.e(TAG, "error: invalid apk " + apk);
            return 1020;
        }

        // The candidate is parsed first so its package name can find the currently loaded
        // component to compare against.
        Component newComponent = mComponents.newComponent(apk);
        Component oldComponent = mComponents.getComponent(newComponent.getPackageName());
        if (oldComponent != null) {
            // 版本号小于旧plugin，不支持降级
            if (newComponent.getVersionCode() < oldComponent.getVersionCode())
                return Components.UPGRADE_ERROR_VERSION_LOW;
            // 卸载旧plugin
            int result = uninstall(newComponent.getPackageName());
            // A non-zero result from uninstall means the old version may still be present, so
            // install is not attempted.
            if (result != 0) {
                return Components.UPGRADE_ERROR_UNINSTALL;
            }
        }
        int ret = install(apk);
        boolean status = (ret == 0);
        Log.d(TAG, "upgrade result: " + status + " ret:" + ret);
        return ret;
    }

    protected File transformApk(Uri uri) throws Exception {
        File apk = null;
        String scheme = uri.getScheme();
        String path = uri.getPath();

        // The checks run in order: an "assets" scheme reads the path as an asset, then any path
        // under "/android_asset" is read as an asset too, then file, then http or https.
        if (scheme.equals("assets")) {
            apk = ComponentUtil.downloadFileFromAsset(mContext, path);
        } else if (path.startsWith("/android_asset")) {
            // Removes the 14-character "/android_asset" prefix, so "/android_asset/x.apk" becomes
            // "/x.apk".
            apk = ComponentUtil.downloadFileFromAsset(mContext, path.substring(14));
        } else if (scheme.equals("file")) {
            // Going through java.net.URI lets File take the file-scheme URI directly.
            URI uri1 = new URI(uri.toString());
            apk = new File(uri1);
        } else if (scheme.equals("http") || scheme.equals("https")) {
            try {
                String URL = uri.toString();
                // The download is named after the last path segment, so a URL ending in "/x.apk"
                // is saved as tmp/x.apk; download errors are wrapped in UpgradeException.
                String file = URL.substring(URL.lastIndexOf("/") + 1);
                apk = createTmpFile(file);
                DownloadRequest.newRequest(new HttpResource(URL)).receive(apk);
            } catch (Exception e) {
                throw new UpgradeException(e);
            }
        }
        // Other schemes leave apk null, which install(Uri) and upgrade(File) report as 1020.
        return apk;
    }

    public File createTmpFile(String file) {
        File folder = mContext.getDir("tmp", Context.MODE_PRIVATE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder.getAbsolutePath(), file);
    }

    public int install(Uri uri) throws Exception {
        File apk = transformApk(uri);
        if (apk == null || !apk.exists()) {
            Log.e(TAG, "error : invalid apk." + uri.toString());
            return 1020;
        }
        return install(apk);
    }

    public String getInstallName(Component component) {
        return component.getPackageName().concat(".component");
    }

    public void executeInMainThread(Runnable runnable, boolean isJoin) {
        // On the main thread the runnable runs at once; posting and then waiting here would block
        // the thread that has to handle the message.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
            return;
        }

        MessageHandler handler = mComponents.getMessageHandler();
        CountDownLatch cdl = null;
        if (isJoin) {
            cdl = new CountDownLatch(1);
        }
        // The payload instance identifies this call's message, so the listener handles only its
        // own message even when several calls are pending.
        Pair<Runnable, CountDownLatch> payload = new Pair<>(runnable, cdl);

        MessageHandler.MessageListener call = new MessageHandler.MessageListener() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj == payload) {
                    try {
                        Pair<Runnable, CountDownLatch> data = (Pair<Runnable, CountDownLatch>)msg.obj;
                        Runnable r = data.first;
                        r.run();
                    } finally {
                        handler.removeMessageListener(this);
                        if (payload.second != null) payload.second.countDown();
                    }
                    return true;
                }
                return false;
            }
        };
        handler.addMessageListener(call);
        handler.obtainMessage(1, payload).sendToTarget();

        // When joining, the caller blocks until the runnable has finished on the main thread; an
        // interrupt is only logged, and the method returns without waiting further.
        if (isJoin) {
            try {
                cdl.await();
            } catch (InterruptedException e) {
                Log.w("Dallerio.Components", e);
            }
        }
    }
}
