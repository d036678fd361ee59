/*
 * Shows the start list through ListItemBackgroundAdapter and opens the screen whose class name
 * matches the clicked row.
 */
package com.mivorio.dev315366.app300826;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start: lists the app's screens and opens the one picked.
 */
public final class Dashboard extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ListItemBackgroundAdapter(this));
    }

    @Override
    protected void onListItemClick(ListView listView, View itemView, int position, long id) {
        // R.array.activity_000_classes is read by the row's position, so it must stay in the same
        // order as the list's rows.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        ActivityLauncher.launchActivityByName(this, className, (String) listView.getItemAtPosition(position));
    }
}
