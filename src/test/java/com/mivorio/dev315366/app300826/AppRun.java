/*
 * Boots the app in Robolectric against a local StationServer. AudioService and AudioCacheService
 * are wired in so that the screens' bindService calls reach real instances. The test prints the
 * dashboard's list, clicks its last entry and builds the activity that the click starts. It then
 * runs each started *_PlaylistManager service synchronously and prints the new screen's list. The
 * station is stopped only if this run started it.
 */
package com.mivorio.dev315366.app300826;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

/**
 * Starts the app under Robolectric with the stand-in station, prints what its start screen shows, then
 * opens the last screen listed and prints that too:
 * mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Records whether this run owns the station, so that it never stops one it did not start.
        boolean ownStation = true;
        try {
            StationServer.start(StationServer.PORT, new File("."));
        } catch (BindException e) {
            ownStation = false; // a station already runs on its port: the screen uses that one
        }
        Application app = RuntimeEnvironment.getApplication();
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent start = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, app, AudioService.class);
        // Registers the player's binder for an intent equal to start, so a screen that binds
        // AudioService with such an intent receives it at once.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start, start.getComponent(), player.onBind(start));
        Intent join = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(join, join.getComponent(), cache.onBind(join));

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        print(dashboard, dashboard.getListView());
        // Clicks the last position; the click is not followed automatically, so the started
        // activity is read back from the shadow.
        dashboard.getListView().performItemClick(null, dashboard.getListView().getCount() - 1, 0);
        Intent picked = shadowOf(dashboard).getNextStartedActivity();
        // The screen's class is loaded by name from the intent's component and built with that
        // intent, so its extras reach the screen.
        Activity screen = Robolectric.buildActivity(Dashboard.class.getClassLoader().loadClass(picked.getComponent().getClassName())
                .asSubclass(Activity.class), picked).setup().get();
        // Runs the playlist manager the screen started (it reads the station's playlist link)
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // Only services whose class name ends in "_PlaylistManager" are run; every other
            // started intent is drained from the queue and ignored.
            if (intent.getComponent().getClassName().endsWith("_PlaylistManager")) {
                Class<? extends IntentService> type = Dashboard.class.getClassLoader()
                        .loadClass(intent.getComponent().getClassName()).asSubclass(IntentService.class);
                // onHandleIntent is protected, so it is found by reflection, made accessible and
                // called on this thread instead of on a worker.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(type, intent).create().get(), intent);
                // Idling the main looper delivers what the manager posted before the screen's list
                // is printed.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        print(screen, (ListView) screen.findViewById(android.R.id.list));
        if (ownStation) {
            StationServer.stop();
        }
    }

    private static void print(Activity activity, ListView list) {
        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            Object entry = list.getItemAtPosition(i);
            // AudioItem entries print their title; any other entry prints its toString().
            System.out.println("  " + (entry instanceof AudioItem ? ((AudioItem) entry).getTitle() : entry));
        }
    }
}
