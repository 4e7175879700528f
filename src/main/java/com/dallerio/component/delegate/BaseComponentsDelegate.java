/*
 * No-op implementation of every Components.Delegate callback, so a subclass overrides only the
 * hooks it needs and inherits empty bodies for the rest.
 */
package com.dallerio.component.delegate;

import com.dallerio.component.Components;
import com.dallerio.component.internal.Component;
import com.dallerio.component.internal.exception.ComponentException;

/**
 * Base delegate implementation of ComponentsDelegate
 *
 */
public class BaseComponentsDelegate implements Components.Delegate {

    @Override
    public void init(Components components) throws ComponentException {
    }

    @Override
    public void onInWorkThread() throws ComponentException {
    }

    @Override
    public void onLoadComponent(Component component) {
    }

    @Override
    public void onUnloadComponent(Component component) {
    }
}
