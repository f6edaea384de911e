package com.valdario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valdario.stubs.ShadowDisplaySurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplaySurface.class, qualifiers = "w480dp-h800dp-mdpi")
public class GIFCleanWallpaperTest {

	/** The middle of the screen after about ms more of frames. */
	static int middleAfter(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return ShadowDisplaySurface.lastFrame.getPixel(240, 400);
	}

	@Test
	public void theChosenGifLoopsAndAnotherChoiceLoadsIt() {
		GIFCleanWallpaperActivity.GIFCleanWallpaperEngine engine = WallpaperHost
				.start(Robolectric.setupService(GIFCleanWallpaperActivity.class));
		// raw/s1 shows two shades for 500 ms each, from the first frame on
		assertEquals(Color.parseColor("#A0183F"), middleAfter(200));
		assertEquals(Color.parseColor("#E8607F"), middleAfter(500));
		assertEquals(Color.parseColor("#A0183F"), middleAfter(500));

		WallpaperHost.preferences().edit().putString("optionBackground", "bg2").commit();
		assertEquals(Color.parseColor("#1B3F9A"), middleAfter(200));
		// a frame restores no more than it saves, so drawing on a fresh canvas does not throw
		engine.drawMovieAndElements(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}
}
