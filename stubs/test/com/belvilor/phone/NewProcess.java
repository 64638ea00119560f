package com.belvilor.phone;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part (test host, not app code): Robolectric starts each test's Application in the same JVM,
 * where a phone starts a new process. Before each start this clears the process-wide Picasso singleton that
 * the app's Application sets, as a new process would have none.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The first start in a JVM comes before any main looper, and so before any Picasso.
        if (Looper.getMainLooper() != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
    }
}
