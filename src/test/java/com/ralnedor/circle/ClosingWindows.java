package com.ralnedor.circle;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Before each test's Android environment is set up, the windows the last test left open stop laying themselves out,
 * as in a new process there are none: a late answer to one of its requests would otherwise lay them out while
 * Robolectric has no application yet. (Their roots are marked as no longer added, so a traversal does nothing.)
 * Registered in META-INF/services.
 */
public class ClosingWindows implements TestEnvironmentLifecyclePlugin {
    private static Object lastWindows;

    @Override
    public void onSetupApplicationState() {
        try {
            ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
            Class<?> global = Class.forName("android.view.WindowManagerGlobal", true, sandbox);
            // Fields are read only from an instance of the class this sandbox's loader gives;
            // another loader's WindowManagerGlobal is a different class.
            if (lastWindows != null && lastWindows.getClass() == global) {
                Field roots = global.getDeclaredField("mRoots");
                Field added = Class.forName("android.view.ViewRootImpl", true, sandbox)
                        .getDeclaredField("mAdded");
                roots.setAccessible(true);
                added.setAccessible(true);
                for (Object root : (List<?>) roots.get(lastWindows)) {
                    // With mAdded false, a late traversal of that root does nothing.
                    added.setBoolean(root, false);
                }
            }
            // Remembered so that the next test's setup can stop these windows.
            lastWindows = global.getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the setup instead of leaving the old windows live.
            throw new IllegalStateException(e);
        }
    }
}
