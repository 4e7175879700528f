/*
 * Context wrapper that hands a component its own class loader, package manager, resources, assets
 * and theme while forwarding every other call to a base context. The one-argument constructor
 * wraps the host context; the two-argument one wraps a given base, such as an activity's original
 * base context when that activity is re-pointed at a component.
 */
package com.dallerio.component.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Component Context.
 */
class ComponentContext extends ContextWrapper {

    private final Component mComponent;

    /**
     * Wraps the host context reached through the component's Components.
     */
    public ComponentContext(Component component) {
        super(component.getComponents().getHostContext());
        mComponent = component;
    }

    public ComponentContext(Component component, Context base) {
        super(base);
        mComponent = component;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Get main app's context.
     *
     * @return main's context.
     */
    private Context getHostContext() {
        return getBaseContext();
    }

    @Override
    public ContentResolver getContentResolver() {
        return super.getContentResolver();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mComponent.getClassLoader();
    }

    @Override
    public PackageManager getPackageManager() {
        return mComponent.getPackageManager();
    }

    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        return mComponent.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return mComponent.getAssets();
    }

    /**
     * Uses the component's theme when it has one and otherwise falls back to the base context's
     * theme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = mComponent.getTheme();
        if (theme != null) {
            return theme;
        }
        return super.getTheme();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Ignores the given configuration and keeps using this component context.
     *
     * @param configuration
     * @return this context
     */
    @Override
    public Context createConfigurationContext(Configuration configuration) {
        return this;
    }
}
