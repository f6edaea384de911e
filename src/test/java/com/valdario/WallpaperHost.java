package com.valdario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import com.valdario.stubs.ShadowDisplaySurface;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part of a phone for one wallpaper (-Dwallpaper=ClassName) or for the
 * settings screen, saving what the screen shows under target/screens/. Android creates the app's
 * UIApplication first, as the manifest names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperHost {

	static final File SCREENS = new File("target/screens");

	@Test
	@Config(shadows = ShadowDisplaySurface.class)
	public void wallpaper() throws Exception {
		String name = System.getProperty("wallpaper", "GifDropsWallpaperActivity");
		registerSounds();
		@SuppressWarnings("unchecked")
		Class<? extends WallpaperService> type = (Class<? extends WallpaperService>) Class
				.forName("com.valdario." + name);
		WallpaperService service = Robolectric.setupService(type);
		WallpaperService.Engine engine = start(service);
		for (int i = 1; i <= 3; i++) {
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			System.out.println("frame: " + save(ShadowDisplaySurface.lastFrame, name + "-" + i));
		}
		MediaPlayer player = null;
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == MediaPlayer.class) {
				field.setAccessible(true);
				player = (MediaPlayer) field.get(service);
			}
		}
		System.out.println("sound: " + (player == null ? "none" : player.isPlaying() ? "playing" : "not playing"));
		tap(engine, 20, 70);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("tap at the top-left started: "
				+ (started == null ? "nothing" : started.getComponent().getClassName()));
		show(engine, false);
		engine.onDestroy();
	}

	/**
	 * Robolectric's MediaPlayer plays nothing unless it is told the media's length: each raw
	 * sound is a one-second tone.
	 */
	static void registerSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UIApplication.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/** Takes an engine of the service, gives it a 480x800 surface and makes it visible. */
	@SuppressWarnings("unchecked")
	static <E extends WallpaperService.Engine> E start(WallpaperService service) {
		E engine = (E) service.onCreateEngine();
		// The framework allows drawing once it has attached a surface.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		show(engine, true);
		return engine;
	}

	/** Shows or hides the engine as the framework does, so that isVisible() agrees. */
	static void show(WallpaperService.Engine engine, boolean visible) {
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	static void tap(WallpaperService.Engine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void settings() throws Exception {
		Activity activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		System.out.println("settings screen: " + save(bitmap, "settings"));
	}

	static File save(Bitmap bitmap, String name) throws IOException {
		SCREENS.mkdirs();
		File file = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
