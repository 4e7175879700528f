package com.draratra.driver95128;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * The app's activity stack. Screens add themselves when created (BaseActivity does it for its
 * subclasses); removeActivity finishes a screen and takes it off the stack, removeALLActivity
 * closes every tracked screen. The last live entry is the current activity.
 */
public class MyActivityManager {

    private static MyActivityManager instance;

    /**
     * Guarded by this. removeActivity and removeALLActivity call finish() outside the lock.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private MyActivityManager() {
    }

    /**
     * Synchronized, so two threads can't create two stacks.
     */
    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    /**
     * Puts the activity on top of the stack; an activity already tracked is moved to the top.
     * Entries of activities that are gone are dropped here, so the stack holds no dead screens.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity tracked = iterator.next();
            // This compares identity, not equals: the same instance moves to the top instead of
            // being listed twice.
            if (tracked == activity || !isAlive(tracked)) {
                iterator.remove();
            }
        }
        activityStack.add(activity);
    }

    /**
     * The most recently added activity that is still alive, or null when there is none. Entries
     * that finished without going through removeActivity are dropped on the way.
     */
    public synchronized Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (isAlive(activity)) {
                return activity;
            }
            // Removal is safe while counting down, because it doesn't shift the entries below i.
            activityStack.remove(i);
        }
        return null;
    }

    /**
     * Finishes the activity and takes it off the stack.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            activityStack.remove(activity);
        }
        // The entry is dropped even when the activity is already finishing; finish() is called
        // only when it isn't.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every tracked activity and empties the stack.
     */
    public void removeALLActivity() {
        List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock and finished outside it, so a screen
            // that adds or removes itself meanwhile doesn't disturb the loop.
            activities = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        // Top first: newer screens finish before the ones beneath them.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            try {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } catch (Exception e) {
                // A failing finish is logged, and the remaining screens still close.
                Timber.e(e);
            }
        }
    }

    /**
     * Whether a live instance of the given activity class is on the stack.
     */
    public synchronized boolean activityIsRunning(Class<?> cls) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (!isAlive(activity)) {
                iterator.remove();
                continue;
            }
            // Only the exact class counts; an instance of a subclass does not.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAlive(Activity activity) {
        // Activity.isDestroyed needs API level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
