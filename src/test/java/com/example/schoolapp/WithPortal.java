/*
 * Base for Robolectric test classes. It starts one SchoolPortal before a class's tests and routes
 * HTTPS through it, then stops it and clears the proxy properties afterwards. Before each test it
 * makes AsyncTask work run at once on the calling thread.
 */
package com.example.schoolapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.SchoolPortal;

/** Runs a test class with the stand-in portal answering the app's URLs, over HTTPS alone. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithPortal {

    private static SchoolPortal portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new SchoolPortal();
        portal.useAsProxy();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
        // Clearing both properties keeps later test classes from sending HTTPS to a proxy port
        // that no longer listens.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Before
    public void runTasksInLine() {
        // With Runnable::run as the executor, doInBackground finishes inside execute(), which
        // leaves only the result posted to the main thread for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
