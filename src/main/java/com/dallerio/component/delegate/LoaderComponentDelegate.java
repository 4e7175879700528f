/*
 * Loads installed components from the app's private "plugin" and "patch" directories and keeps a
 * package-name index of the loaded ones. init must run first because it stores the Components,
 * application and host context that the other methods use. onInWorkThread scans both directories
 * through Components.load, then posts onLoaderComplete to the message handler. Components reports
 * each load and unload back through onLoadComponent and onUnloadComponent, which keep
 * mPkg2component current and start each component's Application.
 */
package com.dallerio.component.delegate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.dallerio.component.Components;
import com.dallerio.component.internal.Component;
import com.dallerio.component.internal.exception.ComponentException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delegate that loads the installed components from the plugin and patch dirs.
 */
public class LoaderComponentDelegate implements Components.Delegate {

    public static final String LOG_TAG = "Dallerio.ComponentDelegate";
    /**
     * Package name to loaded component; a concurrent map, since loading runs on a work thread
     * while getComponent may be called from elsewhere.
     */
    protected final Map<String, Component> mPkg2component = new ConcurrentHashMap<>();

    protected Application mApplication;
    protected Components mComponents;
    protected Context mContext;

    @Override
    public void init(Components components) throws ComponentException {
        mComponents = components;
        mApplication = components.getApplication();
        mContext = components.getHostContext();
    }

    @Override
    public void onInWorkThread() throws ComponentException {
        // Each directory has its own try, so a failure reading "plugin" is logged and "patch" is
        // still scanned.
        try {
            loadComponents("plugin");
        } catch (Exception e) {
            Log.e(LOG_TAG, "error: load plugin", e);
        }

        try {
            loadComponents("patch");
        } catch (Exception e) {
            Log.e(LOG_TAG, "error: load patch", e);
        }
        // Completion is posted to the message handler instead of being called here, so
        // onLoaderComplete runs on that handler's thread rather than the work thread.
        mComponents.getMessageHandler().post(()->{
            mComponents.onLoaderComplete();
        });
    }

    /**
     * Calls onCreate on the component's own Application object, if it has one; a component without
     * one is only indexed.
     */
    protected void runComponentApplication(Component component) {
        Application app = component.getApplication();
        if (app != null) {
            app.onCreate();
        }
    }

    @Override
    public void onLoadComponent(Component component) {
        // A second load with the same package name replaces the earlier entry.
        mPkg2component.put(component.getPackageName(), component);
        runComponentApplication(component);

    }

    @Override
    public void onUnloadComponent(Component component) {
        mPkg2component.remove(component.getPackageName());
    }

    protected void loadComponents(String type) throws Exception {
        // getDir with MODE_PRIVATE returns the per-app directory for this name, so the folder
        // matches the one ComponentsHandler.install copies into.
        File componentFolder = mContext.getDir(type, Context.MODE_PRIVATE);
        if (!componentFolder.exists()) {
            // A freshly created folder cannot hold anything yet, so the scan stops here.
            componentFolder.mkdirs();
            return;
        }
        File[] files = componentFolder.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            try {
                Log.d(LOG_TAG, "read apk " + file.getAbsolutePath());
                // Only files ending in ".component" are loaded, the suffix
                // ComponentsHandler.getInstallName gives to installed files; anything else is
                // logged and skipped.
                if (file.getAbsolutePath().endsWith(".component")) {
                    mComponents.load(file);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error: load " + file.getAbsolutePath(), e);
            }
        }
    }

    public Component getComponent(String packageName) {
        return mPkg2component.get(packageName);
    }
}
