/*
 * Keeps one registry per process of loaded components, keyed by package name. The instance
 * registers itself as a ComponentCallbacks on the Application so it can be found again later by
 * scanning that list. load builds a Component from a file and keeps it only if its version code is
 * higher than any entry already stored for that package; it then combines it, stores it and
 * notifies the delegate followed by each LoadCallback. Install, upgrade, uninstall and start
 * requests go to the ComponentsHandler; failures are logged, and the int-returning calls report
 * them as -1. init sets the delegate before the work-thread step is queued, and both reach the
 * delegate through getDelegate.
 */
package com.dallerio.component;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dallerio.component.delegate.LoaderComponentDelegate;
import com.dallerio.component.internal.Component;
import com.dallerio.component.internal.ComponentsHandler;
import com.dallerio.component.internal.MessageHandler;
import com.dallerio.component.internal.compat.ApplicationCompat;
import com.dallerio.component.internal.exception.ComponentException;
import com.dallerio.component.internal.utils.ComponentUtil;
import com.dallerio.component.utils.Reflector;
import com.dallerio.component.utils.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing ComponentCallbacks lets hookCurrentProcess register this object with the
 * Application, and that registration is what the no-argument getInstance scans for.
 */
public class Components implements ComponentCallbacks {
    public static final String COMBINE_NONE = "none";
    public static final String COMBINE_PATCH = "patch";
    public static final String COMBINE_PLUGIN = "plugin";
    public static final String COMPONENT_SUFFIX = ".component";
    public static final boolean DEBUG = true;
    public static final int ERROR_EXISTS = 1010;
    public static final int ERROR_INVALID_PACKAGE = 1020;
    /**
     * The install, upgrade and uninstall wrappers return this same -1 when the handler throws;
     * RESULT_OK also holds -1.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int INSTALL_ERROR_UNKNOWN_PACKAGE = 1030;
    public static final String KEY_CLASS_COMPONENT_FACTORY;
    public static final String KEY_CLASS_MAIN;
    public static final String KEY_COMPONENT_CLASS;
    public static final String KEY_COMPONENT_COMBINE;
    public static final String KEY_COMPONENT_LAUNCH_MODE;
    public static final String KEY_COMPONENT_PACKAGE;
    public static final String KEY_COMPONENT_PLUGIN;
    public static final String KEY_COMPONENT_THEME;
    public static final String LOG_TAG = "Dallerio.Components";
    public static final String LOG_TAG_PREFIX = "Dallerio.";
    public static final String NATIVE_DIR = "valibs";
    public static final String OPTIMIZE_DIR = "dex";
    public static final String PATCH_DIR = "patch";
    public static final String PLUGIN_DIR = "plugin";
    public static final int RESULT_NOT_FOUND = 1;
    public static final int RESULT_OK = -1;
    public static final String SCHEME = "dallerio://";
    public static final int SUCCESS = 0;
    public static final String TMP_DIR = "tmp";
    /**
     * Not final: the 0 here is replaced by 2020 in the static block when the class initializes.
     */
    public static int UPGRADE_ERROR_UNINSTALL = 0;
    public static int UPGRADE_ERROR_VERSION_LOW = 2010;
    public static final int VERSION = 1;
    /**
     * volatile so the double-checked lock in getInstance(Context) hands other threads a fully
     * built instance.
     */
    private static volatile Components sInstance;
    /**
     * A plain ArrayList; every read and write is done while synchronized on the list itself.
     */
    protected final List<LoadCallback> mCallbacks;
    /**
     * A ConcurrentHashMap holds one Component per package name; a later load for the same package
     * replaces the entry. It rejects null keys, so a lookup with a null package name throws.
     */
    protected final Map<String, Component> mComponents;
    protected final ComponentsHandler mComponentsHandler;
    /**
     * The Application's base context, not the Application; this is the context handed to each new
     * Component.
     */
    protected final Context mContext;
    protected final Application mApplication;
    /**
     * Filled lazily by getDelegate with a LoaderComponentDelegate when init was not given one.
     */
    protected Components.Delegate mDelegate;
    protected final MessageHandler mMessageHandler;

    /**
     * Hooks that Components calls: init synchronously from init(), onInWorkThread on the
     * ThreadUtil worker, onLoadComponent before the LoadCallbacks, and onUnloadComponent after the
     * map entry is removed.
     */
    public interface Delegate {
        void init(Components components) throws ComponentException;

