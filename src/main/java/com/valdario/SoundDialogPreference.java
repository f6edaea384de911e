/*
 * Shows a dialog with one radio button per entry in UIApplication.soundIds, labelled "Sound N" and
 * tagged "sound_N". Clicking a button plays that entry's raw sound once at the saved volume,
 * replacing any preview already playing. Only a positive close writes the chosen tag to
 * "optionSound", and the player is released whenever the dialog closes.
 */
package com.valdario;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.RosesLiveWallPaper.R;

public class SoundDialogPreference extends DialogPreference {
	int soundResId;
	MediaPlayer player;
	String selectedSound;
	float volume;
	int clickCount = 0, lastIndex = 0;
	RadioButton[] soundButtons;
	RadioGroup soundGroup;
	int tagIndex = 0;
	Context context;
	SharedPreferences preferences = getSharedPreferences();

	public SoundDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onBindDialogView(View view) {
		preferences = getSharedPreferences();
		volume = preferences.getFloat("volume", 1);
		selectedSound = preferences.getString("optionSound", context.getString(R.string.firstSound));
		// Fallback resource used when the saved tag matches no button.
		soundResId = R.raw.sound_1;

		soundGroup = (RadioGroup) view.findViewById(R.id.radio_sound_selection);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSoundClicked(v);
			}
		};

		int soundCount = UIApplication.soundIds.size();
		soundButtons = new RadioButton[soundCount];
		for (int i = 0; i < soundCount; i++) {
			soundButtons[i] = new RadioButton(context);
			soundButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			soundButtons[i].setText(context.getString(R.string.Sound) + " " + (i + 1));
			// The tag doubles as the stored preference value and as the key into
			// UIApplication.soundIds; the third button gets tag "sound_3".
			soundButtons[i].setTag("sound_" + (i + 1));
			soundButtons[i].setOnClickListener(onClickListener);
			soundGroup.addView(soundButtons[i]);

			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) soundButtons[i].getLayoutParams();
			params.leftMargin = Math.round(DisplayUtils.dpToPx(20F, context));
		}
		checkSelectedButton();
		applySelectedSound();
		super.onBindDialogView(view);
	}

	void checkSelectedButton() {
		soundGroup.clearCheck();
		for (int i = 0; i < soundButtons.length; i++) {
			// Matching ignores case, and if no tag matches, every button stays unchecked.
			if (selectedSound.equalsIgnoreCase((String) soundButtons[i].getTag())) {
				soundButtons[i].setChecked(true);
				break;
			}
		}
	}

	void applySelectedSound() {
		for (int i = 0; i < soundButtons.length; i++) {
			if (selectedSound.equalsIgnoreCase((String) soundButtons[i].getTag())) {
				soundButtons[i].setChecked(true);
				soundResId = UIApplication.soundIds.get(soundButtons[i].getTag());
				break;
			}
		}
	}

	// event handler for sound button click
	public void onSoundClicked(View v) {
		selectedSound = (String) ((RadioButton) v).getTag();
		applySelectedSound();
		// Releasing first keeps only one preview playing when buttons are clicked in quick
		// succession.
		releasePlayer();
		playPreviewSound();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The change listener is called with the clicked sound even when the dialog is cancelled;
		// only OK persists it.
		callChangeListener(selectedSound);
		if (positiveResult) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("optionSound", selectedSound);
			editor.commit();
		}
		releasePlayer();
	}

	void playPreviewSound() {
		player = MediaPlayer.create(context, soundResId);
		player.setVolume(volume, volume);
		player.setLooping(false);
		player.start();
	}

	void releasePlayer() {
		if (player != null) {
			player.reset();
			player.release();
			// Nulling the field makes a second call do nothing, since onDialogClosed and
			// onSoundClicked may both release.
			player = null;
		}
	}

}
