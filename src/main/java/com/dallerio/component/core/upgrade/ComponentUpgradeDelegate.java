/*
 * Forwards each Components.Delegate callback to a list of delegates, in the order they were added.
 * The constructor registers a loader delegate first and then the upgrade core built from the
 * Builder's host and user map, so the loader receives every callback before the upgrade core does.
 * Exceptions from init and onInWorkThread are dropped for each delegate in turn, while the load
 * and unload callbacks let them propagate.
 */
package com.dallerio.component.core.upgrade;

import com.dallerio.component.Components;
import com.dallerio.component.delegate.LoaderComponentDelegate;
import com.dallerio.component.internal.Component;
import com.dallerio.component.internal.exception.ComponentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentUpgradeDelegate implements Components.Delegate {

    /**
     * The order of this list is the order in which delegates are called.
     */
    private final List<Components.Delegate> mDelegates = new ArrayList<>();

    public ComponentUpgradeDelegate(Builder builder) {
        addDelegate(new LoaderComponentDelegate());
        addDelegate(new ComponentUpgradeCore(builder.host, builder.user));
    }

    public void addDelegate(Components.Delegate delegate) {
        mDelegates.add(delegate);
    }

    public void removeDelegate(Components.Delegate delegate) {
        // List.remove drops only the first entry equal to the argument.
        mDelegates.remove(delegate);
    }

    @Override
    public void init(Components components) throws ComponentException {
        for (Components.Delegate delegate : mDelegates) {
            // If one delegate throws, the exception is dropped and the rest are still initialised.
            try {
                delegate.init(components);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onInWorkThread() throws ComponentException {
        for (Components.Delegate delegate : mDelegates) {
            try {
                delegate.onInWorkThread();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onLoadComponent(Component component) {
        for (Components.Delegate delegate : mDelegates) {
            // Unlike init, an exception here stops the loop, and the later delegates are skipped.
            delegate.onLoadComponent(component);
        }
    }

    @Override
    public void onUnloadComponent(Component component) {
        for (Components.Delegate delegate : mDelegates) {
            delegate.onUnloadComponent(component);
        }
    }

    public static class Builder {
        private String host;
        /**
         * Starts empty, so build always passes a non-null map. host may stay null, and in that
         * case the core skips the pull.
         */
        private Map<String, Object> user = new HashMap<>();

        public Builder setUser(Map<String, Object> user) {
            // Merges into the existing map, and a later value for the same key replaces the
            // earlier one.
            this.user.putAll(user);
            return this;
        }

        public Builder setUser(String userKey, Object userValue) {
            user.put(userKey, userValue);
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public ComponentUpgradeDelegate build() {
            return new ComponentUpgradeDelegate(this);
        }
    }
}