        void onInWorkThread() throws ComponentException;

        void onLoadComponent(Component component);

        void onUnloadComponent(Component component);
    }

    /**
     * Creates the instance at most once under the class lock. After that the context argument is
     * ignored and the stored instance is returned through getInstance().
     */
    public static Components getInstance(Context context) {
        if (sInstance == null) {
            synchronized(Components.class) {
                if (sInstance == null) {
                    sInstance = createInstance(context);
                }
            }
        }

        return getInstance();
    }

    /**
     * If nothing is stored yet, this searches the Application's registered callbacks for a
     * Components, which a registration from hookCurrentProcess would leave there. It returns null
     * if none is found or the lookup throws.
     */
    public static Components getInstance() {
        if (sInstance == null) {
            synchronized(Components.class) {
                try {
                    Iterator iterator = ApplicationCompat.getComponentCallbacks().iterator();

                    while(iterator.hasNext()) {
                        ComponentCallbacks callbacks = (ComponentCallbacks)iterator.next();
                        if (callbacks instanceof Components) {
                            sInstance = (Components)callbacks;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.w("Dallerio.Components", "getInstance the instance error!", e);
                }
            }
        }

        return sInstance;
    }

    /**
     * A factory class named in the app's meta-data can supply the instance. A missing bundle, a
     * missing key, a null result or any exception all fall back to a plain Components.
     */
    private static Components createInstance(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return new Components(context);
            }

            String factoryClass = metaData.getString(KEY_CLASS_COMPONENT_FACTORY);
            if (factoryClass == null) {
                return new Components(context);
            }

            Reflector reflector = Reflector.on(factoryClass);
            // The factory must have a method named create that takes a Context; its result is cast
            // to Components.
            Components components = (Components) reflector.method("create", Context.class).call(context);
            if (components != null) {
                Log.d("Dallerio.Components", "Created a instance of " + components.getClass());
                return components;
            }
        } catch (Exception e) {
            Log.w("Dallerio.Components", "Created the instance error!", e);
        }

        return new Components(context);
    }

    /**
     * The order matters: mApplication must be resolved before mContext is read from it.
     * newComponentsHandler is called from here, so a subclass override runs before the subclass's
     * own fields are initialized.
     */
    protected Components(Context context) {
        this.mComponents = new ConcurrentHashMap();
        this.mCallbacks = new ArrayList();
        this.mMessageHandler = new MessageHandler(this);
        if (context instanceof Application) {
            this.mApplication = (Application)context;
        } else {
            // If the application context is not an Application, this cast throws
            // ClassCastException and no instance is made.
            this.mApplication = (Application)context.getApplicationContext();
        }

        this.mContext = this.mApplication.getBaseContext();
        this.mComponentsHandler = this.newComponentsHandler();
        // Registration is the last step, so every final field of this class is set before the
        // Application can hold a reference to it.
        this.hookCurrentProcess();
    }

    protected void hookCurrentProcess() {
        this.mApplication.registerComponentCallbacks(this);
    }

    /**
     * A failing delegate init is only logged; the worker step is still queued. A null delegate is
     * replaced by the default through getDelegate.
     */
    public void init(Components.Delegate delegate) {
        this.mDelegate = delegate;

        try {
            this.getDelegate().init(this);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "error: init", e);
        }

