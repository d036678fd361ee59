package com.mivorio.dev315366.app300826;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what its start screen shows:
 * mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        Dashboard start = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = start.getListView();
        System.out.println(start.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
