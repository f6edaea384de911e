/*
 * Tests the sound wallpapers by reading each service's private MediaPlayer field through
 * reflection and checking it through Robolectric's ShadowMediaPlayer. setUp registers media info
 * so players can play, empties the shared engine list, and saves sound_2 at volume 0.5 before any
 * service starts. Visibility and taps are driven through WallpaperHost, which sets the framework's
 * visible flag to match. The tests also cover preference changes while a service runs, and the
 * rebuilding of start positions on a screen rotation.
 */
package com.valdario;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.RosesLiveWallPaper.R;
import com.valdario.stubs.ShadowDisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two wallpapers with a looping sound: GifDropsSoundWallpaperActivity and GIFCleanSoundWallpaperActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplaySurface.class, qualifiers = "w480dp-h800dp-mdpi")
public class SoundWallpaperTest {

	SharedPreferences preferences;

	@Before
	public void setUp() {
		// Without media info, Robolectric's MediaPlayer never plays, and every isPlaying check
		// would fail.
		WallpaperHost.registerSounds();
		// Empties the shared engine list so the visibility check counts only the engines this test
		// starts.
		UIApplication.engines.clear();
		preferences = WallpaperHost.preferences();
		// A tag other than the default and a volume other than 1, so the asserts can show both
		// reached the player.
		preferences.edit().putString("optionSound", "sound_2").putFloat("volume", 0.5f).commit();
	}

	static MediaPlayer player(GifDropsSoundWallpaperActivity service) {
		// Looks the field up by name, so renaming the service's field breaks these tests.
		return ReflectionHelpers.getField(service, "mediaPlayer");
	}

	@Test
	public void theChosenSoundLoopsWhileShownAndPausesWhileHidden() {
		GifDropsSoundWallpaperActivity service = Robolectric.setupService(GifDropsSoundWallpaperActivity.class);
		// The sound already plays once the service is set up, before any engine exists.
		assertTrue(player(service).isPlaying());
		WallpaperService.Engine engine = WallpaperHost.start(service);
		// Read again after start; the asserts that follow are on this instance.
		MediaPlayer player = player(service);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(R.raw.sound_2, shadowOf(player).getSourceResId());
		// The saved 0.5 reaches the player's left channel.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001);

		WallpaperHost.show(engine, false);
		assertFalse(player.isPlaying());
		WallpaperHost.show(engine, true);
		assertTrue(player.isPlaying());
		WallpaperHost.show(engine, false);
		// A tap while hidden is expected to resume the sound.
		WallpaperHost.tap(engine, 300, 300);
		assertTrue(player.isPlaying());

		// Destroying the engine must take it out of UIApplication.engines, or the sound would
		// still count it as visible.
		engine.onDestroy();
		assertFalse(UIApplication.engines.contains(engine));
	}

	@Test
	public void anotherVisibleEngineKeepsTheSoundPlaying() {
		GifDropsSoundWallpaperActivity service = Robolectric.setupService(GifDropsSoundWallpaperActivity.class);
		WallpaperService.Engine preview = WallpaperHost.start(service);
		// Two engines of one service, as with a preview and the home screen.
		WallpaperService.Engine home = WallpaperHost.start(service);
		// Hiding one keeps the sound playing while the other stays visible; only hiding both
		// pauses it.
		WallpaperHost.show(preview, false);
		assertTrue(player(service).isPlaying());
		WallpaperHost.show(home, false);
		assertFalse(player(service).isPlaying());
	}

	@Test
	public void repeatedSizeReportsMoveTheStartPositionsOnlyOnARotation() {
		GifDropsSoundWallpaperActivity.RainEngine engine = WallpaperHost
				.start(Robolectric.setupService(GifDropsSoundWallpaperActivity.class));
		// the settings icon is laid out at x 5 for portrait
		RainDrop icon = engine.sprites.get(0);
		// The icon at entry 0 starts at x 5 on the 480x800 portrait surface.
		assertEquals(5, icon.startX, 0.001);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		// A second report of the same landscape size must not double the position again, so it
		// stays 10 rather than 20.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(10, icon.startX, 0.001);
		// Back in portrait, both startX and posX return to 5.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		assertEquals(5, icon.posX, 0.001);
	}

	@Test
	public void anotherSoundRebuildsThePlayerAndSoundOffPlaysNothing() {
		GifDropsSoundWallpaperActivity service = Robolectric.setupService(GifDropsSoundWallpaperActivity.class);
		WallpaperHost.start(service);
		MediaPlayer old = player(service);
		// Changing the sound while the service runs is expected to release the old player (END)
		// and build a new one on sound_3.
		preferences.edit().putString("optionSound", "sound_3").commit();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		assertEquals(R.raw.sound_3, shadowOf(player(service)).getSourceResId());

		// With sound off, a newly set-up service is expected to create no player at all.
		preferences.edit().putBoolean("soundEnabled", false).commit();
		GifDropsSoundWallpaperActivity silent = Robolectric.setupService(GifDropsSoundWallpaperActivity.class);
		WallpaperHost.start(silent);
		assertNull(player(silent));
	}

	@Test
	public void theCleanSoundWallpaperShowsTheGifAndIconLoopsTheSoundAndOpensSettings() {
		GIFCleanSoundWallpaperActivity service = Robolectric.setupService(GIFCleanSoundWallpaperActivity.class);
		WallpaperService.Engine engine = WallpaperHost.start(service);
		// 200 ms is still within the GIF's first 500 ms shade.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		int background = ShadowDisplaySurface.lastFrame.getPixel(240, 400);
		assertEquals(Color.parseColor("#A0183F"), background);
		// The settings icon at (20, 70) is drawn over the GIF.
		assertNotEquals(background, ShadowDisplaySurface.lastFrame.getPixel(20, 70));
		// This service keeps its player in a field named player, not mediaPlayer.
		MediaPlayer player = ReflectionHelpers.getField(service, "player");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(R.raw.sound_2, shadowOf(player).getSourceResId());

		// The same icon point opens the settings screen here too.
		WallpaperHost.tap(engine, 20, 70);
		assertEquals(WallpaperSettings.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
