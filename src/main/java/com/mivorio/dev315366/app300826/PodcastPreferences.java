/*
 * Preference screen activity that inflates its preferences from an XML resource and keeps each
 * list preference's summary showing its chosen entry. onCreate loads the screen and caches the
 * play-mode list. onResume sets that list's summary and registers the activity as a listener on
 * the default shared preferences, and onPause unregisters it, so summaries only follow changes
 * while the screen is in the foreground. The static getDefaultPlayMode reads the same
 * DEFAULT_PLAY_MODE key so other code can use the chosen mode without opening this screen.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference playModePreference;
   
    /**
     * Falls back to STREAM when the key is absent; a stored string must exactly match a PlayerType
     * constant name, or valueOf throws IllegalArgumentException.
     */
    public static PlayerType getDefaultPlayMode(Context context) {
    	PlayerType defaultPlayMode = PlayerType.STREAM;
     	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	if (settings != null) {
    		defaultPlayMode = PlayerType.valueOf(settings.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
    	}

    	return defaultPlayMode;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeOptions(actionBar, true, false);
        	ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
        }

        // The key must match the one in podcast_prefs and in getDefaultPlayMode; a different key
        // leaves this field null and onResume fails.
        playModePreference = (ListPreference) (getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume because changes made while paused reach no listener.
		playModePreference.setSummary(playModePreference.getEntry().toString());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings != null) {
			settings.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no callback arrives while the screen is not
		// in the foreground.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// findPreference gives null for keys not on this screen, and instanceof is false for null,
		// so those keys and all non-list preferences are skipped.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference listPref =  (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}
}
