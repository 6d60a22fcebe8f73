package com.ralnedor.foundation.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnedor.foundation.Foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stack of the app's activities, fed by BaseToolbarActivity's lifecycle calls, and starting activities by name:
 * ".activity.x.Y" is the class &lt;app package&gt;.activity.x.YActivity.
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    /** Pages opened by alias. */
    private static final Map<String, String> aliases = new HashMap<>();

    static {
        aliases.put("setting", ".activity.user.options.Settings");
        aliases.put("eula", ".activity.login.Eula");
    }

    private final List<Activity> activityStack = new ArrayList<>();
    private Activity currentActivity;
    private int startedCount;

    public static ActivityManager getInstance() {
        return instance;
    }

    /** True when none of the app's activities is started. */
    public static boolean isAppInBackground() {
        return instance.startedCount <= 0;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public List<Activity> getActivityStack() {
        return activityStack;
    }

    /** The resumed activity, else the top of the stack, else null. */
    public Activity getCurrentActivity() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            return currentActivity;
        }
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /** The bottom of the stack: the main screen once the launcher has gone. */
    public Activity getHomeActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(0);
    }

    public Context getContext() {
        return Foundation.getInstance().getContext();
    }

    public void startActivity(String name) {
        startActivity(name, null);
    }

    /** Starts ".activity.x.Y" (the class &lt;app package&gt;.activity.x.YActivity) with the intent's extras and flags. */
    public void startActivity(String name, Intent intent) {
        Activity from = getCurrentActivity();
        Context context = from != null ? from : getContext();
        Intent i = intent != null ? intent : new Intent();
        i.setClassName(context, context.getPackageName() + name + "Activity");
        if (from == null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /** Opens the page an alias names. */
    public void openPage(String alias) {
        String name = aliases.get(alias);
        if (name != null) {
            startActivity(name);
        }
    }

    /** Finishes the top count activities. */
    public void finishActivities(int count) {
        for (int i = activityStack.size() - 1; i >= 0 && count > 0; i--, count--) {
            activityStack.get(i).finish();
        }
    }

    /** Finishes every activity above the target, handing the result to the target. */
    public void backTo(Activity target, int resultCode, Intent data) {
        int index = activityStack.indexOf(target);
        if (index < 0) {
            return;
        }
        for (int i = activityStack.size() - 1; i > index; i--) {
            Activity activity = activityStack.get(i);
            if (i == index + 1) {
                activity.setResult(resultCode, data);
            }
            activity.finish();
        }
    }

    /** Back to the newest activity of the class ".activity.x.Y" names. */
    public void backTo(String name) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().getName().equals(activity.getPackageName() + name + "Activity")) {
                backTo(activity, 0, null);
                return;
            }
        }
    }
}
