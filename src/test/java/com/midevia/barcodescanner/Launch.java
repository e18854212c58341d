package com.midevia.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, and answers the storage request as a user who allows it. */
class Launch {

    /**
     * Robolectric's external storage, under which the app keeps its 4Pos folder.
     */
    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Runs the main looper, where the app's network answers and background results arrive, until done. */
    static void idleUntil(BooleanSupplier done) {
        // Gives up after 15000 ms, that is 15 s; the 20 ms sleeps let background threads progress
        // between runs of the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static MainActivity mainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.midevia.barcodescanner");
        // Checks that MainActivity is the screen the launcher opens.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // the system's permission screen, where the user allows storage access
        if (shadowOf(main).getNextStartedActivityForResult() != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A zero-filled array reports every permission as PERMISSION_GRANTED, which is 0.
            int[] granted = new int[request.requestedPermissions.length];
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Cleared so that a test's own getNextStartedActivity calls see only what the test
            // started.
            shadowOf(main).clearNextStartedActivities();
        }
        return main;
    }
}
