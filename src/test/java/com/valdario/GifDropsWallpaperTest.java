/*
 * Tests GifDropsWallpaperActivity's engine on a 480x800 mdpi display. WallpaperHost starts the
 * engine, ShadowDisplaySurface keeps each posted frame, and ShadowLooper advances fake time so the
 * engine's 20 ms frames run. Each test then checks the engine's drops list, a single drop's
 * fields, or pixels of the last frame. Preferences are written through the same file the service
 * reads, so a commit made after start reaches the running engine.
 */
package com.valdario;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;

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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplaySurface.class, qualifiers = "w480dp-h800dp-mdpi")
public class GifDropsWallpaperTest {

	/**
	 * The preferences file named by UIApplication, opened before each test so a test can set
	 * options before or after start().
	 */
	SharedPreferences preferences;

	@Before
	public void openPreferences() {
		preferences = WallpaperHost.preferences();
	}

	/**
	 * The cast to RainWallpaperEngine comes from WallpaperHost.start's generic return type, which
	 * is inferred from this method's return type.
	 */
	GifDropsWallpaperActivity.RainWallpaperEngine start() {
		return WallpaperHost.start(Robolectric.setupService(GifDropsWallpaperActivity.class));
	}

	/**
	 * Runs whatever the main looper has due within ms of fake time; 20 ms is one frame step of the
	 * drops.
	 */
	static void frames(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void lowDensityDropsFallAndFadeOverTheGifAndTheCornerOpensSettings() {
		// Set before start() so the engine builds the low set from it, not from the default.
		preferences.edit().putString("optionRainDropsDensity", "low").commit();
		GifDropsWallpaperActivity.RainWallpaperEngine engine = start();
		// the settings icon and the seven drops of the low set
		assertEquals(8, engine.drops.size());
		RainDrop drop = engine.drops.get(2);
		// speed 0.25 * density 1 + "normal" 2, rounded; 255 alpha over 1000 ms in 20 ms steps
		assertEquals(2, drop.speed);
		// 255 * 20 / 1000 is 5100 / 1000, which integer division truncates from 5.1 to 5.
		assertEquals(5, drop.alphaStep);

		// Read just before one 20 ms frame: with direction 90 the drop moves only down, by speed
		// 2, and its alpha falls by one alphaStep of 5.
		float y = drop.posY;
		int alpha = drop.alpha;
		frames(20);
		assertEquals(y + 2, drop.posY, 0.001);
		assertEquals(alpha - 5, drop.alpha);

		Bitmap frame = ShadowDisplaySurface.lastFrame;
		// A point near the bottom-right, clear of the icon; the GIF may be on either of its two
		// shades at this time, so both are accepted.
		int background = frame.getPixel(470, 790);
		assertTrue(background == Color.parseColor("#A0183F") || background == Color.parseColor("#E8607F"));
		// A point offset into the drop's bitmap from its top-left at posX, posY must differ from
		// the GIF, showing that the drop is drawn over it.
		assertNotEquals(background, frame.getPixel((int) drop.posX + 12, (int) drop.posY + 18));
		// Where the settings icon is drawn; the same point is tapped later.
		assertNotEquals(background, frame.getPixel(20, 70));
		// a frame restores no more than it saves, so drawing on a fresh canvas does not throw
		engine.drawScene(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// hidden stops the loop, shown restarts it
		WallpaperHost.show(engine, false);
		y = drop.posY;
		// 100 ms is five frame periods, so any frame still pending after hiding would move the
		// drop.
		frames(100);
		assertEquals(y, drop.posY, 0.001);
		WallpaperHost.show(engine, true);
		frames(20);
		assertTrue(drop.posY > y);

		// getNextStartedActivity consumes the started intent, so the later check sees only what
		// the second tap starts.
		WallpaperHost.tap(engine, 20, 70);
		assertEquals(WallpaperSettings.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// With the icon turned off, the same tap must start nothing.
		preferences.edit().putBoolean("optionSettings", false).commit();
		WallpaperHost.tap(engine, 20, 70);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void dropsStartOverWhenTheyLeaveTheScreenAndFadeByMode() {
		// Replaces the engine's drops with four hand-made ones and runs a single updateDrops step
		// on them, with no canvas.
		GifDropsWallpaperActivity.RainWallpaperEngine engine = start();
		Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);

		RainDrop back = new RainDrop(bitmap);
		back.setMovement(true, 90, 10, 100, 50, true);
		back.setFade(false, 1000, 200, 0);
		back.setScaling(false, 1000, 0.5f, 0);
		back.setRotation(false, 1000, 30, true);
		// 825 + 10 goes past the 800 px bottom, so this step sends the drop back to its start at
		// (100, 50), with alpha 200, scale 0.5 and rotation 30 restored.
		back.posY = 825;
		back.alpha = 10;
		back.scale = 1;
		back.rotation = 90;

		RainDrop random = new RainDrop(bitmap);
		random.setRandomPosition(true);
		// Direction 0 moves along x, and 495 is already past the 480 px width; with randomPosition
		// the reset must keep the whole 20x30 bitmap on screen.
		random.setMovement(true, 0, 10, 495, 400, true);

		// fadeMode 1 jumps back to maxAlpha at the bottom, any other mode turns and fades in
		RainDrop fadeOut = new RainDrop(bitmap);
		// alphaStep is 200 * 20 / 1000 = 4, so an alpha of 4 runs out this frame; the expected 196
		// is maxAlpha 200 less one step.
		fadeOut.setFade(true, 1000, 200, 1);
		fadeOut.alpha = 4;
		RainDrop fadeInOut = new RainDrop(bitmap);
		fadeInOut.setFade(true, 1000, 200, 0);
		// The same start in mode 0 is expected to turn around and gain one step, ending at 8.
		fadeInOut.alpha = 4;

		engine.drops = new ArrayList<RainDrop>();
		engine.drops.add(back);
		engine.drops.add(random);
		engine.drops.add(fadeOut);
		engine.drops.add(fadeInOut);
		// A null canvas is enough only because this call steps the drops without drawing them.
		engine.updateDrops(null);

		assertEquals(100, back.posX, 0.001);
		assertEquals(50, back.posY, 0.001);
		assertEquals(200, back.alpha);
		assertEquals(0.5f, back.scale, 0.001);
		assertEquals(30, back.rotation, 0.001);
		assertTrue(random.posX >= 0 && random.posX < 480 - 20 && random.posY >= 0 && random.posY < 800 - 30);
		assertEquals(200 - 4, fadeOut.alpha);
		assertEquals(4 + 4, fadeInOut.alpha);
	}

	@Test
	public void rotationScalesStartPositionsAndTheGifAndAnUnknownDensityAddsNoDrops() {
		GifDropsWallpaperActivity.RainWallpaperEngine engine = start();
		// Entry 1's start position is compared across the two sizes.
		RainDrop drop = engine.drops.get(1);
		float startX = drop.startX;
		// Turning to 800x480 is expected to double the start x and move posX with it.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(2 * startX, drop.startX, 0.001);
		assertEquals(drop.startX, drop.posX, 0.001);
		// the 80 px tall GIF fills the 480 px landscape height
		assertEquals(6, engine.scaleY, 0.001);
		// Back in portrait the start x returns to its first value instead of doubling again.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		assertEquals(startX, drop.startX, 0.001);

		// A density name the engine does not build is expected to leave only the settings icon.
		preferences.edit().putString("optionRainDropsDensity", "medium").commit();
		assertEquals(1, engine.drops.size());
	}
}
