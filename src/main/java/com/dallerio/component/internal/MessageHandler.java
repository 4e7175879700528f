/*
 * Delivers messages on the looper of the thread that builds the handler to listeners keyed by
 * `Message.what`, and also to listeners registered with id 0. Registration and lookup lock the
 * listener map, and dispatch iterates over a copied set. Because of the copy, callbacks can add or
 * remove listeners while a message is being delivered.
 */
package com.dallerio.component.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallerio.component.Components;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageHandler extends Handler {
    protected Components mComponents;
    /**
     * Message id to the listeners for that id; every read and write locks on this map itself.
     */
    protected Map<Integer, Set<Callback>> mWhatListeners = new HashMap<>();

    public MessageHandler(Components components) {
        // Binds to the current thread's looper, so the handler must be constructed on a thread
        // that has one, and handleMessage runs on that thread.
        super(Looper.myLooper());
        mComponents = components;
    }

    @Override
    public void handleMessage(Message msg) {
        // Listeners for this exact id run first, then the id-0 listeners.
        Set<Callback> listeners = getCallbacks(msg.what);
        if (listeners != null) {
            for (Callback callback : listeners) {
                callback.handleMessage(msg);
            }
        }

        // listeners registered with id 0 receive every message
        listeners = getCallbacks(0);
        if (listeners != null) {
            for (Callback callback : listeners) {
                callback.handleMessage(msg);
            }
        }
    }

    /**
     * Returns a copy, so the set can be iterated outside the lock while other threads register or
     * unregister; returns null when the id has no listeners.
     */
    protected Set<Callback> getCallbacks(int messageId) {
        synchronized (mWhatListeners) {
            Set<Callback> callbacks = mWhatListeners.get(messageId);
            return callbacks == null ? null : new HashSet<>(callbacks);
        }
    }

    /**
     * The set is created on the first listener for an id.
     */
    public void addMessageListener(MessageListener listener) {
        synchronized (mWhatListeners) {
            Set<Callback> callbacks = mWhatListeners.get(listener.getId());
            if (callbacks == null) {
                callbacks = new HashSet<>();
            }

            callbacks.add(listener);
            mWhatListeners.put(listener.getId(), callbacks);
        }
    }

    /**
     * Removing from an id with no set only touches a throwaway empty set; an id whose set becomes
     * empty loses its key, so getCallbacks returns null for it again.
     */
    public synchronized void removeMessageListener(MessageListener listener) {
        synchronized (mWhatListeners) {
            Set<Callback> callbacks = mWhatListeners.get(listener.getId());
            if (callbacks == null) {
                callbacks = new HashSet<>();
            }

            callbacks.remove(listener);
            if (callbacks.isEmpty()) {
                mWhatListeners.remove(listener.getId());
            }
        }
    }

    /**
     * Hash uses only id; equality is identity. Every listener in one id's set has the same id,
     * and HashSet.add keeps each distinct listener for that id.
     */
    public abstract static class MessageListener implements Callback {
        /**
         * Left at 0 by the no-argument constructor, which registers the listener for every
         * message.
         */
        protected int id;

        public MessageListener() {
        }

        public MessageListener(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public int hashCode() {
            // The hash depends only on id, matching the bucket it is stored under.
            return Arrays.hashCode(new Object[]{id});
        }
    }
}