        ThreadUtil.execute(this::doInWorkThread);
    }

    public void init() {
        this.init(new LoaderComponentDelegate());
    }

    protected void doInWorkThread() {
        try {
            this.getDelegate().onInWorkThread();
        } catch (Exception e) {
            Log.e("Dallerio.Components", "error: doInWorkThread", e);
        }

    }

    public Components.Delegate getDelegate() {
        if (this.mDelegate == null) {
            this.mDelegate = new LoaderComponentDelegate();
        }

        return this.mDelegate;
    }

    /**
     * Returns the live map itself, so callers see later loads and unloads and can change the
     * registry directly.
     */
    public Map<String, Component> getComponents() {
        return this.mComponents;
    }

    public Application getApplication() {
        return this.mApplication;
    }

    /**
     * An override point for subclasses; it runs inside the constructor.
     */
    protected ComponentsHandler newComponentsHandler() {
        return new ComponentsHandler(this);
    }

    public MessageHandler getMessageHandler() {
        return this.mMessageHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        this.runOnUiThread(runnable, false);
    }

    public void runOnUiThread(Runnable runnable, boolean z) {
        this.mComponentsHandler.executeInMainThread(runnable, z);
    }

    /**
     * An override point; load wraps any exception from here in a ComponentException that names the
     * file.
     */
    public Component newComponent(File file) throws Exception {
        return new Component(this, this.mContext, file);
    }

    /**
     * A null callback is ignored. Adding a callback that is already present (by equals) throws a
     * RuntimeException instead of being skipped.
     */
    public void addCallback(Components.LoadCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized(this.mCallbacks) {
            if (!this.mCallbacks.contains(callback)) {
                this.mCallbacks.add(callback);
            } else {
                throw new RuntimeException("Already added " + callback + "!");
            }
        }
    }

    public void removeCallback(Components.LoadCallback callback) {
        synchronized(this.mCallbacks) {
            this.mCallbacks.remove(callback);
        }
    }

    /**
     * The entry is removed before the delegate is told, so the delegate no longer finds it through
     * getComponent. LoadCallbacks are not notified, and null is returned when nothing was loaded
     * under that name.
     */
    public Component unload(String packageName) throws Exception {
        Component component = (Component)this.mComponents.remove(packageName);
        if (component != null) {
            this.getDelegate().onUnloadComponent(component);
        }

        return component;
    }

    /**
     * Example: if version 3 is stored and the file also has version 3, the stored Component is
     * returned and the new one is never combined or stored; with version 4 the new one is
     * combined, replaces the entry and is announced.
     */
    public Component load(File file) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("error : apk is null.");
        } else {
            Log.d("Dallerio.Components", "load apk " + file.getAbsolutePath());
            if (!file.exists()) {
                Log.w("Dallerio.Components", "Invalid file path " + file.getAbsolutePath());
                // Opening a missing file throws FileNotFoundException
                InputStream input = new FileInputStream(file);
                input.close();
            }

            Component component;
            try {
                component = this.newComponent(file);
            } catch (Exception e) {
                Log.w("Dallerio.Components", "error: newComponent apk " + file.getAbsolutePath());
                throw new ComponentException("Can't load component which is invalid: " + file.getAbsolutePath(), e);
            }

            Component existing = this.getComponent(component.getPackageName());
            // The comparison uses versionCode only and strictly requires a higher value.
            if (existing != null && component.getVersionCode() <= existing.getVersionCode()) {
                Log.w("Dallerio.Components", "The new version must be larger than the old version. oldVersion:" + existing.getVersionCode() + " newVersion:" + component.getVersionCode());
                return existing;
            } else {
                // combine runs before put, so if it throws the map keeps the old entry and no one
                // is notified.
                component.combine();
                this.mComponents.put(component.getPackageName(), component);
                // The new Component is already in the map here, so listeners can look it up
                // through getComponent.
                this.onLoadComponent(component);
                String message = "load component. packageName:" + component.getPackageName() + " versionCode:" + component.getVersionCode() + " location:" + component.getLocation();
                Log.d("Dallerio.Components", message);
                return component;
            }
        }
    }

    /**
     * Any exception from the lookup, such as a null package name rejected by the map, is logged
     * and counts as not installed.
     */
    public boolean isInstalled(String packageName) {
        Component component = null;

        try {
            component = this.getComponent(packageName);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "checkInstalled", e);
        }

        return component != null;
    }

    /**
     * Although it declares Exception, every handler failure is caught, logged and returned as -1.
     */
    public int uninstall(String packageName) throws Exception {
        try {
            return this.getComponentsHandler().uninstall(packageName);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "uninstall", e);
            return -1;
        }
    }

    /**
     * This and the next three install and upgrade wrappers share one pattern: the handler's result
     * code is returned as is, and any exception becomes a logged -1.
     */
    public int install(File file) {
        try {
            return this.getComponentsHandler().install(file);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "error install", e);
            return -1;
        }
    }

    public int install(Uri uri) {
        try {
            return this.getComponentsHandler().install(uri);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "install", e);
            return -1;
        }
    }

    public int upgrade(File file) {
        try {
            return this.getComponentsHandler().upgrade(file);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "error upgrade", e);
            return -1;
        }
    }

    public int upgrade(Uri uri) {
        try {
            return this.getComponentsHandler().upgrade(uri);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "error upgrade", e);
            return -1;
        }
    }

    /**
     * Only the package part of the resolved ComponentName is used; an intent that ComponentUtil
     * cannot resolve gives null.
     */
    public Component getComponent(Intent intent) {
        ComponentName name = ComponentUtil.getComponent(intent);
        return this.getComponent(name);
    }

    public Component getComponent(ComponentName name) {
        return name == null ? null : this.getComponent(name.getPackageName());
    }

    public Component getComponent(String packageName) {
        return (Component) this.mComponents.get(packageName);
    }

    public Context getHostContext() {
        return this.mContext;
    }

    public ComponentsHandler getComponentsHandler() {
        return this.mComponentsHandler;
    }

    public Activity getActivity() {
        return this.getComponentsHandler().getLastActivity();
    }

    /**
     * Builds an explicit intent with the given extras copied in and passes the caller's context to
     * the handler. Errors are logged and never reach the caller.
     */
    public void startComponent(Context context, String packageName, String className, Bundle extras) {
        try {
            Intent intent = new Intent();
            if (extras != null) {
                intent.putExtras(extras);
            }

            intent.setComponent(new ComponentName(packageName, className));
            this.getComponentsHandler().execStartComponent(context, intent);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "startComponent", e);
        }

    }

    /**
     * Uses the class's full name as the target inside the context's own package.
     */
    public void startComponent(Context context, Class<?> clazz, Bundle extras) {
        this.startComponent(context, clazz.getName(), extras);
    }

    public void startComponent(Context context, String className, Bundle extras) {
        this.startComponent(context, context.getPackageName(), className, extras);
    }

    public void startComponent(Context context, String packageName, String className) {
        this.startComponent(context, packageName, className, (Bundle)null);
    }

    /**
     * The variant with no context uses the handler's own start path.
     */
    public void startComponent(String packageName, String className, Bundle extras) {
        try {
            Intent intent = new Intent();
            if (extras != null) {
                intent.putExtras(extras);
            }

            intent.setComponent(new ComponentName(packageName, className));
            this.getComponentsHandler().execStartComponent(intent);
        } catch (Exception e) {
            Log.e("Dallerio.Components", "startComponent", e);
        }

    }

    public void startComponent(String packageName, String className) {
        this.startComponent(packageName, className, (Bundle)null);
    }

    /**
     * Both ComponentCallbacks methods do nothing; the registration is kept for the getInstance
     * lookup.
     */
    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onLowMemory() {
    }

    /**
     * Callbacks run in order of registration while the list lock is held, so add and remove calls
     * from other threads wait until every callback returns.
     */
    public void onLoaderComplete() {
        synchronized(this.mCallbacks) {
            for(int i = 0; i < this.mCallbacks.size(); ++i) {
                ((LoadCallback)this.mCallbacks.get(i)).onLoaderComplete();
            }

        }
    }

    /**
     * The delegate is notified before any LoadCallback, and all of them run on the thread that
     * called load.
     */
    public void onLoadComponent(Component component) {
        this.getDelegate().onLoadComponent(component);
        synchronized(this.mCallbacks) {
            for(int i = 0; i < this.mCallbacks.size(); ++i) {
                ((LoadCallback)this.mCallbacks.get(i)).onLoadComponent(component);
            }

        }
    }

    static {
        // Runs once at class initialization and fills in the non-constant static fields declared
        // above.
        UPGRADE_ERROR_UNINSTALL = 2020;
        KEY_CLASS_COMPONENT_FACTORY = "dallerio://".concat("class/components_factory");
        KEY_CLASS_MAIN = "dallerio://".concat("class/main");
        KEY_COMPONENT_PACKAGE = "dallerio://".concat("component/package");
        KEY_COMPONENT_CLASS = "dallerio://".concat("component/class");
        KEY_COMPONENT_LAUNCH_MODE = "dallerio://".concat("component/launch_mode");
        KEY_COMPONENT_THEME = "dallerio://".concat("component/theme");
        KEY_COMPONENT_COMBINE = "dallerio://".concat("component/combine");
        KEY_COMPONENT_PLUGIN = "dallerio://".concat("is_plugin");
    }


    /**
     * Listeners registered through addCallback: onLoadComponent fires for each Component stored by
     * load, and onLoaderComplete fires whenever Components.onLoaderComplete is called.
     */
    public interface LoadCallback {
        void onLoadComponent(Component component);

        void onLoaderComplete();
    }
}
