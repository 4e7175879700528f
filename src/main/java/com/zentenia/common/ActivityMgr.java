package com.zentenia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * 页面管理：keeps the app's live activities as a stack (the most recently created or resumed one on
 * top), tells the registered callbacks when an activity pauses or resumes, and runs permission
 * requests and activities-for-result on the top activity. Results come back through
 * {@link BaseAppCompatActivity} and {@link BaseFragmentActivity}, which hand them to
 * {@link #onActivityResult} and {@link #onRequestPermissionsResult}.
 */
public class ActivityMgr {

    private static final ActivityMgr INSTANCE = new ActivityMgr();

    /**
     * Guards the activity stack and both request maps. The callback lists are copy-on-write and
     * need no lock.
     */
    private final Object lock = new Object();

    /** Bottom first, top last. */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Copy-on-write, so a callback may register or unregister while the list is being walked; each
     * walk sees the list as it was when it began.
     */
    private final List<IActivityPauseCallback> pauseCallbacks = new CopyOnWriteArrayList<>();

    private final List<IActivityResumeCallback> resumeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Keyed by request code. A new request with a code still pending replaces the old one, whose
     * callback then never fires.
     */
    private final HashMap<Integer, ActivityResultRequest> activityResultRequests = new HashMap<>();

    private final HashMap<Integer, PermissionsRequest> permissionsRequests = new HashMap<>();

    private Application application;

    private ActivityMgr() {
    }

    public static ActivityMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking the application's activities. Calling it again with the same application does
     * nothing; with another one (a new process start under test) the old state is dropped.
     */
    public void init(Application application) {
        synchronized (lock) {
            // Same application: no second registration, so lifecycle events are not counted twice.
            if (this.application == application) {
                return;
            }
            this.application = application;
            // Pending requests are dropped with their callbacks, which then never fire.
            activities.clear();
            pauseCallbacks.clear();
            resumeCallbacks.clear();
            activityResultRequests.clear();
            permissionsRequests.clear();
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public Application getApplication() {
        // Null until init.
        return application;
    }

    /**
     * The top activity, or null when none is alive.
     */
    public Activity getLastActivity() {
        synchronized (lock) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * A copy of the stack, bottom first, so callers may finish activities while walking it.
     */
    public List<Activity> getActivities() {
        synchronized (lock) {
            return new ArrayList<>(activities);
        }
    }

    /**
     * Whether an activity of that class (full class name) is alive.
     */
    public boolean contains(String activityClassName) {
        synchronized (lock) {
            for (Activity activity : activities) {
                // Exact class name: subclasses do not match.
                if (activity.getClass().getName().equals(activityClassName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether any activity is alive.
     */
    public boolean hasActivityCreated() {
        synchronized (lock) {
            return !activities.isEmpty();
        }
    }

    /**
     * True only when every permission is granted.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            // Checked against the application, so no live activity is needed, but init must have
            // run. With no permissions given the result is true.
            if (ContextCompat.checkSelfPermission(application, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * False without a live activity, and after the user chose "don't ask again".
     */
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Activity activity = getLastActivity();
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Asks for the permissions on the top activity; the answer goes to the callback given to the
     * returned request. Without a live activity every permission is answered as denied.
     */
    public PermissionsRequest requestPermissions(int requestCode, String... permissions) {
        PermissionsRequest request = new PermissionsRequest(requestCode, permissions);
        Activity activity = getLastActivity();
        if (activity == null) {
            // Denied before any callback is set. The answer is kept and handed over when
            // onRequestPermissionsResult sets the callback.
            request.deny();
            return request;
        }
        synchronized (lock) {
            // Stored before asking, so an answer that comes back at once still finds its request.
            permissionsRequests.put(requestCode, request);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return request;
    }

    /**
     * Starts the intent for a result from the top activity; the result goes to the callback given to
     * the returned request. When it cannot be started (no live activity, nothing handles the intent)
     * the result is RESULT_CANCELED.
     */
    public ActivityResultRequest startActivityForResult(Intent intent, int requestCode) {
        ActivityResultRequest request = new ActivityResultRequest(requestCode);
        Activity activity = getLastActivity();
        if (activity == null) {
            request.cancel();
            return request;
        }
        synchronized (lock) {
            // Stored before the start, so a result that arrives quickly is matched.
            activityResultRequests.put(requestCode, request);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Timber.e(e, "startActivityForResult %s", intent);
            synchronized (lock) {
                // Removed again, so a later result with the same code is not taken for this
                // request.
                activityResultRequests.remove(requestCode);
            }
            request.cancel();
        }
        return request;
    }

    /**
     * Called by the base activities with every activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultRequest request;
        synchronized (lock) {
            // remove: each request gets at most one result, and codes with no pending request are
            // dropped.
            request = activityResultRequests.remove(requestCode);
        }
        if (request != null) {
            // Delivered outside the lock, so the callback may start another request.
            request.deliver(resultCode, data);
        }
    }

    /**
     * Called by the base activities with every permission answer.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsRequest request;
        synchronized (lock) {
            request = permissionsRequests.remove(requestCode);
        }
        if (request != null) {
            request.deliver(permissions, grantResults);
        }
    }

    public void registerActivitPauseEvent(IActivityPauseCallback callback) {
        // Null and duplicate callbacks are ignored.
        if (callback != null && !pauseCallbacks.contains(callback)) {
            pauseCallbacks.add(callback);
        }
    }

    public void unRegisterActivitPauseEvent(IActivityPauseCallback callback) {
        pauseCallbacks.remove(callback);
    }

    public void registerActivitResumeEvent(IActivityResumeCallback callback) {
        if (callback != null && !resumeCallbacks.contains(callback)) {
            resumeCallbacks.add(callback);
        }
    }

    public void unRegisterActivitResumeEvent(IActivityResumeCallback callback) {
        resumeCallbacks.remove(callback);
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A new activity is on top at once, before it resumes.
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming moves an activity to the top, so returning to a screen below makes it the
            // top again.
            moveToTop(activity);
            for (IActivityResumeCallback callback : resumeCallbacks) {
                try {
                    callback.onActivityResume(activity);
                } catch (Exception e) {
                    Timber.e(e, "onActivityResume");
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing does not change the stack order.
            for (IActivityPauseCallback callback : pauseCallbacks) {
                try {
                    callback.onActivityPause(activity);
                } catch (Exception e) {
                    Timber.e(e, "onActivityPause");
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (lock) {
                // Only destruction removes an activity; stopped ones stay in the stack.
                activities.remove(activity);
            }
        }
    };

    private void moveToTop(Activity activity) {
        synchronized (lock) {
            // Remove then add, so each activity is in the list once.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    /**
     * A pending {@link #startActivityForResult}; the callback is set right after the start.
     */
    public static class ActivityResultRequest {
        private final int requestCode;
        private IActivityOnActivityResult callback;
        private boolean done;
        private int resultCode;
        private Intent data;

        ActivityResultRequest(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Sets the callback; a result that came before it is handed over at once.
         */
        public void onActivityResult(IActivityOnActivityResult callback) {
            boolean deliverNow;
            // The callback is set and done read under the same lock that deliver uses, so a result
            // arriving at the same time goes to the callback exactly once, either here or in
            // deliver.
            synchronized (this) {
                this.callback = callback;
                deliverNow = done;
            }
            // A null callback clears the old one, and nothing is delivered.
            if (deliverNow && callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }

        void cancel() {
            // data is null on cancel.
            deliver(Activity.RESULT_CANCELED, null);
        }

        void deliver(int resultCode, Intent data) {
            IActivityOnActivityResult target;
            synchronized (this) {
                this.done = true;
                this.resultCode = resultCode;
                this.data = data;
                target = callback;
            }
            if (target != null) {
                target.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A pending {@link #requestPermissions}; the callback is set right after the request.
     */
    public static class PermissionsRequest {
        private final int requestCode;
        private IActivityOnRequestPermissionsResult callback;
        private boolean done;
        private String[] permissions;
        private int[] grantResults;

        PermissionsRequest(int requestCode, String[] permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Sets the callback; an answer that came before it is handed over at once.
         */
        public void onRequestPermissionsResult(IActivityOnRequestPermissionsResult callback) {
            boolean deliverNow;
            synchronized (this) {
                this.callback = callback;
                deliverNow = done;
            }
            if (deliverNow && callback != null) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        void deny() {
            // One PERMISSION_DENIED per requested permission, in the same order.
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            deliver(permissions, results);
        }

        void deliver(String[] permissions, int[] grantResults) {
            IActivityOnRequestPermissionsResult target;
            synchronized (this) {
                this.done = true;
                // The arrays from the system replace the requested ones.
                this.permissions = permissions;
                this.grantResults = grantResults;
                target = callback;
            }
            if (target != null) {
                target.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
