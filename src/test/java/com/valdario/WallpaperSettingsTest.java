/*
 * Tests the settings screen built from R.xml.settings. The first test checks that every key exists
 * and that a value set on the screen reaches a running engine through the shared preferences file.
 * The other tests cover the sound and volume dialogs: each previews a sound with a MediaPlayer,
 * saves on OK, keeps the old value on Cancel, and releases its player on close. open() clicks a
 * list row by the key's index in KEYS, so KEYS must follow the screen's order.
 */
package com.valdario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.RosesLiveWallPaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperSettingsTest {

	/**
	 * Listed in the screen's row order; open() uses the index here as the row to click.
	 */
	static final String[] KEYS = { "optionBackground", "optionRainDropsDensity", "optionRainDropsSpeed", "Raindrops",
			"optionSettings", "soundEnabled", "optionSound", "volume" };

	SharedPreferences preferences;
	/**
	 * Set by open() or by the first test so the preference objects and their players can be read
	 * after a dialog is shown.
	 */
	WallpaperSettings settings;

	@Before
	public void setUp() {
		// Lets the preview players report that they are playing.
		WallpaperHost.registerSounds();
		preferences = WallpaperHost.preferences();
		// The saved values that the dialogs are expected to start from: sound_1 and a bar at 50.
		preferences.edit().putString("optionSound", "sound_1").putFloat("volume", 0.5f).commit();
	}

	/** Opens the settings screen and clicks the entry of the key, whose dialog it returns. */
	AlertDialog open(String key) {
		// A fresh activity for each call, so a second open() in the same test gets new dialog
		// views.
		settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// A key that is not in KEYS gives -1, which clicks no valid row.
		int position = Arrays.asList(KEYS).indexOf(key);
		settings.getListView().performItemClick(null, position, position);
		// The dialog that the clicked preference opened, taken as the latest one shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void close(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click posted to the main looper before the caller checks the saved
		// value or the player.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void everyKeyIsThereAndAChoiceRebuildsARunningWallpaper() {
		// The engine is created but never given a surface; the test relies on it rebuilding its
		// drops on a preference change even so.
		GifDropsWallpaperActivity.RainWallpaperEngine engine = (GifDropsWallpaperActivity.RainWallpaperEngine) Robolectric
				.setupService(GifDropsWallpaperActivity.class).onCreateEngine();
		settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		for (String key : KEYS) {
			// The key doubles as the failure message, naming the missing one.
			assertNotNull(key, settings.findPreference(key));
		}
		((ListPreference) settings.findPreference("optionRainDropsDensity")).setValue("high");
		// the settings icon and the 54 drops of the high set
		assertEquals(55, engine.drops.size());

		((ListPreference) settings.findPreference("optionBackground")).setValue("bg3");
		// Reads the engine's private GIF after bg3 was chosen.
		Movie movie = ReflectionHelpers.getField(engine, "movie");
		Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
		movie.setTime(0);
		// Draws the frame at time 0 into a bitmap of the GIF's size; its top-left pixel tells
		// which background was loaded.
		movie.draw(new Canvas(frame), 0, 0);
		assertEquals(Color.parseColor("#1C7A2E"), frame.getPixel(0, 0));
	}

	@Test
	public void theSoundDialogChecksTheSavedSoundPreviewsAClickAndSavesItOnOk() {
		AlertDialog dialog = open("optionSound");
		RadioGroup group = dialog.findViewById(R.id.radio_sound_selection);
		// Three buttons, matching the three tags that UIApplication registers.
		assertEquals(3, group.getChildCount());
		// The saved sound_1 checks the first button.
		assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());

		// Clicking the second button plays sound_2 once, not looping, at the saved volume 0.5.
		group.getChildAt(1).performClick();
		SoundDialogPreference preference = (SoundDialogPreference) settings.findPreference("optionSound");
		MediaPlayer preview = preference.player;
		assertTrue(preview.isPlaying());
		assertFalse(preview.isLooping());
		assertEquals(R.raw.sound_2, shadowOf(preview).getSourceResId());
		assertEquals(0.5f, shadowOf(preview).getLeftVolume(), 0.001);

		// OK saves the clicked tag and releases the preview player, leaving it in state END.
		close(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("sound_2", preferences.getString("optionSound", null));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
	}

	@Test
	public void cancelKeepsTheSoundAndAnUnknownSoundChecksNoButton() {
		AlertDialog dialog = open("optionSound");
		((RadioGroup) dialog.findViewById(R.id.radio_sound_selection)).getChildAt(2).performClick();
		// Cancel after clicking the third button must leave the saved sound_1.
		close(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("sound_1", preferences.getString("optionSound", null));

		// A tag with no matching button must leave every button unchecked.
		preferences.edit().putString("optionSound", "sound_9").commit();
		RadioGroup group = open("optionSound").findViewById(R.id.radio_sound_selection);
		for (int i = 0; i < group.getChildCount(); i++) {
			assertFalse(((RadioButton) group.getChildAt(i)).isChecked());
		}
	}

	@Test
	public void theVolumeDialogLoopsTheSoundAtTheBarsVolumeAndSavesItOnOk() {
		AlertDialog dialog = open("volume");
		SeekBar bar = dialog.findViewById(R.id.volumeSeekBar);
		// A saved volume of 0.5 shows as progress 50, so the bar runs from 0 to 100 for volumes 0
		// to 1.
		assertEquals(50, bar.getProgress());
		VolumeDialogPreference preference = (VolumeDialogPreference) settings.findPreference("volume");
		// The volume dialog starts a looping preview of the saved sound as soon as it opens.
		MediaPlayer preview = ReflectionHelpers.getField(preference, "mediaPlayer");
		assertTrue(preview.isPlaying());
		assertTrue(preview.isLooping());
		assertEquals(R.raw.sound_1, shadowOf(preview).getSourceResId());

		// Moving the bar changes the preview's volume at once: 25 gives 0.25.
		bar.setProgress(25);
		assertEquals(0.25f, shadowOf(preview).getLeftVolume(), 0.001);
		close(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0.25f, preferences.getFloat("volume", 0), 0.001);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
		// After OK, the player is released and the field is cleared, so a later open starts a new
		// one.
		assertNull(ReflectionHelpers.getField(preference, "mediaPlayer"));

		dialog = open("volume");
		((SeekBar) dialog.findViewById(R.id.volumeSeekBar)).setProgress(80);
		// Cancel after moving the bar to 80 keeps the saved 0.25.
		close(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0.25f, preferences.getFloat("volume", 0), 0.001);
	}
}
