/*
 * Lets the user set a 0–1 volume with a seek bar in a dialog while a looping preview of the sound
 * stored under "optionSound" plays at that level. Binding reads the saved volume and starts the
 * player; closing saves the volume only on a positive result and releases the player.
 */
package com.valdario;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.RosesLiveWallPaper.R;

public class VolumeDialogPreference extends DialogPreference {

	Context context;
	float volume;
	private MediaPlayer mediaPlayer;
	SeekBar seekBar;
	SharedPreferences preferences = getSharedPreferences();

	public VolumeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void onBindDialogView(View view) {

		preferences = getSharedPreferences();
		volume = preferences.getFloat("volume", 1.0f);

		seekBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);
		// Scales the stored fraction to seek bar units, e.g. 0.5 with a max of 100 gives progress
		// 50.
		seekBar.setProgress((int) (volume * seekBar.getMax()));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Converts back to a 0–1 fraction so live changes are heard in the preview.
				volume = (float) progress / seekBar.getMax();
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(volume, volume);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Preview the currently selected sound while the volume is adjusted
		String sound = preferences.getString("optionSound",
				context.getString(R.string.firstSound));
		Integer audioRef = UIApplication.soundIds.get(sound);

		mediaPlayer = MediaPlayer.create(context, audioRef.intValue());
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();

		super.onBindDialogView(view);
	}

	protected void onDialogClosed(boolean positiveResult) {

		super.onDialogClosed(positiveResult);
		// Passed to listeners whether or not the dialog was confirmed.
		float progress = (float) seekBar.getProgress() / seekBar.getMax();
		callChangeListener(progress);

		if (positiveResult) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putFloat("volume", progress);
			ed.commit();
		}
		if (mediaPlayer != null) {
			// Ends the looping preview once the dialog closes.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
