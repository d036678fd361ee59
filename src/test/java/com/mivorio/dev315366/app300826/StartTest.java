/*
 * The dashboard must list nine entries with "Radio 42055" last. The first entry's icon must
 * appear; icons are polled for up to 500 rounds of 10 ms, idling the main looper each time.
 * Clicking the entry at position 8 must start Radio42055.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void listsOneEntryPerScreen() {
        ListView list = Robolectric.buildActivity(Dashboard.class).setup().get().getListView();
        // Nine entries, one for each screen; position 8 is the last.
        assertEquals(9, list.getCount());
        assertEquals("Radio 42055", list.getItemAtPosition(8));
    }

    @Test
    public void showsEntryIcons() throws InterruptedException {
        ListView list = Robolectric.buildActivity(Dashboard.class).setup().get().getListView();
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(android.R.id.icon);
        // Stops once the icon has a drawable; the main looper is idled each round so that setting
        // the drawable can run.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void pickingAnEntryStartsItsScreen() {
        Dashboard start = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Position 8 is the last entry, the one titled "Radio 42055".
        start.getListView().performItemClick(null, 8, 0);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Radio42055.class.getName(), next.getComponent().getClassName());
    }
}
