/*
 * Runs an Android live wallpaper that loops an animated GIF, stretched over the wallpaper surface,
 * and draws a list of sprite drops on top of it. The service measures the display once in
 * onCreate. Each engine it creates reads its settings from SharedPreferences, decodes the chosen
 * GIF from raw resources and fills its drop list in buildDrops. A Handler loop drives everything:
 * drawFrame locks the canvas, draws the GIF frame for the current clock time and then each drop,
 * posts the canvas, advances every drop in updateDrops and schedules itself again after 20 ms. The
 * static prefsName must be set before the first engine is built, and visible, screenWidth,
 * screenHeight and preferences live on the service, so every engine shares them.
 */
package com.valdario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.RosesLiveWallPaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The display measurements taken in onCreate are read by every engine's buildDrops, so onCreate
 * must run before onCreateEngine, which the service lifecycle provides.
 */
public class GifDropsWallpaperActivity extends WallpaperService {

	/**
	 * Built while the service object is constructed, so it is bound to that thread's Looper, the
	 * main thread for an Android service; every posted drawRunnable, and so every frame and drop
	 * update, runs there one message at a time.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set to true by a tap on the settings corner in onTouchEvent; nothing in this class clears
	 * it. Being static, one value is shared by all engines and is visible outside the class.
	 */
	public static boolean settingsOpened = false;
	Random random;
	BitmapFactory.Options decodeOptions;
	/**
	 * Pixels per density-independent unit for the display, doubled on large screens in onCreate;
	 * buildDrops multiplies its drop sizes and speeds by this value, so larger density means
	 * larger pixel values.
	 */
	public float density;
	int screenHeightPixels, screenWidthPixels;
	/**
	 * Both start as the display density; on a large screen scaledDensity is doubled and
	 * largeScreenScale cut to 60 percent, so a density of 2 gives 4 and 1.2.
	 */
	public float scaledDensity, largeScreenScale;
	public static String prefsName;
	/**
	 * Assigned by each engine's constructor, so it holds the file opened by the most recently
	 * built engine; every engine reads settings and unregisters its listener through this one
	 * reference.
	 */
	private SharedPreferences preferences;
	double frameDelay = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// DisplayMetrics.density is the screen dpi divided by 160, so a 320 dpi screen gives 2.0.
		scaledDensity = this.getResources().getDisplayMetrics().density;
		largeScreenScale = this.getResources().getDisplayMetrics().density;
		random = new Random();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		density = this.getResources().getDisplayMetrics().density;
		// Full display size in pixels, kept apart from screenWidth and screenHeight, which follow
		// the wallpaper surface instead.
		screenHeightPixels = this.getResources().getDisplayMetrics().heightPixels;
		screenWidthPixels = this.getResources().getDisplayMetrics().widthPixels;

		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		// screen diagonal in inches above 9 counts as a large screen
		if (Math.sqrt((dm.widthPixels) * (dm.widthPixels)
				+ (dm.heightPixels) * (dm.heightPixels))
				/ dm.densityDpi > 9) {
			// For a 1600 by 2560 pixel display at 320 dpi the diagonal is about 3019 pixels, 9.43
			// inches, so this branch runs and every size and speed buildDrops derives from density
			// comes out twice as large.
			density = density * 2;
			scaledDensity = scaledDensity * 2;
			largeScreenScale = (float) (largeScreenScale * 0.6);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The system calls this for the wallpaper itself and for each preview, and every call builds
	 * an independent engine with its own GIF, drop list and draw loop.
	 */
	@Override
	public Engine onCreateEngine() {
		return new RainWallpaperEngine();
	}

	/**
	 * Shared by all engines; onVisibilityChanged, onSurfaceDestroyed and onOffsetsChanged write
	 * it, and onOffsetsChanged restarts drawing only while it is false.
	 */
	private boolean visible;
	/**
	 * Size of the latest wallpaper surface, set in onSurfaceChanged; while either is 0,
	 * updateDrops substitutes the display size for it.
	 */
	int screenWidth=0, screenHeight=0;

	/**
	 * Owns one decoded GIF and one drop list and runs its own draw loop through the shared
	 * handler. Construction loads settings, decodes the GIF and builds drops; the system then
	 * calls onCreate, onSurfaceChanged and the visibility callbacks, which size the picture and
	 * start or stop the loop. Any change in the preferences file rebuilds the GIF and the drops
	 * through onSharedPreferenceChanged.
	 */
	class RainWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		
		/**
		 * Open only while a GIF is being decoded; it is closed and set back to null straight
		 * after.
		 */
		public InputStream gifStream;
		private Movie movie;
		/**
		 * Length of one GIF loop in milliseconds, never below 1, because updateTime uses it as a
		 * modulus.
		 */
		private int movieDuration;
		/**
		 * Stretch factors for the GIF, computed separately for x and y, so the GIF fills the
		 * surface without keeping its aspect ratio.
		 */
		float scaleX;
		float scaleY;
		/**
		 * Playback position in milliseconds inside the GIF loop; -1 means the clock has not
		 * started, and the next updateTime then records startTime and uses 0.
		 */
		int movieTime;
		/**
		 * Drawn and updated in list order, so a later drop paints over earlier ones;
		 * onSharedPreferenceChanged and the constructor replace the whole list rather than editing
		 * it.
		 */
		public ArrayList<RainDrop> drops = new ArrayList<RainDrop>();
		/**
		 * True while every drop's startX has been doubled for a surface wider than tall;
		 * onSurfaceChanged reads it so the doubling or halving happens once per orientation
		 * change.
		 */
		boolean scalingApplied=false;
		SurfaceHolder surfaceHolder;
		Canvas canvas;
		/**
		 * SystemClock.uptimeMillis() at the moment the GIF clock started; the GIF position is
		 * measured from here.
		 */
		long startTime;
		/**
		 * One Paint serves every drop: drawScene sets its alpha to the drop's own alpha just
		 * before drawing that drop.
		 */
		private final Paint paint = new Paint();
		private final Paint ditherPaint = new Paint();
		/**
		 * Position where the finger last lifted, in surface pixels, set in onTouchEvent.
		 */
		public float touchX;
		public float touchY;

		/**
		 * Added into each drop's computed speed value in buildDrops: 0, 2 or 4 for "slow",
		 * "normal" or "fast"; any other rainSpeed string leaves the previous value in place, which
		 * is 0 on a new engine.
		 */
		public float speed;
		/**
		 * backgroundId picks the GIF resource, rainDensity picks which drop set buildDrops
		 * creates, and rainSpeed sets speed.
		 */
		public String backgroundId, rainDensity, rainSpeed;
		public boolean settingsShortcut, rainEnabled, raindropsEnabled;

		Matrix matrix = new Matrix();

		/**
		 * Posted only by drawFrame, which posts it again after every frame, so each run draws one
		 * frame and schedules the next.
		 */
		private final Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		/**
		 * The order of steps matters: preferences must be opened and read before the GIF is
		 * decoded and before buildDrops, which reads speed, density, settingsShortcut,
		 * raindropsEnabled and rainDensity.
		 */
		RainWallpaperEngine() {
			// Bitmap filtering smooths drop bitmaps when the matrix in drawScene scales or rotates
			// them; anti-aliasing smooths their edges.
			paint.setTextSize(72);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(false);

			ditherPaint.setAntiAlias(true);
			ditherPaint.setFilterBitmap(true);
			ditherPaint.setDither(true);

			// prefsName is static and must be set before the first engine is created.
			preferences = GifDropsWallpaperActivity.this.getSharedPreferences(
					prefsName, MODE_PRIVATE);
			// From now on any change in the file, such as one written by the settings screen,
			// reaches onSharedPreferenceChanged and rebuilds the GIF and drops.
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener directly with a null key runs the full load once now: settings,
			// GIF, scale factors and a first drop list.
			onSharedPreferenceChanged(preferences, null);

			// The same keys are read again into the fields; getString and getBoolean fall back to
			// the resource default whenever a key has never been stored.
			backgroundId = preferences.getString("optionBackground",
					getString(R.string.firstPicture));
			rainDensity = preferences.getString("optionRainDropsDensity",
					getString(R.string.firstRainDropsDensity));
			rainSpeed = preferences.getString("optionRainDropsSpeed",
					getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean
					.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = preferences.getBoolean("Rain", true);
			raindropsEnabled = preferences.getBoolean("Raindrops", Boolean
					.parseBoolean(getString(R.string.firstRainDropsEnabled)));

			screenHeightPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().heightPixels;
			screenWidthPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().widthPixels;
			
			// Builds the resource name from backgroundId: the first two characters are dropped and
			// the rest is parsed as a decimal integer, so a tail of "07" becomes "raw/s7".
			// parseInt throws NumberFormatException on a tail that is not a number, and
			// getIdentifier returns 0 when no resource matches, which makes openRawResource throw
			// Resources.NotFoundException.
			int movieResourceId = getResources().getIdentifier(
					"raw/s" + Integer.parseInt(backgroundId.substring(2)), "raw",
					GifDropsWallpaperActivity.this.getPackageName());
			gifStream = getResources().openRawResource(movieResourceId);
			if (gifStream != null) {
				// decodeStream reads the whole GIF into memory, so the stream can be closed right
				// after; it returns null for data it cannot decode. A GIF reporting a duration of
				// 0 is given 1, so the modulo in updateTime stays defined and movieTime stays 0.
				movie = Movie.decodeStream(gifStream);
				movieDuration = movie.duration() > 0 ? movie.duration() : 1;
				try {
					// An IOException on close is ignored, since the movie has already been decoded
					// by then.
					gifStream.close();
				} catch (IOException e) {
				}
				gifStream = null;
			}
			
			// Resetting to -1 makes the first drawFrame start the GIF from its first frame.
			movieTime = -1;

			// speed must be set before buildDrops, because each drop's computed speed value adds
			// it in.
			if (rainSpeed.equals("normal")) {
				speed = 2;
			} else if (rainSpeed.equals("slow")) {
				speed = 0;
			} else if (rainSpeed.equals("fast")) {
				speed = 4;
			}

			// Replaces the list that onSharedPreferenceChanged filled above with a new one, so
			// only the drops built on the next line are drawn and updated.
			drops = new ArrayList<RainDrop>();
			buildDrops();

			// Draws a first frame and starts the 20 ms loop; lockCanvas returns null when no
			// surface is ready yet, and then only the drop update and the rescheduling run.
			drawFrame();
		}
		
		/**
		 * Appends drops to the current list; both callers assign a new list first, so each call
		 * starts from empty. The settings sprite goes in first when settingsShortcut is on, so
		 * every raindrop is drawn over it. With raindropsEnabled, the exact strings "low",
		 * "normal" and "high" select one of three fixed sets; any other density adds no raindrops.
		 * Every drop decodes its own Bitmap even when a resource repeats, so each RainDrop owns a
		 * separate bitmap for onDestroy to recycle.
		 */
		void buildDrops() {
			if (settingsShortcut == true) {
				RainDrop raindrop = new RainDrop(BitmapFactory.decodeResource(
						getResources(), R.drawable.settings));
				raindrop.setRandomPosition(false);
				// The settings sprite's movement values are fixed numbers, not multiplied by
				// density, unlike every raindrop below.
				raindrop.setMovement(false, 0, 0, 5, 55, true);
				raindrop.setFade(false, 5000, (int) 180, 1);
				raindrop.setScaling(false, 5000, (float) 1, 0);
				raindrop.setRotation(false, (float) 2000, (float) 0, false);
				drops.add(raindrop);
			}
			if (raindropsEnabled) {
				if (rainDensity.equals("low")) {
					RainDrop raindrop0 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop0.setRandomPosition(false);
					// (float) 0 * density is 0, so the first computed value is speed rounded:
					// speed 2 gives (int) 2.5 = 2. With density 2 the two pixel values are (int)
					// 100.5 = 100 and (int) 200.5 = 200.
					raindrop0.setMovement(false, 45, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 100 * density + 0.5f), true);
					raindrop0.setFade(false, 5000, (int) 180, 1);
					raindrop0.setScaling(false, 5000, (float) 1, 0);
					raindrop0.setRotation(false, (float) 2000, (float) 0, false);

					// raindrop1 and raindrop2 both use e3, yet each gets its own Bitmap from a
					// separate decodeResource call.
					RainDrop raindrop1 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop1.setRandomPosition(true);
					// Every raindrop's speed value is a factor times density plus speed plus 0.5,
					// truncated by the int cast, which rounds a positive value half up: density 2
					// and speed 2 give 0.5 + 2 + 0.5 = 3.0, so 3. At density 1.5 and speed 0 it is
					// (int) 0.875 = 0.
					raindrop1.setMovement(true, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 50 * density + 0.5f), true);
					raindrop1.setFade(true, 1000, (int) 255, 1);
					raindrop1.setScaling(false, 2000, (float) 1, 0);
					raindrop1.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop2 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop2.setRandomPosition(true);
					raindrop2.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 250 * density + 0.5f), false);
					raindrop2.setFade(true, 2500, (int) 200, 1);
					raindrop2.setScaling(false, 5000, (float) 0.9, 0);
					raindrop2.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop3 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop3.setRandomPosition(true);
					// Density 2 and speed 4 give (int) (0.9 + 4 + 0.5) = (int) 5.4 = 5, and the
					// pixel values (int) 600.5 = 600 and (int) 940.5 = 940; on a large screen,
					// where density is doubled to 4, they become 1200 and 1880.
					raindrop3.setMovement(true, 90, (int) (0.45 * density + speed + 0.5),
							(int) ((float) 300 * density + 0.5f), (int) ((float) 470 * density + 0.5f), true);
					raindrop3.setFade(true, 3000, (int) 200, 1);
					raindrop3.setScaling(false, 5000, (float) 1, 0);
					raindrop3.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop4 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop4.setRandomPosition(true);
					raindrop4.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop4.setFade(true, 2000, (int) 200, 1);
					raindrop4.setScaling(false, 5000, (float) 0.9, 0);
					raindrop4.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop5 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop5.setRandomPosition(true);
					// 0.35 * 2 + 2 + 0.5 is 3.2, so this drop's speed value is 3 at density 2 and
					// normal speed.
					raindrop5.setMovement(true, 90, (int) (0.35 * density + speed + 0.5),
							(int) ((float) 200 * density + 0.5f), (int) ((float) 320 * density + 0.5f), true);
					raindrop5.setFade(true, 1500, (int) 200, 1);
					raindrop5.setScaling(false, 5000, (float) 1, 0);
					raindrop5.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop6 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop6.setRandomPosition(true);
					raindrop6.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop6.setFade(true, 2300, (int) 200, 1);
					raindrop6.setScaling(false, 5000, (float) 0.9, 0);
					raindrop6.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop7 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop7.setRandomPosition(true);
					// 0.2 * 2 + 2 + 0.5 is 2.9, so the cast gives 2, the same as speed alone at
					// density 2.
					raindrop7.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 180 * density + 0.5f), (int) ((float) 260 * density + 0.5f), true);
					raindrop7.setFade(true, 1100, (int) 255, 1);
					raindrop7.setScaling(false, 5000, (float) 1, 0);
					raindrop7.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop8 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop8.setRandomPosition(true);
					raindrop8.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 390 * density + 0.5f), false);
					raindrop8.setFade(true, 1800, (int) 200, 1);
					raindrop8.setScaling(false, 5000, (float) 0.9, 0);
					raindrop8.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop9 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e7));
					raindrop9.setRandomPosition(true);
					// The 0.5 factor adds exactly 1.0 at density 2, so this value is speed plus 1
					// there: 3 at normal speed, 5 at fast.
					raindrop9.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 90 * density + 0.5f), (int) ((float) 30 * density + 0.5f), true);
					raindrop9.setFade(true, 1700, (int) 255, 1);
					raindrop9.setScaling(false, 5000, (float) 1, 0);
					raindrop9.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop10 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e8));
					raindrop10.setRandomPosition(true);
					raindrop10.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 310 * density + 0.5f), (int) ((float) 320 * density + 0.5f), false);
					raindrop10.setFade(true, 1300, (int) 200, 1);
					raindrop10.setScaling(false, 5000, (float) 0.9, 0);
					raindrop10.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop11 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e9));
					raindrop11.setRandomPosition(true);
					raindrop11.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 80 * density + 0.5f), true);
					raindrop11.setFade(true, 2400, (int) 205, 1);
					raindrop11.setScaling(false, 5000, (float) 1, 0);
					raindrop11.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop12 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop12.setRandomPosition(true);
					// With factor 0.15, density 2 and speed 0 give (int) 0.8 = 0, and speed 4
					// gives (int) 4.8 = 4.
					raindrop12.setMovement(false, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 100 * density + 0.5f), false);
					raindrop12.setFade(true, 1800, (int) 200, 1);
					raindrop12.setScaling(false, 5000, (float) 0.9, 0);
					raindrop12.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop13 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e10));
					raindrop13.setRandomPosition(true);
					raindrop13.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 240 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop13.setFade(true, 2100, (int) 255, 1);
					raindrop13.setScaling(false, 5000, (float) 0.9, 0);
					raindrop13.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop14 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e11));
					raindrop14.setRandomPosition(true);
					raindrop14.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 140 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop14.setFade(true, 1800, (int) 205, 1);
					raindrop14.setScaling(false, 5000, (float) 1, 0);
					raindrop14.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop15 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e12));
					raindrop15.setRandomPosition(true);
					raindrop15.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop15.setFade(true, 1200, (int) 255, 1);
					raindrop15.setScaling(false, 5000, (float) 0.9, 0);
					raindrop15.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop16 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e13));
					raindrop16.setRandomPosition(true);
					raindrop16.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 270 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop16.setFade(true, 800, (int) 255, 1);
					raindrop16.setScaling(false, 5000, (float) 0.9, 0);
					raindrop16.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop17 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop17.setRandomPosition(true);
					raindrop17.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 280 * density + 0.5f), false);
					raindrop17.setFade(true, 900, (int) 255, 1);
					raindrop17.setScaling(false, 5000, (float) 0.9, 0);
					raindrop17.setRotation(false, 2000f, 0f, false);

					// The add order sets stacking for this set: raindrop0 is drawn first of these
					// and raindrop6 last, each painting over the ones before it.
					drops.add(raindrop0);
					drops.add(raindrop1);
					drops.add(raindrop2);
					drops.add(raindrop3);
					drops.add(raindrop4);
					drops.add(raindrop5);
					drops.add(raindrop6);
				} else if (rainDensity.equals("normal")) {
					// The normal set uses the same values as the low set for raindrop1 to
					// raindrop17 and adds drops using e15, e16, e17, e19, e20 and e21; only
					// raindrop0's two pixel values differ.
					RainDrop raindrop0 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop0.setRandomPosition(false);
					raindrop0.setMovement(false, 45, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 0 * density + 0.5f), (int) ((float) 0 * density + 0.5f), true);
					raindrop0.setFade(false, 5000, (int) 180, 1);
					raindrop0.setScaling(false, 5000, (float) 1, 0);
					raindrop0.setRotation(false, (float) 2000, (float) 0, false);

					RainDrop raindrop1 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop1.setRandomPosition(true);
					raindrop1.setMovement(true, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 50 * density + 0.5f), true);
					raindrop1.setFade(true, 1000, (int) 255, 1);
					raindrop1.setScaling(false, 2000, (float) 1, 0);
					raindrop1.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop2 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop2.setRandomPosition(true);
					raindrop2.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 250 * density + 0.5f), false);
					raindrop2.setFade(true, 2500, (int) 200, 1);
					raindrop2.setScaling(false, 5000, (float) 0.9, 0);
					raindrop2.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop3 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop3.setRandomPosition(true);
					raindrop3.setMovement(true, 90, (int) (0.45 * density + speed + 0.5),
							(int) ((float) 300 * density + 0.5f), (int) ((float) 470 * density + 0.5f), true);
					raindrop3.setFade(true, 3000, (int) 200, 1);
					raindrop3.setScaling(false, 5000, (float) 1, 0);
					raindrop3.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop4 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop4.setRandomPosition(true);
					raindrop4.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop4.setFade(true, 2000, (int) 200, 1);
					raindrop4.setScaling(false, 5000, (float) 0.9, 0);
					raindrop4.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop5 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop5.setRandomPosition(true);
					raindrop5.setMovement(true, 90, (int) (0.35 * density + speed + 0.5),
							(int) ((float) 200 * density + 0.5f), (int) ((float) 320 * density + 0.5f), true);
					raindrop5.setFade(true, 1500, (int) 200, 1);
					raindrop5.setScaling(false, 5000, (float) 1, 0);
					raindrop5.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop6 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop6.setRandomPosition(true);
					raindrop6.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop6.setFade(true, 2300, (int) 200, 1);
					raindrop6.setScaling(false, 5000, (float) 0.9, 0);
					raindrop6.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop7 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop7.setRandomPosition(true);
					raindrop7.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 180 * density + 0.5f), (int) ((float) 260 * density + 0.5f), true);
					raindrop7.setFade(true, 1100, (int) 255, 1);
					raindrop7.setScaling(false, 5000, (float) 1, 0);
					raindrop7.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop8 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop8.setRandomPosition(true);
					raindrop8.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 390 * density + 0.5f), false);
					raindrop8.setFade(true, 1800, (int) 200, 1);
					raindrop8.setScaling(false, 5000, (float) 0.9, 0);
					raindrop8.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop9 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e7));
					raindrop9.setRandomPosition(true);
					raindrop9.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 90 * density + 0.5f), (int) ((float) 30 * density + 0.5f), true);
					raindrop9.setFade(true, 1700, (int) 255, 1);
					raindrop9.setScaling(false, 5000, (float) 1, 0);
					raindrop9.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop10 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e8));
					raindrop10.setRandomPosition(true);
					raindrop10.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 310 * density + 0.5f), (int) ((float) 320 * density + 0.5f), false);
					raindrop10.setFade(true, 1300, (int) 200, 1);
					raindrop10.setScaling(false, 5000, (float) 0.9, 0);
					raindrop10.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop11 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e9));
					raindrop11.setRandomPosition(true);
					raindrop11.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 80 * density + 0.5f), true);
					raindrop11.setFade(true, 2400, (int) 205, 1);
					raindrop11.setScaling(false, 5000, (float) 1, 0);
					raindrop11.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop12 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop12.setRandomPosition(true);
					raindrop12.setMovement(false, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 100 * density + 0.5f), false);
					raindrop12.setFade(true, 1800, (int) 200, 1);
					raindrop12.setScaling(false, 5000, (float) 0.9, 0);
					raindrop12.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop13 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e10));
					raindrop13.setRandomPosition(true);
					raindrop13.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 240 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop13.setFade(true, 2100, (int) 255, 1);
					raindrop13.setScaling(false, 5000, (float) 0.9, 0);
					raindrop13.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop14 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e11));
					raindrop14.setRandomPosition(true);
					raindrop14.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 140 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop14.setFade(true, 1800, (int) 205, 1);
					raindrop14.setScaling(false, 5000, (float) 1, 0);
					raindrop14.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop15 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e12));
					raindrop15.setRandomPosition(true);
					raindrop15.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop15.setFade(true, 1200, (int) 255, 1);
					raindrop15.setScaling(false, 5000, (float) 0.9, 0);
					raindrop15.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop16 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e13));
					raindrop16.setRandomPosition(true);
					raindrop16.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 270 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop16.setFade(true, 800, (int) 255, 1);
					raindrop16.setScaling(false, 5000, (float) 0.9, 0);
					raindrop16.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop17 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop17.setRandomPosition(true);
					raindrop17.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 280 * density + 0.5f), false);
					raindrop17.setFade(true, 900, (int) 255, 1);
					raindrop17.setScaling(false, 5000, (float) 0.9, 0);
					raindrop17.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop18 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e15));
					raindrop18.setRandomPosition(true);
					raindrop18.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 310 * density + 0.5f), false);
					raindrop18.setFade(true, 1000, (int) 255, 1);
					raindrop18.setScaling(false, 5000, (float) 0.9, 0);
					raindrop18.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop19 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e16));
					raindrop19.setRandomPosition(true);
					raindrop19.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 40 * density + 0.5f), false);
					raindrop19.setFade(true, 1100, (int) 255, 1);
					raindrop19.setScaling(false, 5000, (float) 0.9, 0);
					raindrop19.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop20 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e17));
					raindrop20.setRandomPosition(true);
					// 0.15 * 2 + 2 + 0.5 is 2.8, so the value is 2 at density 2 and normal speed.
					raindrop20.setMovement(true, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 460 * density + 0.5f), true);
					raindrop20.setFade(true, 1000, (int) 255, 1);
					raindrop20.setScaling(false, 2000, (float) 1, 0);
					raindrop20.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop21 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e17));
					raindrop21.setRandomPosition(true);
					raindrop21.setMovement(false, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 30 * density + 0.5f), (int) ((float) 270 * density + 0.5f), false);
					raindrop21.setFade(true, 2500, (int) 200, 1);
					raindrop21.setScaling(false, 5000, (float) 0.9, 0);
					raindrop21.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop22 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e19));
					raindrop22.setRandomPosition(true);
					raindrop22.setMovement(true, 90, (int) (0.35 * density + speed + 0.5),
							(int) ((float) 270 * density + 0.5f), (int) ((float) 300 * density + 0.5f), true);
					raindrop22.setFade(true, 3000, (int) 200, 1);
					raindrop22.setScaling(false, 5000, (float) 1, 0);
					raindrop22.setRotation(false, 2000f, 0f, false);

					// The a to d suffixes are ordinary separate drops; they are added after
					// raindrop22 and so are drawn above it.
					RainDrop raindrop22a = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e19));
					raindrop22a.setRandomPosition(true);
					raindrop22a.setMovement(false, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 430 * density + 0.5f), false);
					raindrop22a.setFade(true, 2000, (int) 200, 1);
					raindrop22a.setScaling(false, 5000, (float) 0.9, 0);
					raindrop22a.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop22b = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e20));
					raindrop22b.setRandomPosition(true);
					raindrop22b.setMovement(true, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 320 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop22b.setFade(true, 1500, (int) 200, 1);
					raindrop22b.setScaling(false, 5000, (float) 1, 0);
					raindrop22b.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop22c = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e20));
					raindrop22c.setRandomPosition(true);
					raindrop22c.setMovement(false, 90, (int) (0.15 * density + speed + 0.5),
							(int) ((float) 170 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop22c.setFade(true, 2300, (int) 200, 1);
					raindrop22c.setScaling(false, 5000, (float) 0.9, 0);
					raindrop22c.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop22d = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop22d.setRandomPosition(true);
					// 0.1 * 2 + 2 + 0.5 is 2.7, giving 2; at density 4 on a large screen it is
					// 2.9, still 2.
					raindrop22d.setMovement(true, 90, (int) (0.1 * density + speed + 0.5),
							(int) ((float) 220 * density + 0.5f), (int) ((float) 50 * density + 0.5f), true);
					raindrop22d.setFade(true, 1100, (int) 255, 1);
					raindrop22d.setScaling(false, 5000, (float) 1, 0);
					raindrop22d.setRotation(false, 2000f, 0f, false);

					// All 27 drops built in this branch are added, in declaration order, so
					// raindrop22d is drawn last and sits on top.
					drops.add(raindrop0);
					drops.add(raindrop1);
					drops.add(raindrop2);
					drops.add(raindrop3);
					drops.add(raindrop4);
					drops.add(raindrop5);
					drops.add(raindrop6);
					drops.add(raindrop7);
					drops.add(raindrop8);
					drops.add(raindrop9);
					drops.add(raindrop10);
					drops.add(raindrop11);
					drops.add(raindrop12);
					drops.add(raindrop13);
					drops.add(raindrop14);
					drops.add(raindrop15);
					drops.add(raindrop16);
					drops.add(raindrop17);
					drops.add(raindrop18);
					drops.add(raindrop19);
					drops.add(raindrop20);
					drops.add(raindrop21);
					drops.add(raindrop22);
					drops.add(raindrop22a);
					drops.add(raindrop22b);
					drops.add(raindrop22c);
					drops.add(raindrop22d);

				} else if (rainDensity.equals("high")) {
					// The high set builds 54 drops, raindrop0 to raindrop53, and the add calls at
					// the end of the branch put each in the list exactly once, in a shuffled
					// order, so stacking follows those calls rather than the numbering.
					RainDrop raindrop0 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop0.setRandomPosition(false);
					// Differs from the other sets' raindrop0 only in its pixel values, 115 and 100
					// times density: 230 and 200 at density 2.
					raindrop0.setMovement(false, 45, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 115 * density + 0.5f), (int) ((float) 100 * density + 0.5f), true);
					raindrop0.setFade(false, 5000, (int) 180, 1);
					raindrop0.setScaling(false, 5000, (float) 1, 0);
					raindrop0.setRotation(false, (float) 2000, (float) 0, false);

					RainDrop raindrop1 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e12));
					raindrop1.setRandomPosition(true);
					raindrop1.setMovement(false, 90, (int) (0.14 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop1.setFade(true, 1200, (int) 255, 1);
					raindrop1.setScaling(false, 5000, (float) 0.9, 0);
					raindrop1.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop2 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e12));
					raindrop2.setRandomPosition(true);
					// The small 0.06 factor barely shifts the result: density 2 and speed 2 give
					// (int) 2.62 = 2.
					raindrop2.setMovement(false, 90, (int) (0.06 * density + speed + 0.5),
							(int) ((float) 30 * density + 0.5f), (int) ((float) 250 * density + 0.5f), false);
					raindrop2.setFade(true, 1200, (int) 255, 1);
					raindrop2.setScaling(false, 5000, (float) 0.9, 0);
					raindrop2.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop3 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop3.setRandomPosition(true);
					raindrop3.setMovement(false, 90, (int) (0.27 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 390 * density + 0.5f), false);
					raindrop3.setFade(true, 1800, (int) 200, 1);
					raindrop3.setScaling(false, 5000, (float) 0.9, 0);
					raindrop3.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop4 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop4.setRandomPosition(true);
					raindrop4.setMovement(false, 90, (int) (0.06 * density + speed + 0.5),
							(int) ((float) 220 * density + 0.5f), (int) ((float) 80 * density + 0.5f), false);
					raindrop4.setFade(true, 1800, (int) 200, 1);
					raindrop4.setScaling(false, 5000, (float) 0.9, 0);
					raindrop4.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop5 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e17));
					raindrop5.setRandomPosition(true);
					// 0.0 * density drops out, so the value is (int) (speed + 0.5), which equals
					// speed for each of the whole-number speeds 0, 2 and 4.
					raindrop5.setMovement(false, 90, (int) (0.0 * density + speed + 0.5),
							(int) ((float) 230 * density + 0.5f), (int) ((float) 270 * density + 0.5f), false);
					raindrop5.setFade(true, 2500, (int) 200, 1);
					raindrop5.setScaling(false, 5000, (float) 0.9, 0);
					raindrop5.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop6 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e17));
					raindrop6.setRandomPosition(true);
					raindrop6.setMovement(true, 90, (int) (0.09 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 460 * density + 0.5f), true);
					raindrop6.setFade(true, 1000, (int) 255, 1);
					raindrop6.setScaling(false, 2000, (float) 1, 0);
					raindrop6.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop7 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop7.setRandomPosition(true);
					raindrop7.setMovement(true, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 280 * density + 0.5f), (int) ((float) 50 * density + 0.5f), true);
					raindrop7.setFade(true, 1000, (int) 255, 1);
					raindrop7.setScaling(false, 2000, (float) 1, 0);
					raindrop7.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop8 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop8.setRandomPosition(true);
					raindrop8.setMovement(false, 90, (int) (0.27 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 200 * density + 0.5f), false);
					raindrop8.setFade(true, 1800, (int) 200, 1);
					raindrop8.setScaling(false, 5000, (float) 0.9, 0);
					raindrop8.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop9 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e13));
					raindrop9.setRandomPosition(true);
					raindrop9.setMovement(false, 90, (int) (0.12 * density + speed + 0.5),
							(int) ((float) 80 * density + 0.5f), (int) ((float) 130 * density + 0.5f), false);
					raindrop9.setFade(true, 800, (int) 255, 1);
					raindrop9.setScaling(false, 5000, (float) 0.9, 0);
					raindrop9.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop10 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e7));
					raindrop10.setRandomPosition(true);
					raindrop10.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 90 * density + 0.5f), (int) ((float) 230 * density + 0.5f), true);
					raindrop10.setFade(true, 1700, (int) 255, 1);
					raindrop10.setScaling(false, 5000, (float) 1, 0);
					raindrop10.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop11 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop11.setRandomPosition(false);
					// raindrop11 takes the same fixed position flag, 45 and fade, scale and
					// rotation values as raindrop0, with pixel values 100 and 40 times density,
					// 200 and 80 at density 2.
					raindrop11.setMovement(false, 45, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 100 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop11.setFade(false, 5000, (int) 180, 1);
					raindrop11.setScaling(false, 5000, (float) 1, 0);
					raindrop11.setRotation(false, (float) 2000, (float) 0, false);

					RainDrop raindrop12 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop12.setRandomPosition(true);
					raindrop12.setMovement(false, 90, (int) (0.13 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop12.setFade(true, 2000, (int) 200, 1);
					raindrop12.setScaling(false, 5000, (float) 0.9, 0);
					raindrop12.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop13 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop13.setRandomPosition(true);
					raindrop13.setMovement(false, 90, (int) (0.3 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 120 * density + 0.5f), false);
					raindrop13.setFade(true, 2500, (int) 200, 1);
					raindrop13.setScaling(false, 5000, (float) 0.9, 0);
					raindrop13.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop14 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop14.setRandomPosition(true);
					raindrop14.setMovement(false, 90, (int) (0.25 * density + speed + 0.5),
							(int) ((float) 120 * density + 0.5f), (int) ((float) 270 * density + 0.5f), false);
					raindrop14.setFade(true, 2000, (int) 200, 1);
					raindrop14.setScaling(false, 5000, (float) 0.9, 0);
					raindrop14.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop15 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e12));
					raindrop15.setRandomPosition(true);
					raindrop15.setMovement(false, 90, (int) (0.3 * density + speed + 0.5),
							(int) ((float) 320 * density + 0.5f), (int) ((float) 70 * density + 0.5f), false);
					raindrop15.setFade(true, 1200, (int) 255, 1);
					raindrop15.setScaling(false, 5000, (float) 0.9, 0);
					raindrop15.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop16 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop16.setRandomPosition(true);
					raindrop16.setMovement(false, 90, (int) (0.22 * density + speed + 0.5),
							(int) ((float) 20 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop16.setFade(true, 2300, (int) 200, 1);
					raindrop16.setScaling(false, 5000, (float) 0.9, 0);
					raindrop16.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop17 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e16));
					raindrop17.setRandomPosition(true);
					raindrop17.setMovement(false, 90, (int) (0.19 * density + speed + 0.5),
							(int) ((float) 220 * density + 0.5f), (int) ((float) 40 * density + 0.5f), false);
					raindrop17.setFade(true, 1100, (int) 255, 1);
					raindrop17.setScaling(false, 5000, (float) 0.9, 0);
					raindrop17.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop18 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop18.setRandomPosition(true);
					// 173 times density 2 plus 0.5 is 346.5, so the cast gives 346.
					raindrop18.setMovement(false, 90, (int) (0.16 * density + speed + 0.5),
							(int) ((float) 173 * density + 0.5f), (int) ((float) 240 * density + 0.5f), false);
					raindrop18.setFade(true, 2300, (int) 200, 1);
					raindrop18.setScaling(false, 5000, (float) 0.9, 0);
					raindrop18.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop19 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop19.setRandomPosition(true);
					raindrop19.setMovement(false, 90, (int) (0.0 * density + speed + 0.5),
							(int) ((float) 370 * density + 0.5f), (int) ((float) 390 * density + 0.5f), false);
					raindrop19.setFade(true, 1800, (int) 200, 1);
					raindrop19.setScaling(false, 5000, (float) 0.9, 0);
					raindrop19.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop20 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e9));
					raindrop20.setRandomPosition(true);
					raindrop20.setMovement(true, 90, (int) (0.0 * density + speed + 0.5),
							(int) ((float) 70 * density + 0.5f), (int) ((float) 80 * density + 0.5f), true);
					raindrop20.setFade(true, 2400, (int) 205, 1);
					raindrop20.setScaling(false, 5000, (float) 1, 0);
					raindrop20.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop21 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop21.setRandomPosition(true);
					raindrop21.setMovement(false, 90, (int) (0.27 * density + speed + 0.5),
							(int) ((float) 281 * density + 0.5f), (int) ((float) 300 * density + 0.5f), false);
					raindrop21.setFade(true, 900, (int) 255, 1);
					raindrop21.setScaling(false, 5000, (float) 0.9, 0);
					raindrop21.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop22 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e11));
					raindrop22.setRandomPosition(true);
					raindrop22.setMovement(true, 90, (int) (0.09 * density + speed + 0.5),
							(int) ((float) 140 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop22.setFade(true, 1800, (int) 205, 1);
					raindrop22.setScaling(false, 5000, (float) 1, 0);
					raindrop22.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop23 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e10));
					raindrop23.setRandomPosition(true);
					raindrop23.setMovement(false, 90, (int) (0.18 * density + speed + 0.5),
							(int) ((float) 140 * density + 0.5f), (int) ((float) 235 * density + 0.5f), false);
					raindrop23.setFade(true, 2100, (int) 255, 1);
					raindrop23.setScaling(false, 5000, (float) 0.9, 0);
					raindrop23.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop24 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop24.setRandomPosition(true);
					raindrop24.setMovement(true, 90, (int) (0.16 * density + speed + 0.5),
							(int) ((float) 150 * density + 0.5f), (int) ((float) 250 * density + 0.5f), true);
					raindrop24.setFade(true, 1100, (int) 255, 1);
					raindrop24.setScaling(false, 5000, (float) 1, 0);
					raindrop24.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop25 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop25.setRandomPosition(true);
					raindrop25.setMovement(true, 90, (int) (0.45 * density + speed + 0.5),
							(int) ((float) 160 * density + 0.5f), (int) ((float) 470 * density + 0.5f), true);
					raindrop25.setFade(true, 3000, (int) 200, 1);
					raindrop25.setScaling(false, 5000, (float) 1, 0);
					raindrop25.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop26 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e20));
					raindrop26.setRandomPosition(true);
					// Like raindrop5, factor 0 leaves speed rounded, so this value does not depend
					// on density.
					raindrop26.setMovement(false, 90, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 170 * density + 0.5f), (int) ((float) 440 * density + 0.5f), false);
					raindrop26.setFade(true, 2300, (int) 200, 1);
					raindrop26.setScaling(false, 5000, (float) 0.9, 0);
					raindrop26.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop27 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop27.setRandomPosition(true);
					raindrop27.setMovement(true, 90, (int) (0.3 * density + speed + 0.5),
							(int) ((float) 180 * density + 0.5f), (int) ((float) 80 * density + 0.5f), true);
					raindrop27.setFade(true, 1100, (int) 255, 1);
					raindrop27.setScaling(false, 5000, (float) 1, 0);
					raindrop27.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop28 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e6));
					raindrop28.setRandomPosition(true);
					raindrop28.setMovement(true, 90, (int) (0.18 * density + speed + 0.5),
							(int) ((float) 180 * density + 0.5f), (int) ((float) 260 * density + 0.5f), true);
					raindrop28.setFade(true, 1100, (int) 255, 1);
					raindrop28.setScaling(false, 5000, (float) 1, 0);
					raindrop28.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop29 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e19));
					raindrop29.setRandomPosition(true);
					raindrop29.setMovement(false, 90, (int) (0.21 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 430 * density + 0.5f), false);
					raindrop29.setFade(true, 2000, (int) 200, 1);
					raindrop29.setScaling(false, 5000, (float) 0.9, 0);
					raindrop29.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop30 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e7));
					raindrop30.setRandomPosition(true);
					raindrop30.setMovement(true, 90, (int) (0.5 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 30 * density + 0.5f), true);
					raindrop30.setFade(true, 1700, (int) 255, 1);
					raindrop30.setScaling(false, 5000, (float) 1, 0);
					raindrop30.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop31 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e9));
					raindrop31.setRandomPosition(true);
					raindrop31.setMovement(true, 90, (int) (0.13 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 180 * density + 0.5f), true);
					raindrop31.setFade(true, 2400, (int) 205, 1);
					raindrop31.setScaling(false, 5000, (float) 1, 0);
					raindrop31.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop32 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e15));
					raindrop32.setRandomPosition(true);
					raindrop32.setMovement(false, 90, (int) (0.13 * density + speed + 0.5),
							(int) ((float) 190 * density + 0.5f), (int) ((float) 310 * density + 0.5f), false);
					raindrop32.setFade(true, 1000, (int) 255, 1);
					raindrop32.setScaling(false, 5000, (float) 0.9, 0);
					raindrop32.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop33 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop33.setRandomPosition(true);
					raindrop33.setMovement(true, 90, (int) (0.35 * density + speed + 0.5),
							(int) ((float) 200 * density + 0.5f), (int) ((float) 320 * density + 0.5f), true);
					raindrop33.setFade(true, 1500, (int) 200, 1);
					raindrop33.setScaling(false, 5000, (float) 1, 0);
					raindrop33.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop34 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e5));
					raindrop34.setRandomPosition(true);
					raindrop34.setMovement(true, 90, (int) ((float) 0 * density + speed + 0.5f),
							(int) ((float) 200 * density + 0.5f), (int) ((float) 120 * density + 0.5f), true);
					raindrop34.setFade(true, 1500, (int) 200, 1);
					raindrop34.setScaling(false, 5000, (float) 1, 0);
					raindrop34.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop35 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e8));
					raindrop35.setRandomPosition(true);
					raindrop35.setMovement(false, 90, (int) (0.16 * density + speed + 0.5),
							(int) ((float) 210 * density + 0.5f), (int) ((float) 334 * density + 0.5f), false);
					raindrop35.setFade(true, 1300, (int) 200, 1);
					raindrop35.setScaling(false, 5000, (float) 0.9, 0);
					raindrop35.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop36 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e9));
					raindrop36.setRandomPosition(true);
					raindrop36.setMovement(true, 90, (int) (0.06 * density + speed + 0.5),
							(int) ((float) 220 * density + 0.5f), (int) ((float) 80 * density + 0.5f), true);
					raindrop36.setFade(true, 2400, (int) 205, 1);
					raindrop36.setScaling(false, 5000, (float) 1, 0);
					raindrop36.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop37 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e11));
					raindrop37.setRandomPosition(true);
					raindrop37.setMovement(true, 90, (int) (0.1 * density + speed + 0.5),
							(int) ((float) 220 * density + 0.5f), (int) ((float) 240 * density + 0.5f), true);
					raindrop37.setFade(true, 1800, (int) 205, 1);
					raindrop37.setScaling(false, 5000, (float) 1, 0);
					raindrop37.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop38 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e10));
					raindrop38.setRandomPosition(true);
					raindrop38.setMovement(false, 90, (int) (0.11 * density + speed + 0.5),
							(int) ((float) 240 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop38.setFade(true, 2100, (int) 255, 1);
					raindrop38.setScaling(false, 5000, (float) 0.9, 0);
					raindrop38.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop39 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e11));
					raindrop39.setRandomPosition(true);
					raindrop39.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 240 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop39.setFade(true, 1800, (int) 205, 1);
					raindrop39.setScaling(false, 5000, (float) 1, 0);
					raindrop39.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop40 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e10));
					raindrop40.setRandomPosition(true);
					raindrop40.setMovement(false, 90, (int) (0.13 * density + speed + 0.5),
							(int) ((float) 240 * density + 0.5f), (int) ((float) 320 * density + 0.5f), false);
					raindrop40.setFade(true, 2100, (int) 255, 1);
					raindrop40.setScaling(false, 5000, (float) 0.9, 0);
					raindrop40.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop41 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop41.setRandomPosition(true);
					raindrop41.setMovement(true, 90, (int) (0.17 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 50 * density + 0.5f), true);
					raindrop41.setFade(true, 1000, (int) 255, 1);
					raindrop41.setScaling(false, 2000, (float) 1, 0);
					raindrop41.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop42 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e3));
					raindrop42.setRandomPosition(true);
					raindrop42.setMovement(false, 90, (int) (0.14 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 180 * density + 0.5f), false);
					raindrop42.setFade(true, 2500, (int) 200, 1);
					raindrop42.setScaling(false, 5000, (float) 0.9, 0);
					raindrop42.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop43 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop43.setRandomPosition(true);
					raindrop43.setMovement(false, 90, (int) (0.08 * density + speed + 0.5),
							(int) ((float) 250 * density + 0.5f), (int) ((float) 280 * density + 0.5f), false);
					raindrop43.setFade(true, 900, (int) 255, 1);
					raindrop43.setScaling(false, 5000, (float) 0.9, 0);
					raindrop43.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop44 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e14));
					raindrop44.setRandomPosition(true);
					raindrop44.setMovement(false, 90, (int) (0.12 * density + speed + 0.5),
							(int) ((float) 50 * density + 0.5f), (int) ((float) 280 * density + 0.5f), false);
					raindrop44.setFade(true, 900, (int) 255, 1);
					raindrop44.setScaling(false, 5000, (float) 0.9, 0);
					raindrop44.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop45 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e13));
					raindrop45.setRandomPosition(true);
					raindrop45.setMovement(false, 90, (int) (0.07 * density + speed + 0.5),
							(int) ((float) 270 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop45.setFade(true, 800, (int) 255, 1);
					raindrop45.setScaling(false, 5000, (float) 0.9, 0);
					raindrop45.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop46 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e19));
					raindrop46.setRandomPosition(true);
					raindrop46.setMovement(true, 90, (int) (0.35 * density + speed + 0.5),
							(int) ((float) 270 * density + 0.5f), (int) ((float) 300 * density + 0.5f), true);
					raindrop46.setFade(true, 3000, (int) 200, 1);
					raindrop46.setScaling(false, 5000, (float) 1, 0);
					raindrop46.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop47 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e13));
					raindrop47.setRandomPosition(true);
					raindrop47.setMovement(false, 90, (int) (0.29 * density + speed + 0.5),
							(int) ((float) 170 * density + 0.5f), (int) ((float) 170 * density + 0.5f), false);
					raindrop47.setFade(true, 800, (int) 255, 1);
					raindrop47.setScaling(false, 5000, (float) 0.9, 0);
					raindrop47.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop48 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e7));
					raindrop48.setRandomPosition(true);
					raindrop48.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 290 * density + 0.5f), (int) ((float) 30 * density + 0.5f), true);
					raindrop48.setFade(true, 1700, (int) 255, 1);
					raindrop48.setScaling(false, 5000, (float) 1, 0);
					raindrop48.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop49 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e4));
					raindrop49.setRandomPosition(true);
					raindrop49.setMovement(true, 90, (int) (0.45 * density + speed + 0.5),
							(int) ((float) 300 * density + 0.5f), (int) ((float) 470 * density + 0.5f), true);
					raindrop49.setFade(true, 3000, (int) 200, 1);
					raindrop49.setScaling(false, 5000, (float) 1, 0);
					raindrop49.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop50 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e8));
					raindrop50.setRandomPosition(true);
					raindrop50.setMovement(false, 90, (int) (0.29 * density + speed + 0.5),
							(int) ((float) 310 * density + 0.5f), (int) ((float) 320 * density + 0.5f), false);
					raindrop50.setFade(true, 1300, (int) 200, 1);
					raindrop50.setScaling(false, 5000, (float) 0.9, 0);
					raindrop50.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop51 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e8));
					raindrop51.setRandomPosition(true);
					// 0.01 times density adds almost nothing: density 2 and speed 0 give (int)
					// 0.52 = 0.
					raindrop51.setMovement(false, 90, (int) (0.01 * density + speed + 0.5),
							(int) ((float) 110 * density + 0.5f), (int) ((float) 320 * density + 0.5f), false);
					raindrop51.setFade(true, 1300, (int) 200, 1);
					raindrop51.setScaling(false, 5000, (float) 0.9, 0);
					raindrop51.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop52 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e21));
					raindrop52.setRandomPosition(true);
					raindrop52.setMovement(false, 90, (int) (0.27 * density + speed + 0.5),
							(int) ((float) 300 * density + 0.5f), (int) ((float) 100 * density + 0.5f), false);
					raindrop52.setFade(true, 1800, (int) 200, 1);
					raindrop52.setScaling(false, 5000, (float) 0.9, 0);
					raindrop52.setRotation(false, 2000f, 0f, false);

					RainDrop raindrop53 = new RainDrop(BitmapFactory
							.decodeResource(getResources(), R.drawable.e20));
					raindrop53.setRandomPosition(true);
					raindrop53.setMovement(true, 90, (int) (0.2 * density + speed + 0.5),
							(int) ((float) 320 * density + 0.5f), (int) ((float) 40 * density + 0.5f), true);
					raindrop53.setFade(true, 1500, (int) 200, 1);
					raindrop53.setScaling(false, 5000, (float) 1, 0);
					raindrop53.setRotation(false, 2000f, 0f, false);

					// Stacking order for the high set: raindrop0 is drawn first and raindrop21,
					// added last, paints over every other drop.
					drops.add(raindrop0);
					drops.add(raindrop7);
					drops.add(raindrop13);
					drops.add(raindrop25);
					drops.add(raindrop14);
					drops.add(raindrop33);
					drops.add(raindrop16);
					drops.add(raindrop28);
					drops.add(raindrop3);
					drops.add(raindrop30);
					drops.add(raindrop51);
					drops.add(raindrop36);
					drops.add(raindrop4);
					drops.add(raindrop40);
					drops.add(raindrop22);
					drops.add(raindrop2);
					drops.add(raindrop45);
					drops.add(raindrop43);
					drops.add(raindrop32);
					drops.add(raindrop17);
					drops.add(raindrop6);
					drops.add(raindrop5);
					drops.add(raindrop46);
					drops.add(raindrop29);
					drops.add(raindrop53);
					drops.add(raindrop26);
					drops.add(raindrop24);
					drops.add(raindrop11);
					drops.add(raindrop41);
					drops.add(raindrop42);
					drops.add(raindrop49);
					drops.add(raindrop12);
					drops.add(raindrop34);
					drops.add(raindrop18);
					drops.add(raindrop27);
					drops.add(raindrop19);
					drops.add(raindrop48);
					drops.add(raindrop50);
					drops.add(raindrop20);
					drops.add(raindrop52);
					drops.add(raindrop38);
					drops.add(raindrop39);
					drops.add(raindrop1);
					drops.add(raindrop47);
					drops.add(raindrop44);
					drops.add(raindrop10);
					drops.add(raindrop35);
					drops.add(raindrop31);
					drops.add(raindrop8);
					drops.add(raindrop23);
					drops.add(raindrop37);
					drops.add(raindrop15);
					drops.add(raindrop9);
					drops.add(raindrop21);
				}
			}
		}
		
		/**
		 * Only ACTION_UP is handled, so the settings open when the finger lifts, not when it
		 * lands; every other action is ignored.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// settingsShortcut is reread here, so the corner follows the stored setting at the
				// moment of the tap.
				settingsShortcut = preferences.getBoolean("optionSettings",
						Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				// The 155 limit is compared with raw surface pixels and is not scaled by density,
				// so the corner covers less physical area on denser screens.
				touchX = event.getX();
				touchY = event.getY();
				
				// a tap in the top-left corner opens the settings
				if (touchX <= 155 && touchY <= 155 && settingsShortcut == true) {
					settingsOpened = true;
					Intent intent = new Intent(GifDropsWallpaperActivity.this, WallpaperSettings.class);
					// A service context has no task of its own, so Android requires
					// FLAG_ACTIVITY_NEW_TASK here; without it startActivity throws
					// AndroidRuntimeException.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GifDropsWallpaperActivity.this.startActivity(intent);
				}
				break;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// onTouchEvent receives events only after touch events are enabled here.
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The pending frame is removed before the bitmaps are recycled, because drawScene and
			// updateDrops dereference every drop's bitmap; unregistering stops later preference
			// changes from rebuilding this engine's drops.
			handler.removeCallbacks(drawRunnable);
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			
			for (int i = 0; i < drops.size(); i++) {
				// Each bitmap is recycled once, then the reference is cleared; the check skips any
				// drop whose bitmap is already null.
				if (drops.get(i).bitmap != null) {
					drops.get(i).bitmap.recycle();
					drops.get(i).bitmap = null;
				}
			}
		}

		/**
		 * Showing draws a frame at once and restarts the 20 ms loop; hiding removes the pending
		 * frame, so nothing draws while hidden. It also writes the service-wide visible flag that
		 * onOffsetsChanged tests.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			GifDropsWallpaperActivity.this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		/**
		 * Runs when the surface is first sized and on every later size or format change: it
		 * rereads settings, recomputes speed, shifts drop x positions for orientation, stores the
		 * new size and restretches the GIF.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// These values shape the drops only at the next buildDrops; existing drops keep the
			// speed and density they were built with.
			backgroundId = preferences.getString("optionBackground",
					getString(R.string.firstPicture));
			rainDensity = preferences.getString("optionRainDropsDensity",
					getString(R.string.firstRainDropsDensity));
			rainSpeed = preferences.getString("optionRainDropsSpeed",
					getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean
					.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = preferences.getBoolean("Rain", true);
			raindropsEnabled = preferences.getBoolean("Raindrops", Boolean
					.parseBoolean(getString(R.string.firstRainDropsEnabled)));

			screenHeightPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().heightPixels;
			screenWidthPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().widthPixels;

			// The new speed only feeds the next buildDrops call, which runs on a preference
			// change; drops already in the list keep their built-in values.
			if (rainSpeed.equals("normal")) {
				speed = 2;
			} else if (rainSpeed.equals("slow")) {
				speed = 0;
			} else if (rainSpeed.equals("fast")) {
				speed = 4;
			}

			// Stored start x positions are doubled when the surface turns wider than it is tall and
			// halved when it turns back; scalingApplied tells that they are doubled. posX is moved
			// with them, so drops keep their place relative to the width.
			if (width > height) {
				rainDensity = preferences.getString("optionRainDropsDensity",
						getString(R.string.firstRainDropsDensity));
				rainSpeed = preferences.getString("optionRainDropsSpeed",
						getString(R.string.firstRainDropsSpeed));
				settingsShortcut = preferences
						.getBoolean("optionSettings", Boolean
								.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rainEnabled = preferences.getBoolean("Rain", true);
				raindropsEnabled = preferences
						.getBoolean("Raindrops", Boolean
								.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				
				// For example a drop with startX 150 moves to 300 when the surface turns wide and
				// back to 150 when it turns tall; the flag stops a second wide change, such as
				// 1920 by 1080 to 2400 by 1080, from doubling it again.
				if (scalingApplied==false) {
					for (int i = 0; i < drops.size(); i++) {
						drops.get(i).startX = drops.get(i).startX * 2;
						drops.get(i).posX = drops.get(i).startX;
					}
					scalingApplied = true;
				}
			} else {
				rainDensity = preferences.getString("optionRainDropsDensity",
						getString(R.string.firstRainDropsDensity));
				rainSpeed = preferences.getString("optionRainDropsSpeed",
						getString(R.string.firstRainDropsSpeed));
				settingsShortcut = preferences
						.getBoolean("optionSettings", Boolean
								.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rainEnabled = preferences.getBoolean("Rain", true);
				raindropsEnabled = preferences
						.getBoolean("Raindrops", Boolean
								.parseBoolean(getString(R.string.firstRainDropsEnabled)));

				// Halving runs only if the doubling above happened, so a tall surface that stays
				// tall never halves positions.
				if (scalingApplied==true) {
					for (int i = 0; i < drops.size(); i++) {
						drops.get(i).startX = drops.get(i).startX / 2;
						drops.get(i).posX = drops.get(i).startX;
					}
					scalingApplied = false;
				}
			}

			// screenHeight and screenWidth follow the latest surface. Bounds and respawn ranges in
			// updateDrops use these values.
			screenHeight = height;
			screenWidth = width;

			getSurfaceHolder();
			canvas = null;
			
			// Stretches the GIF to fill the surface: a 1080 by 1920 surface over a 540 by 480 GIF
			// gives scaleX 2.0 and scaleY 4.0, so each axis is stretched by its own amount.
			scaleX = screenWidth / (1f * movie.width());
		    scaleY = screenHeight / (1f * movie.height());
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The pending frame is removed before the surface goes away, since lockCanvas returns
			// null afterwards; clearing visible lets the next onOffsetsChanged restart the loop.
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Offsets change when the home screen scrolls; their values are not read here, the
			// call only restarts drawing when visible is false, and setting it to true first makes
			// later scrolls skip this branch.
			if (!visible) {
				visible = true;
				drawFrame();
			}
		}
		
		void updateTime() {
			// The first call after a reset starts the clock at 0; every later call derives
			// movieTime from elapsed uptime.
			if (movieTime == -1) {
				movieTime = 0;
				startTime = SystemClock.uptimeMillis();
			} else {
				// Playback position is the time elapsed since the clock started, wrapped into the
				// GIF's length, so the animation loops without ever resetting startTime. For
				// example, with movieDuration 1200 and 3500 ms elapsed, movieTime is 3500 % 1200 =
				// 1100. movieDuration is never 0 here, so the modulo cannot divide by zero.
				movieTime = (int) ((SystemClock.uptimeMillis() - startTime) % movieDuration);
			}
		}

		/**
		 * One tick of the loop: advance the GIF clock, draw into a locked canvas and post it, move
		 * the drops, then schedule the next tick 20 ms later, which caps the loop at about 50
		 * ticks a second. Drops move after drawing, so each frame shows positions computed during
		 * the previous tick.
		 */
		void drawFrame() {
			updateTime();
			surfaceHolder = getSurfaceHolder();
			canvas = null;
			// Any exception while drawing is printed and swallowed, so one failed frame does not
			// end the loop; the finally block still posts the canvas, because a locked canvas must
			// be unlocked and posted before it can be locked again.
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					drawScene(canvas);
					drawOverlay(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						// An IllegalArgumentException from posting is ignored so the rest of the
						// tick, and the rescheduling, still run.
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException ex) {

					}
				}
			}
			// Removing any pending run before posting keeps exactly one scheduled frame even when
			// drawFrame is also called from the constructor, onVisibilityChanged or
			// onOffsetsChanged.
			handler.removeCallbacks(drawRunnable);
			// Drop state advances even when no canvas could be locked, so motion goes on through
			// frames that were not drawn.
			updateDrops(canvas);
			// The 20 ms delay is the same step that updateDrops subtracts from each jumping drop's
			// jumpTimer every tick.
			handler.postDelayed(drawRunnable, 20);
		}

		/**
		 * Paints a solid background, then the current GIF frame stretched to the surface, then
		 * each drop with its own transform and alpha, in list order.
		 */
		void drawScene(Canvas canvas) {

			// save and restore confine the GIF's scale to the GIF, so drop positions and sizes
			// stay in plain surface pixels.
			canvas.save();
		    // The solid fill covers the previous frame and shows through wherever the GIF is
		    // transparent.
		    canvas.drawColor(Color.parseColor("#F772A7"));
		    canvas.scale(scaleX, scaleY);
		    // setTime picks which GIF frame draw renders; after updateTime, movieTime is between 0
		    // and movieDuration - 1.
		    movie.setTime(movieTime);
		    // Drawn at 0,0 in the scaled space, so the GIF's own size times scaleX and scaleY
		    // covers the surface exactly.
		    movie.draw(canvas, 0, 0);
		    canvas.restore();
			
			if (drops != null) {
				for (int i = 0; i < drops.size(); i++) {
					// Transforms apply in call order: scale about the bitmap centre, rotate about
					// that centre, then translate, so posX and posY place the top-left corner of
					// the unscaled bitmap box and the drop stays centred in it. For example a 40
					// by 60 bitmap at scale 0.5 is drawn 20 by 30, centred on (posX + 20, posY +
					// 30).
					Matrix matrix = new Matrix();
					matrix.postScale(drops.get(i).scale, drops.get(i).scale,
							drops.get(i).bitmap.getWidth() / 2,
							drops.get(i).bitmap.getHeight() / 2);
					matrix.postRotate(drops.get(i).rotation,
							drops.get(i).bitmap.getWidth() / 2,
							drops.get(i).bitmap.getHeight() / 2);
					matrix.postTranslate(drops.get(i).posX, drops.get(i).posY);
					// Because paint is shared, its alpha must be set for each drop before that
					// drop is drawn.
					paint.setAlpha(drops.get(i).alpha);
					canvas.drawBitmap(drops.get(i).bitmap, matrix, paint);
				}
			} else {
				Toast.makeText(GifDropsWallpaperActivity.this,
						"error: no elements", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Advances every drop by one tick. A jumping drop only counts down its timer and
		 * teleports; any other drop moves along its direction, is respawned when it leaves the
		 * surface, and is then rotated, scaled and faded by its own per-tick steps. Random
		 * positions are drawn so the scaled bitmap fits on the surface.
		 */
		public void updateDrops(Canvas canvas) {
			// Before the first onSurfaceChanged the sizes are 0, so the display size stands in;
			// the values written here stay until onSurfaceChanged replaces them.
			if (screenWidth == 0) {
				screenWidth = getResources().getDisplayMetrics().widthPixels;
			}
			if (screenHeight == 0) {
				screenHeight = getResources().getDisplayMetrics().heightPixels;
			}

			for (int i = 0; i < drops.size(); i++) {
				if (drops.get(i).jumping == false) {
					if (drops.get(i).moving == true) {
						// direction is in degrees and is converted to radians; canvas y grows
						// downward, so 90 degrees moves straight down. Direction 90 with speed 3
						// steps about (0, 3) pixels per tick; 45 steps about (2.12, 2.12).
						float vx = (float) Math.cos(drops.get(i).direction
								* (Math.PI / 180.0))
								* drops.get(i).speed;
						float vy = (float) Math.sin(drops.get(i).direction
								* (Math.PI / 180.0))
								* drops.get(i).speed;
						drops.get(i).posX = drops.get(i).posX + vx;
						drops.get(i).posY = drops.get(i).posY + vy;

						// A drop counts as gone only when it is a full unscaled bitmap width or
						// height past an edge, so it slides out completely first: on a 1080 pixel
						// wide surface a 40 pixel wide drop leaves once posX reaches 1120.
						if (drops.get(i).posX >= screenWidth
								+ drops.get(i).bitmap.getWidth()
								|| drops.get(i).posY >= screenHeight
										+ drops.get(i).bitmap.getHeight()
								|| drops.get(i).posX < 0 - drops.get(i).bitmap
										.getWidth()
								|| drops.get(i).posY < 0 - drops.get(i).bitmap
										.getHeight()) {
							// Only a drop flagged onScreen gets a new position: a random one when
							// randomPosition is set, otherwise its start point.
							if (drops.get(i).onScreen) {
								if (drops.get(i).randomPosition == true) {
									// nextInt returns 0 up to the bound minus 1, and the bound is
									// the surface size less the scaled bitmap size, so the whole
									// drop lands on the surface: width 1080 and a 40 pixel bitmap
									// at scale 1 give x from 0 to 1039. nextInt throws
									// IllegalArgumentException when the bound is 0 or less, that
									// is when the scaled bitmap is at least as large as the
									// surface.
									drops.get(i).posX = random
											.nextInt((int) (screenWidth - drops
													.get(i).scale * drops
													.get(i).bitmap.getWidth()));
									drops.get(i).posY = random
											.nextInt((int) (screenHeight - drops
													.get(i).scale * drops
													.get(i).bitmap.getHeight()));
									drops.get(i).onScreen = true;
								} else {
									drops.get(i).posX = drops.get(i).startX;
									drops.get(i).posY = drops.get(i).startY;
									// A start point that lies outside the same bounds leaves the
									// drop flagged off screen.
									if (drops.get(i).posX >= screenWidth
											+ drops.get(i).bitmap.getWidth()
											|| drops.get(i).posY >= screenHeight
													+ drops.get(i).bitmap.getHeight()
											|| drops.get(i).posX < 0
													- drops.get(i).bitmap.getWidth()
											|| drops.get(i).posY < 0
													- drops.get(i).bitmap
															.getHeight()) {
										drops.get(i).onScreen = false;
									} else {
										drops.get(i).onScreen = true;
									}
								}
							}

							// a drop that left the screen starts over
							drops.get(i).rotation = drops.get(i).startRotation;
							drops.get(i).scale = drops.get(i).startScale;
							drops.get(i).alpha = drops.get(i).maxAlpha;
							// Whatever the branch above chose, onScreen ends as startOnScreen;
							// when onScreen was already false at the exit, the position is left
							// unchanged and only these values are restored.
							drops.get(i).onScreen = drops.get(i).startOnScreen;
						} else {
							// Each tick inside the bounds flags the drop on screen, so its next
							// exit takes the respawn path.
							drops.get(i).onScreen = true;
						}
					}

					// rotation grows or shrinks without bound; postRotate in drawScene accepts any
					// angle, so 370 degrees draws like 10.
					if (drops.get(i).rotating == true) {
						if (drops.get(i).clockwise == true) {
							drops.get(i).rotation = drops.get(i).rotation
									+ drops.get(i).rotationStep;
						} else {
							drops.get(i).rotation = drops.get(i).rotation
									- drops.get(i).rotationStep;
						}
					}

					// scaleMode picks one of three cycles: 1 shrinks to 0 and snaps back to full
					// size, 2 grows from 0 to 1 and snaps to 0, and any other value swings between
					// the two. With scaleStep 0.25 and another mode, scale runs 1, 0.75, 0.5,
					// 0.25, 0, 0.25 and back up. Each time scale reaches 0, a random-position drop
					// moves, so it regrows elsewhere.
					if (drops.get(i).scaling == true) {
						if (drops.get(i).scale <= 0) {
							if (drops.get(i).randomPosition == true) {
								drops.get(i).posX = random
										.nextInt((int) (screenWidth - drops
												.get(i).scale * drops
												.get(i).bitmap.getWidth()));
								drops.get(i).posY = random
										.nextInt((int) (screenHeight - drops
												.get(i).scale * drops
												.get(i).bitmap.getHeight()));
							}
							drops.get(i).growing = true;
							if (drops.get(i).scaleMode == 1) {
								drops.get(i).growing = false;
								drops.get(i).scale = 1;
							}
						} else if (drops.get(i).scale >= 1) {
							drops.get(i).growing = false;
							if (drops.get(i).scaleMode == 2) {
								drops.get(i).growing = true;
								drops.get(i).scale = 0;
							}
						}

						if (drops.get(i).growing == true) {
							drops.get(i).scale = drops.get(i).scale
									+ drops.get(i).scaleStep;
						} else {
							drops.get(i).scale = drops.get(i).scale
									- drops.get(i).scaleStep;
						}
					}

					// fadeMode works like scaleMode, but the turning points sit one alphaStep
					// inside 0 and maxAlpha, which keeps alpha within that range: with maxAlpha
					// 200 and alphaStep 30, falling from 200 gives 170, 140 and so on down to 50
					// and 20, and at 20 it turns and rises again.
					if (drops.get(i).fading == true) {
						if (drops.get(i).alpha <= drops.get(i).alphaStep) {
							// Each time a drop fades to its low point, a random-position drop
							// moves, so it fades back in somewhere else.
							if (drops.get(i).randomPosition == true) {
								drops.get(i).posX = random
										.nextInt((int) (screenWidth - drops
												.get(i).scale * drops
												.get(i).bitmap.getWidth()));
								drops.get(i).posY = random
										.nextInt((int) (screenHeight - drops
												.get(i).scale * drops
												.get(i).bitmap.getHeight()));
							}
							drops.get(i).fadingIn = true;
							if (drops.get(i).fadeMode == 1) {
								drops.get(i).fadingIn = false;
								drops.get(i).alpha = drops.get(i).maxAlpha;
							}
						} else if (drops.get(i).alpha >= drops.get(i).maxAlpha
								- drops.get(i).alphaStep) {
							drops.get(i).fadingIn = false;
							if (drops.get(i).fadeMode == 2) {
								drops.get(i).fadingIn = true;
								drops.get(i).alpha = 0;
							}
						}
						if (drops.get(i).fadingIn == true) {
							drops.get(i).alpha = drops.get(i).alpha
									+ drops.get(i).alphaStep;
						} else {
							drops.get(i).alpha = drops.get(i).alpha
									- drops.get(i).alphaStep;
						}
					}
				} else {
					// jumpTimer loses 20 per tick, the drawFrame delay, so it counts milliseconds;
					// a jumpInterval of 1000 moves the drop about every 50 ticks. A timer at 0 or
					// below jumps on this tick, is refilled, and loses its first 20 in the same
					// tick.
					if (drops.get(i).jumpTimer <= 0) {
						drops.get(i).posX = random
								.nextInt((int) (screenWidth - drops
										.get(i).scale * drops.get(i).bitmap.getWidth()));
						drops.get(i).posY = random
								.nextInt((int) (screenHeight - drops
										.get(i).scale * drops.get(i).bitmap.getHeight()));
						drops.get(i).jumpTimer = drops.get(i).jumpInterval;
					}
					drops.get(i).jumpTimer = drops.get(i).jumpTimer - 20;
				}
			}
		}

		void drawOverlay(Canvas canvas) {
		}

		/**
		 * Ignores which key changed: any change, and the constructor's call with a null key,
		 * rereads every setting, decodes the GIF again, restarts its clock and replaces the whole
		 * drop list, so positions, fades and the landscape doubling of startX all begin again.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences,
				String key) {

			backgroundId = preferences.getString("optionBackground",
					getString(R.string.firstPicture));
			rainDensity = preferences.getString("optionRainDropsDensity",
					getString(R.string.firstRainDropsDensity));
			rainSpeed = preferences.getString("optionRainDropsSpeed",
					getString(R.string.firstRainDropsSpeed));
			settingsShortcut = preferences.getBoolean("optionSettings", Boolean
					.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled = GifDropsWallpaperActivity.this.preferences.getBoolean("Rain", true);
			raindropsEnabled = GifDropsWallpaperActivity.this.preferences
					.getBoolean("Raindrops", Boolean
							.parseBoolean(getString(R.string.firstRainDropsEnabled)));

			screenHeightPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().heightPixels;
			screenWidthPixels = GifDropsWallpaperActivity.this.getResources()
					.getDisplayMetrics().widthPixels;

			// Same resource name rule as the constructor; a tail that is not a number throws
			// NumberFormatException here, before the old drops are replaced.
			int movieResourceId = getResources().getIdentifier(
					"raw/s" + Integer.parseInt(backgroundId.substring(2)), "raw",
					GifDropsWallpaperActivity.this.getPackageName());
			gifStream = getResources().openRawResource(movieResourceId);
			if (gifStream != null) {
				movie = Movie.decodeStream(gifStream);
				movieDuration = movie.duration() > 0 ? movie.duration() : 1;
				try {
					gifStream.close();
				} catch (IOException e) {
				}
				gifStream = null;
			}
            // Uses the last stored surface size; before the first onSurfaceChanged both sizes are
            // 0, so both factors are 0 until that callback recomputes them.
            scaleX = screenWidth / (1f * movie.width());
            scaleY = screenHeight / (1f * movie.height());
            // A newly chosen background therefore starts from its first frame instead of part way
            // through the loop.
            movieTime = -1;

			if (rainSpeed.equals("normal")) {
				speed = 2;
			} else if (rainSpeed.equals("slow")) {
				speed = 0;
			} else if (rainSpeed.equals("fast")) {
				speed = 4;
			}

			// A fresh list is needed because buildDrops only appends.
			drops = new ArrayList<RainDrop>();
			// The new drops start at unscaled positions.
			scalingApplied = false;
			buildDrops();
		}
	}
}
