package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, tracked through the application's lifecycle callbacks. When the
 * last started activity stops, the app goes to the background.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();
    private int started = 0;
    /** Whether the app has gone to the background once, so a later start is a return. */
    private boolean backgrounded = false;
    private Application app;

    /** The stack of the given application; a new application (process) gets a new stack. */
    public static synchronized ActivityStack getInstance(Application app) {
        // A null app returns the current stack. If there is none, it makes one that gets no
        // lifecycle callbacks.
        if (instance == null || (app != null && instance.app != app)) {
            instance = new ActivityStack();
            instance.app = app;
            if (app != null) {
                app.registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    public synchronized Activity getTopActivity() {
        // The last created activity still alive, not necessarily the one in front.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean hasForegroundActivity() {
        return started > 0;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean back;
        synchronized (this) {
            // Only a start from zero after an earlier background fires onAppForeground, so the
            // first launch does not. The listener runs outside the lock.
            back = started++ == 0 && backgrounded;
        }
        if (back) {
            AppLifecycleHelper.onAppForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            // Floored at zero so a stop with no counted start keeps the count valid. Every drop to
            // zero fires onAppBackground.
            started = Math.max(0, started - 1);
            background = started == 0;
            backgrounded |= background;
        }
        if (background) {
            AppLifecycleHelper.onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
