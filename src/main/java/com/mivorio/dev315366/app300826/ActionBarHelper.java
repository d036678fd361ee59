package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the screens' action bar. The app has one style, index 0.
 */
public final class ActionBarHelper {

    /**
     * Returns the index of the style the screen uses.
     */
    public static int getThemeId(Context context) {
        return 0;
    }

    /**
     * Returns the title a screen shares when nothing is playing.
     */
    public static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /**
     * Shows or hides the up arrow and sets the bar's background.
     */
    public static void configure(ActionBar actionBar, boolean homeAsUp, Drawable background) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setBackgroundDrawable(background);
    }

    /**
     * Applies the style to the bar; the one style needs nothing more than configure's.
     */
    public static void applyTheme(Context context, ActionBar actionBar, int themeId) {
    }

    /**
     * Refreshes the bar's style when the screen starts; the one style never changes.
     */
    public static void updateActionBar(ActionBar actionBar, int themeId) {
    }

    /**
     * Handles a click on the bar's icon (the screen closes) or on Settings (the settings screen opens).
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        if (item.getItemId() == R.id.settings) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the up arrow and the app's icon.
     */
    public static void setHomeOptions(ActionBar actionBar, boolean homeAsUp, boolean showHome) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    /**
     * Sets the bar's title.
     */
    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }
}
