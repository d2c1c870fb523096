/*
 * Shared set-up for the app's Robolectric tests. Before each test it makes sure one loopback data
 * API server is running, points the app at it through a system property, and makes AsyncTasks run
 * on the calling thread. Subclasses use launch, idle and shown to drive MainActivity and look at
 * its current fragment. They use holdTasks with runHeld to delay downloads and release them later.
 */
package com.altavia.yanaseb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import dataapi.DataApiServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the data API stand-in once, points the app at it and runs the app's AsyncTasks in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server started on a free port serves every test in the JVM.
     */
    static DataApiServer server;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) {
            server = new DataApiServer(0, Paths.get("stubs/data"));
        }
        // This is set again before each test, which undoes a root that an earlier test redirected.
        System.setProperty("yanaseb.api.root", server.root());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Keeps the app's AsyncTasks back instead of running them; the list holds them in order. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void runHeld(List<Runnable> held) {
        // Runs a copy of the list, so tasks queued while these run are added to the list but not
        // run in this pass.
        for (Runnable task : new ArrayList<>(held)) {
            task.run();
        }
        idle();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
