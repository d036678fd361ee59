/*
 * Registers two share targets for text/plain and checks the history model named share_history. At
 * first the first-added target is the default. Choosing the other target makes it the default. The
 * static model cache is then cleared by reflection, and a new model must read the history back and
 * rank the chosen target first. That read is polled, idling the main looper, for up to 100 rounds
 * of 10 ms.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareHistoryTest {

    @Test
    public void chosenTargetIsKeptAndRankedFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Mail is added first, so with no history yet it is the default.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("com.example.mail"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("com.example.chat"));

        ActivityChooserModel model = ActivityChooserModel.getInstance(app, "share_history");
        model.setIntent(share);
        assertEquals("com.example.mail", model.getDefaultActivity().activityInfo.packageName);
        // Index 1 is the chat target; choosing it records it in the history and returns its
        // intent.
        assertEquals("com.example.chat", model.chooseActivity(1).getComponent().getPackageName());
        assertEquals("com.example.chat", model.getDefaultActivity().activityInfo.packageName);

        // A restart: the models are gone, a new one reads the history file back.
        Field models = ActivityChooserModel.class.getDeclaredField("sDataModels");
        // sDataModels is a private static map; clearing it makes getInstance build a new model,
        // which must read the history back.
        models.setAccessible(true);
        ((Map) models.get(null)).clear();
        ActivityChooserModel restarted = ActivityChooserModel.getInstance(app, "share_history");
        restarted.setIntent(share);
        // Stops as soon as the default is no longer mail, or after 100 rounds, and then the assert
        // decides.
        for (int i = 0; i < 100 && restarted.getDefaultActivity().activityInfo.packageName.endsWith("mail"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.chat", restarted.getDefaultActivity().activityInfo.packageName);
    }

    /**
     * Builds a resolve result whose activity is packageName + ".Share" in that package.
     */
    private static ResolveInfo target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }
}
