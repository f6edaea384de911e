package com.valdario;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.RosesLiveWallPaper.R;

/**
 * The settings screen, opened from the wallpaper picker and by the services' tap shortcut. It
 * edits the preferences file that the services read, so they rebuild on each change.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(UIApplication.PREFERENCES_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
