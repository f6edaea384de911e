package com.valdario;

import android.app.Application;
import android.service.wallpaper.WallpaperService;

import com.RosesLiveWallPaper.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's Application: Android creates it before any service. It names the one preferences file
 * that the services read and WallpaperSettings edits, and keeps the sounds and the live engines.
 */
public class UIApplication extends Application {

	public static final String PREFERENCES_NAME = "com.RosesLiveWallPaper_preferences";

	/** The live wallpaper engines; the sound services check whether another one is visible. */
	public static ArrayList<WallpaperService.Engine> engines = new ArrayList<WallpaperService.Engine>();

	/** Sound tag ("sound_N", as stored in optionSound) to its raw resource. */
	public static HashMap<String, Integer> soundIds = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		soundIds.put("sound_1", R.raw.sound_1);
		soundIds.put("sound_2", R.raw.sound_2);
		soundIds.put("sound_3", R.raw.sound_3);

		GifDropsWallpaperActivity.prefsName = PREFERENCES_NAME;
		GifDropsSoundWallpaperActivity.preferencesFile = PREFERENCES_NAME;
		GIFCleanWallpaperActivity.prefsName = PREFERENCES_NAME;
		GIFCleanSoundWallpaperActivity.prefsName = PREFERENCES_NAME;
	}
}
