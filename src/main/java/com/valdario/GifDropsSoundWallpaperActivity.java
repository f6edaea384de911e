/*
 * Runs an Android live wallpaper that draws an animated GIF background stretched to the surface
 * and, on top of it, a list of RainDrop sprites that move, fade, scale, rotate or jump every
 * frame, with an optional looping sound. The service's onCreate reads the sound settings and the
 * display density. onCreateEngine then hands out RainEngine instances that share the service's
 * preferences, handler, density, visible flag and single MediaPlayer. Each engine loads the
 * background and builds its sprites from the preferences. drawFrame draws the background and
 * sprites, advances the sprites and posts itself again every 20 ms until onVisibilityChanged,
 * onSurfaceDestroyed or onDestroy removes it. Any preference change reloads the background and
 * sound and rebuilds the sprite list.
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
import android.media.MediaPlayer;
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
 * One service instance holds the state that all its engines read and write: density and scale
 * factors, the Random used for relocation, the single MediaPlayer, the preferences object, the
 * handler that runs every engine's frame loop, and the visible flag. A change made by one engine,
 * such as releasing the player, is seen by all the others.
 */
public class GifDropsSoundWallpaperActivity extends WallpaperService {

	/**
	 * Display density factor, doubled in onCreate on screens over 9 inches. loadSprites multiplies
	 * drop speeds and positions by it, so with a value of 3 a position given as 50 becomes
	 * (int)(150.5) = 150 pixels.
	 */
	public float density;
	int screenHeight;
	int screenWidth;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Both start at the display density and change only on the tablet path in onCreate, where
	 * sizeScale is doubled and speedScale multiplied by 0.6; with density 2 that gives 4 and 1.2.
	 */
	public float speedScale;
	public float sizeScale;
	/** Handler for updating the animation */
	private final Handler handler = new Handler();
	/** Options for bitmap generation */
	BitmapFactory.Options bitmapOptions;
	/**
	 * Shared by all engines for the random jumps and relocations in updateSprites.
	 */
	Random random;
	/**
	 * One player for the whole service. onCreate, the engine constructor, drawFrame and
	 * onSharedPreferenceChanged create it; an engine's onDestroy resets, releases and nulls it,
	 * and drawFrame then makes a new one if sound is on.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Copies of the sound settings. The engines overwrite volume and soundResId each time they
	 * rebuild the player, while soundName and soundEnabled are set only in the service's onCreate.
	 */
	float volume;
	int soundResId;
	boolean soundEnabled;
	String soundName;
	double frameTime = 0.0;
	
	/**
	 * Name of the SharedPreferences file read by onCreate and by every engine; any key missing
	 * from it falls back to the defaults taken from string resources.
	 */
	public static String preferencesFile;
	/** Shared Preferences utility for app settings */
	private SharedPreferences preferences;
	/** Whether the wallpaper is currently being drawn */
	private boolean visible;

	public static boolean initialized = false;
	
	
	/**
	 * Runs once per service, before any engine exists. It starts the looping sound at once if the
	 * soundEnabled setting is on, then derives the density and scale factors that loadSprites
	 * later reads.
	 */
	@Override
	public void onCreate(){
		super.onCreate();	
		
		// preferences
				preferences=getSharedPreferences(preferencesFile, MODE_PRIVATE);
				// The default comes from a string resource parsed with Boolean.parseBoolean, which
				// gives true only for the text true in any letter case and false for anything
				// else, including null.
				soundEnabled=preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
				if(soundEnabled){
					volume=preferences.getFloat("volume", 1f);
					soundName=preferences.getString("optionSound", getString(R.string.firstSound));
					// The stored sound name is looked up in UIApplication.soundIds to get the raw
					// resource that MediaPlayer.create plays.
					soundResId=UIApplication.soundIds.get(soundName);
					mediaPlayer=MediaPlayer.create(getApplicationContext(), soundResId);
					mediaPlayer.setVolume(volume, volume);
					// Looping keeps the sound running until an engine pauses it on hiding or
					// releases it on destroy.
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}else{
					// With sound off nothing is created; the pause acts only on a player that
					// already exists and is playing, and any exception from it is printed rather
					// than thrown.
					if	(mediaPlayer!=null)
						if (mediaPlayer.isPlaying())
							try{mediaPlayer.pause();}catch(Exception e){e.printStackTrace();}
				}

		// init
		sizeScale = getResources().getDisplayMetrics().density;
		speedScale = getResources().getDisplayMetrics().density;
		random = new Random();

		// set up bitmaps
		bitmapOptions = new BitmapFactory.Options();
		// ARGB_4444 keeps each pixel in 16 bits instead of the 32 of ARGB_8888, halving bitmap
		// memory at the cost of colour depth.
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		
		// Read before the tablet check so that the doubling below applies to it.
		density=getResources().getDisplayMetrics().density;

		// Full display size in pixels, refreshed again by each engine on construction, surface
		// change and preference change.
		screenHeight=getResources().getDisplayMetrics().heightPixels;
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		
		DisplayMetrics displaymetrics=getBaseContext().getResources().getDisplayMetrics();
		
			// Measure diagonal inches
			double diagonal=Math.sqrt(Math.pow(displaymetrics.widthPixels,2) + Math.pow(displaymetrics.heightPixels,2));
			// The diagonal in pixels divided by dots per inch gives inches. Example: 1080 x 1920
			// pixels at 480 dpi gives a diagonal of about 2203 pixels and 4.6 inches, so nothing
			// changes; 2560 x 1600 at 320 dpi gives about 3019 pixels and 9.4 inches, which takes
			// the branch below.
			double screenInches = diagonal/displaymetrics.densityDpi;

			// tablets: larger drops
			if(screenInches>9){
				// Above 9 inches, density and sizeScale double and speedScale drops to 60 percent.
				// With density 2 this gives density 4, sizeScale 4 and speedScale 1.2, so every
				// drop position and the density part of every drop speed in loadSprites doubles.
				density=density*2;
				sizeScale=sizeScale*2;
				speedScale=(float)(speedScale*0.6);
			}
	}
	
	/**
	 * Only passes on to the base class; the player and the sprite bitmaps are freed in each
	 * engine's onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creates the wallpaper engine
	 */
	@Override
	public Engine onCreateEngine() {
		// Each call builds a new RainEngine with its own sprites and background. The system may
		// keep several at once, for example a preview and the home screen one, and all of them
		// share this service's fields.
		return new RainEngine();
	}
	
	/**
	 * One running wallpaper instance. It listens to the shared preferences so that any setting
	 * change rebuilds its scene, and it drives its own frame loop through the service's handler
	 * with frameCallback.
	 */
	class RainEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		// preferences
		public String backgroundOption, rainDensity, rainSpeed;
		/**
		 * Engine copies of the settings: backgroundOption is the string that selects the GIF
		 * resource, rainDensity picks the sprite set in loadSprites, and rainSpeed picks
		 * speedFactor.
		 */
		public boolean settingsShortcut,rainEnabled,raindropsEnabled,soundOn;
		
		// drawing
		private final Paint paint = new Paint();
		private final Paint ditherPaint = new Paint();
		
		// background
		private Movie movie;
		/**
		 * Length of the GIF in milliseconds. It is never 0 once loaded, because updateTime uses it
		 * as the divisor of a modulo.
		 */
		private int movieDuration;
		/**
		 * Playback position in milliseconds; -1 tells updateTime to restart the clock on its next
		 * call.
		 */
		int movieTime;
		public InputStream rawStream;
		/**
		 * Horizontal and vertical stretch from GIF pixels to surface pixels. The two are worked
		 * out separately, so the GIF fills the surface without keeping its aspect ratio.
		 */
		float scaleX, scaleY;
		SurfaceHolder surfaceHolder;
		/**
		 * Sprites are drawn in list order, so later entries cover earlier ones. The list is
		 * replaced, not cleared, whenever loadSprites runs from the constructor or from a
		 * preference change.
		 */
		public ArrayList<RainDrop> sprites = new ArrayList<RainDrop>();
		/**
		 * True while sprite start X positions are doubled for a landscape surface; it stops
		 * repeated landscape surface changes from doubling them again.
		 */
		boolean scaled = false;
		Canvas canvas;
		public float touchX, touchY;
		long startTime;
		Matrix matrix = new Matrix();
		/**
		 * Added to every drop speed in loadSprites: 0 for slow, 2 for normal and 4 for fast. A
		 * rainSpeed value other than these three leaves the previous value, which starts at 0.
		 */
		public float speedFactor;
		public String soundOption;
		
		/**
		 * Setup runs in two rounds. The direct call to onSharedPreferenceChanged already loads the
		 * background, sound and sprites. The steps below then read the same settings again,
		 * rebuild the player and replace the sprite list, and finally draw the first frame, which
		 * starts the frame loop.
		 */
		RainEngine() {
			
			// Filtering smooths sprite bitmaps when drawScene scales or rotates them, and
			// anti-aliasing smooths their edges.
			paint.setTextSize(72);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(false);

			ditherPaint.setAntiAlias(true);
			ditherPaint.setFilterBitmap(true);
			ditherPaint.setDither(true);
			
			// Settings
			preferences = getSharedPreferences(preferencesFile,MODE_PRIVATE);
			// Registration comes before the manual call, so any later change to the file also
			// reaches this engine; onDestroy unregisters it.
			preferences.registerOnSharedPreferenceChangeListener(this);
			// A null key is passed because the method ignores the key and reloads every setting.
			onSharedPreferenceChanged(preferences, null);
			
			// These are the same keys and defaults as in onSharedPreferenceChanged and
			// onSurfaceChanged, so a new setting has to be read in all three places.
			backgroundOption=preferences.getString("optionBackground", getString(R.string.firstPicture));
			rainDensity=preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			rainSpeed=preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled=preferences.getBoolean("Rain", true);
			raindropsEnabled=preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
			screenHeight=getResources().getDisplayMetrics().heightPixels;
			screenWidth=getResources().getDisplayMetrics().widthPixels;
			


			// Background
			rawStream = getResources().openRawResource(getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundOption.substring(2)),"raw", getPackageName()));
			// The resource name is raw/s followed by the number after the first two characters of
			// backgroundOption; a value such as ab07 gives raw/s7, since parseInt drops leading
			// zeros. A remainder that is not an integer makes parseInt throw
			// NumberFormatException, and a name with no matching resource makes getIdentifier
			// return 0, for which openRawResource throws.
			if (rawStream != null) {
				movie = Movie.decodeStream(rawStream);
				movieDuration = movie.duration();
				// A duration of 0 is raised to 1 so that the modulo in updateTime never divides by
				// zero; every frame then draws time 0.
				if (movieDuration == 0) // single-frame animations?
				movieDuration = 1;
				// decodeStream has read the stream by now, so it is closed here, and a failure to
				// close is ignored.
				try{rawStream.close();}catch(IOException e){}
				rawStream = null;
			}

			// Reset so the GIF restarts from its first frame when the next frame is drawn.
			movieTime = -1;
			
			// sound
			soundOn=preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			// With sound on, any existing player is reset and released before the new one replaces
			// it, so only one player exists at a time. The new player gets its volume and looping
			// but is not started here.
			if(soundOn){
				volume=preferences.getFloat("volume", 1f);
				soundOption=preferences.getString("optionSound", getString(R.string.firstSound));
				soundResId=UIApplication.soundIds.get(soundOption);
				if	(mediaPlayer!=null){
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				// It starts later, in onVisibilityChanged or on a tap, because drawFrame creates
				// and starts a player only when none exists.
				mediaPlayer=MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			}else{
				if	(mediaPlayer!=null)
					if (mediaPlayer.isPlaying())
						try{mediaPlayer.pause();}catch(Exception e){e.printStackTrace();}
			}

			// speed
			if (rainSpeed.equals("normal")){
				speedFactor = 2;	// normal
			}else if (rainSpeed.equals("slow")){
				speedFactor = 0;
			}else if (rainSpeed.equals("fast")){
				speedFactor = 4;
			}

			// A fresh list drops the sprites built by the manual onSharedPreferenceChanged call
			// above, so only the ones loadSprites adds now are drawn.
			sprites=new ArrayList<RainDrop>();
			
			loadSprites();
			// The first drawFrame call also posts frameCallback, so from here on the loop runs
			// every 20 ms until a callback removes it.
			drawFrame();
		}

		// set up animated drops
		void loadSprites(){
			// Builds sprites from settingsShortcut, raindropsEnabled and rainDensity by appending
			// to the list, so both callers replace sprites with an empty list first. With the
			// shortcut on, the settings icon comes first, below every drop. Low density adds 7
			// drops, normal 27 and high 54; any other density value, or raindrops turned off, adds
			// none.
			RainDrop drop;

			// settings icon
			if(settingsShortcut){		
				// The tap zone in onTouchEvent that opens the settings is a fixed 155 by 155 pixel
				// square at the top left, not tied to this bitmap's size.
				drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.settings_icon));
				drop.setRandomPosition(false);
				// movement
				drop.setMovement(false, 0, 0, 5, 55, true);
				//alpha loop
				drop.setFading(false, 5000, 180, 1);
				//scale loop
				drop.setScaling(false, 5000, 1f,0);
				//rotation loop
				drop.setRotating(false, 2000, 0, false);
				sprites.add(drop);
			}
			// density
			if(raindropsEnabled){
				if (rainDensity.equals("low")){
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(false);
					// The third argument is k x density + speedFactor, rounded to the nearest int
					// by +0.5 and the cast. Example: k 0.25, density 2, speedFactor 2 gives 0.5 +
					// 2 + 0.5 = 3. Position arguments are density-scaled and rounded the same way:
					// 50 x 2 + 0.5 = 100.5, giving 100. This first drop uses direction 45; the others
					// use 90.
					drop.setMovement(false, 45, (int) ((0)*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (100*density+0.5f), true);
					// alpha
					drop.setFading(false, 5000, 180, 1);
					// scale
					drop.setScaling(false, 5000, 1f,0);
					//rotation loop
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					// Each decodeResource call produces its own Bitmap even for the same resource,
					// so each sprite's bitmap is recycled separately in onDestroy.
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					// With slow speed, speedFactor is 0. Then k 0.25 at density 1 gives (int)(0.25
					// + 0.5) = 0, while at density 2 it gives (int)(0.5 + 0.5) = 1, so on slow the
					// smallest multipliers can round to a speed of 0.
					drop.setMovement(true, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (50*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90,(int) (0.25*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (250*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.45*density+(speedFactor)+0.5), (int) (300*density+0.5f), (int) (470*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.35*density+(speedFactor)+0.5), (int) (200*density+0.5f), (int) (320*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);			

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					// the following drops are configured but not shown at low density
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (180*density+0.5f), (int) (260*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
								
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90,(int) (0.25*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (390*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (90*density+0.5f), (int) (30*density+0.5f), true);
					drop.setFading(true, 1700, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e8));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (310*density+0.5f), (int) (320*density+0.5f), false);
					drop.setFading(true, 1300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e9));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (80*density+0.5f), true);
					drop.setFading(true, 2400, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (100*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e10));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (240*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 2100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e11));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (140*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1800, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e12));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 1200, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e13));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (270*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 800, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (280*density+0.5f), false);
					drop.setFading(true, 900, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
				}else if (rainDensity.equals("normal")){
					// Normal density adds 27 drops: the seven of the low set, the eleven that the
					// low branch builds without adding, and nine more. All keep the same settings
					// except the first drop's start point.
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(false);
					// 0 x density + 0.5 truncates to 0 for any density, so both position arguments
					// of this drop are 0.
					drop.setMovement(false, 45, (int) ((0)*density+(speedFactor)+0.5), (int) (0*density+0.5f), (int) (0*density+0.5f), true);
					// alpha
					drop.setFading(false, 5000, 180, 1);
					// scale
					drop.setScaling(false, 5000, 1f,0);
					//rotation loop
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (50*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90,(int) (0.25*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (250*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.45*density+(speedFactor)+0.5), (int) (300*density+0.5f), (int) (470*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.35*density+(speedFactor)+0.5), (int) (200*density+0.5f), (int) (320*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);			

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (180*density+0.5f), (int) (260*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
								
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90,(int) (0.25*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (390*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (90*density+0.5f), (int) (30*density+0.5f), true);
					drop.setFading(true, 1700, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e8));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (310*density+0.5f), (int) (320*density+0.5f), false);
					drop.setFading(true, 1300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e9));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (80*density+0.5f), true);
					drop.setFading(true, 2400, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (100*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e10));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (240*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 2100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e11));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (140*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1800, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e12));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 1200, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e13));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (270*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 800, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (280*density+0.5f), false);
					drop.setFading(true, 900, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e15));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (310*density+0.5f), false);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e16));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (40*density+0.5f), false);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e17));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (460*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e17));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (30*density+0.5f), (int) (270*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e19));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.35*density+(speedFactor)+0.5), (int) (270*density+0.5f), (int) (300*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e19));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (430*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e20));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (320*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e20));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.15*density+(speedFactor)+0.5), (int) (170*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.10*density+(speedFactor)+0.5), (int) (220*density+0.5f), (int) (50*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					sprites.add(drop);
				}else if (rainDensity.equals("high")){
					// High density fills an array first, so the drops can be built in one order
					// and added to sprites in another, given by drawOrder below.
					RainDrop[] drops = new RainDrop[54];

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(false);
					drop.setMovement(false, 45, (int) ((0)*density+(speedFactor)+0.5), (int) (115*density+0.5f), (int) (100*density+0.5f), true);
					drop.setFading(false, 5000, 180, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[0] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e12));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.14*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 1200, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[1] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e12));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.06*density+(speedFactor)+0.5), (int) (30*density+0.5f), (int) (250*density+0.5f), false);
					drop.setFading(true, 1200, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[2] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.27*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (390*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[3] = drop;

					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.06*density+(speedFactor)+0.5), (int) (220*density+0.5f), (int) (80*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[4] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e17));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0*density+(speedFactor)+0.5), (int) (230*density+0.5f), (int) (270*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[5] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e17));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.09*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (460*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[6] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (280*density+0.5f), (int) (50*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[7] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.27*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (200*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[8] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e13));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.12*density+(speedFactor)+0.5), (int) (80*density+0.5f), (int) (130*density+0.5f), false);
					drop.setFading(true, 800, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[9] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (90*density+0.5f), (int) (230*density+0.5f), true);
					drop.setFading(true, 1700, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[10] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(false);
					drop.setMovement(false, 45, (int) ((0)*density+(speedFactor)+0.5), (int) (100*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(false, 5000, 180, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[11] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.13*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[12] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.30*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (120*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[13] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.25*density+(speedFactor)+0.5), (int) (120*density+0.5f), (int) (270*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[14] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e12));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.30*density+(speedFactor)+0.5), (int) (320*density+0.5f), (int) (70*density+0.5f), false);
					drop.setFading(true, 1200, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[15] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.22*density+(speedFactor)+0.5), (int) (20*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[16] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e16));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.19*density+(speedFactor)+0.5), (int) (220*density+0.5f), (int) (40*density+0.5f), false);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[17] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.16*density+(speedFactor)+0.5), (int) (173*density+0.5f), (int) (240*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[18] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0*density+(speedFactor)+0.5), (int) (370*density+0.5f), (int) (390*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[19] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e9));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0*density+(speedFactor)+0.5), (int) (70*density+0.5f), (int) (80*density+0.5f), true);
					drop.setFading(true, 2400, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[20] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.27*density+(speedFactor)+0.5), (int) (281*density+0.5f), (int) (300*density+0.5f), false);
					drop.setFading(true, 900, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[21] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e11));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.09*density+(speedFactor)+0.5), (int) (140*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1800, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[22] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e10));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.18*density+(speedFactor)+0.5), (int) (140*density+0.5f), (int) (235*density+0.5f), false);
					drop.setFading(true, 2100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[23] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.16*density+(speedFactor)+0.5), (int) (150*density+0.5f), (int) (250*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[24] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.45*density+(speedFactor)+0.5), (int) (160*density+0.5f), (int) (470*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[25] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e20));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0*density+(speedFactor)+0.5), (int) (170*density+0.5f), (int) (440*density+0.5f), false);
					drop.setFading(true, 2300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[26] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.30*density+(speedFactor)+0.5), (int) (180*density+0.5f), (int) (80*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[27] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.18*density+(speedFactor)+0.5), (int) (180*density+0.5f), (int) (260*density+0.5f), true);
					drop.setFading(true, 1100, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[28] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e19));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.21*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (430*density+0.5f), false);
					drop.setFading(true, 2000, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[29] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.50*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (30*density+0.5f), true);
					drop.setFading(true, 1700, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[30] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e9));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.13*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (180*density+0.5f), true);
					drop.setFading(true, 2400, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[31] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e15));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.13*density+(speedFactor)+0.5), (int) (190*density+0.5f), (int) (310*density+0.5f), false);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[32] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.35*density+(speedFactor)+0.5), (int) (200*density+0.5f), (int) (320*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[33] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0*density+(speedFactor)+0.5), (int) (200*density+0.5f), (int) (120*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[34] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e8));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.16*density+(speedFactor)+0.5), (int) (210*density+0.5f), (int) (334*density+0.5f), false);
					drop.setFading(true, 1300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[35] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e9));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.06*density+(speedFactor)+0.5), (int) (220*density+0.5f), (int) (80*density+0.5f), true);
					drop.setFading(true, 2400, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[36] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e11));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.1*density+(speedFactor)+0.5), (int) (220*density+0.5f), (int) (240*density+0.5f), true);
					drop.setFading(true, 1800, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[37] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e10));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.11*density+(speedFactor)+0.5), (int) (240*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 2100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[38] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e11));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.2*density+(speedFactor)+0.5), (int) (240*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1800, 205, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[39] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e10));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.13*density+(speedFactor)+0.5), (int) (240*density+0.5f), (int) (320*density+0.5f), false);
					drop.setFading(true, 2100, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[40] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.17*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (50*density+0.5f), true);
					drop.setFading(true, 1000, 255, 1);
					drop.setScaling(false, 2000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[41] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.14*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (180*density+0.5f), false);
					drop.setFading(true, 2500, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[42] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.08*density+(speedFactor)+0.5), (int) (250*density+0.5f), (int) (280*density+0.5f), false);
					drop.setFading(true, 900, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[43] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e14));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.12*density+(speedFactor)+0.5), (int) (50*density+0.5f), (int) (280*density+0.5f), false);
					drop.setFading(true, 900, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[44] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e13));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.07*density+(speedFactor)+0.5), (int) (270*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 800, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[45] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e19));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.35*density+(speedFactor)+0.5), (int) (270*density+0.5f), (int) (300*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[46] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e13));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.29*density+(speedFactor)+0.5), (int) (170*density+0.5f), (int) (170*density+0.5f), false);
					drop.setFading(true, 800, 255, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[47] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (290*density+0.5f), (int) (30*density+0.5f), true);
					drop.setFading(true, 1700, 255, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[48] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.45*density+(speedFactor)+0.5), (int) (300*density+0.5f), (int) (470*density+0.5f), true);
					drop.setFading(true, 3000, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[49] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e8));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.29*density+(speedFactor)+0.5), (int) (310*density+0.5f), (int) (320*density+0.5f), false);
					drop.setFading(true, 1300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[50] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e8));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.01*density+(speedFactor)+0.5), (int) (110*density+0.5f), (int) (320*density+0.5f), false);
					drop.setFading(true, 1300, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[51] = drop;
					
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e21));
					drop.setRandomPosition(true);
					drop.setMovement(false, 90, (int) (0.27*density+(speedFactor)+0.5), (int) (300*density+0.5f), (int) (100*density+0.5f), false);
					drop.setFading(true, 1800, 200, 1);
					drop.setScaling(false, 5000, 0.9f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[52] = drop;
										
					drop = new RainDrop(BitmapFactory.decodeResource(getResources(),R.drawable.e20));
					drop.setRandomPosition(true);
					drop.setMovement(true, 90, (int) (0.20*density+(speedFactor)+0.5), (int) (320*density+0.5f), (int) (40*density+0.5f), true);
					drop.setFading(true, 1500, 200, 1);
					drop.setScaling(false, 5000, 1f,0);
					drop.setRotating(false, 2000, 0, false);
					drops[53] = drop;

					// drawing order of the drops
					int[] drawOrder = {0, 7, 13, 25, 14, 33, 16, 28, 3, 30, 51, 36, 4, 40, 22, 2, 45, 43, 32, 17, 6, 5,
							46, 29, 53, 26, 24, 11, 41, 42, 49, 12, 34, 18, 27, 19, 48, 50, 20, 52, 38, 39, 1, 47, 44, 10,
							35, 31, 8, 23, 37, 15, 9, 21};
					// drawOrder holds each index from 0 to 53 exactly once, so every drop is added
					// once; drops[0] is drawn first, under all others, and drops[21] last, on top.
					for (int index : drawOrder) {
						sprites.add(drops[index]);
					}
				}
			}
		}		
		
		/**
		 * Only the release of a touch is handled. It resumes a paused sound when sound is on and
		 * opens the settings when the shortcut is on and the tap lies in the top left corner. The
		 * shortcut setting is read again on each tap.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_UP:{
				// start the sound on touch if it is not playing
				if	(soundOn)
					if	(GifDropsSoundWallpaperActivity.this.mediaPlayer!=null)
						if (!GifDropsSoundWallpaperActivity.this.mediaPlayer.isPlaying())
							GifDropsSoundWallpaperActivity.this.mediaPlayer.start();
				// settings
				settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				// Surface coordinates in pixels. The 155 limit below is not scaled by density, so
				// the corner zone is physically smaller on denser screens.
				touchX = event.getX();  	// both are touch coords
				touchY = event.getY();
				// tap in the top left corner opens the settings
				if(touchX<=155&&touchY<=155&&settingsShortcut==true){
					Intent settings=new Intent (GifDropsSoundWallpaperActivity.this, WallpaperSettings.class);
					// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK,
					// since there is no calling task to join.
					settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settings);
					}
				}
			}
		}

		/**
		 * Called when the engine is created; enables touch events and
		 * registers this engine
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Touch events must be enabled here or onTouchEvent never runs. Adding the engine to
			// UIApplication.engines lets onVisibilityChanged check whether another engine is still
			// visible.
			super.onCreate(surfaceHolder);
			
			// touch
			setTouchEventsEnabled(true);
			
			// register engine
			UIApplication.engines.add(this);
		}

		/**
		 * Called when the engine is being destroyed (wallpaper has been changed
		 * or deleted) Free up bitmaps
		 */
		@Override
		public void onDestroy() {
			// Stops this engine's frame loop, stops listening to settings, recycles the bitmaps of
			// the sprites in its list and releases the shared player, then removes itself from the
			// engine list. Other engines lose the player too; their next drawFrame creates a new
			// one if their sound is on.
			super.onDestroy();
			// recycle bitmaps
			GifDropsSoundWallpaperActivity.this.handler.removeCallbacks(frameCallback);
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			// Each bitmap is recycled and its reference nulled, so drawScene must not run for this
			// engine afterwards; frameCallback was removed just above so that no queued frame
			// does.
			for (int i = 0; i < sprites.size(); i++) {
				if (sprites.get(i).bitmap != null) {
					sprites.get(i).bitmap.recycle();
					sprites.get(i).bitmap = null;
				}
			}
			//mediaPlayer
			if	(mediaPlayer!=null){
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			
			if(UIApplication.engines!=null)
				UIApplication.engines.remove(this);
		}

		/**
		 * Called when the visibility of the wallpaper changed. If it became
		 * visible, then the animation should start. Otherwise pause
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {

			// wallpaper is running
			GifDropsSoundWallpaperActivity.this.visible = visible;
			
			// Becoming visible starts the frame loop through drawFrame, which also creates and
			// starts a player if none exists, and then resumes an existing paused player if sound
			// is on.
			if (visible) {
				drawFrame();
				if	(GifDropsSoundWallpaperActivity.this.mediaPlayer!=null){
					if (!GifDropsSoundWallpaperActivity.this.mediaPlayer.isPlaying()&&soundOn)
						GifDropsSoundWallpaperActivity.this.mediaPlayer.start();
				}
			} else {
				// Hiding removes the pending frame so the loop stops, and pauses the shared sound.
				GifDropsSoundWallpaperActivity.this.handler.removeCallbacks(frameCallback);
				if	(GifDropsSoundWallpaperActivity.this.mediaPlayer!=null)
					if (GifDropsSoundWallpaperActivity.this.mediaPlayer.isPlaying())
						GifDropsSoundWallpaperActivity.this.mediaPlayer.pause();
				// With more than one engine registered, the sound is started again if any of them
				// reports isVisible and sound is on, so hiding one engine, such as a preview, does
				// not silence another that is still on screen.
				if	(UIApplication.engines!=null)
					if(UIApplication.engines.size()>1)
						for(int i=0;i<UIApplication.engines.size();i++){
							if(UIApplication.engines.get(i).isVisible())
								if	(GifDropsSoundWallpaperActivity.this.mediaPlayer!=null)
									if (!GifDropsSoundWallpaperActivity.this.mediaPlayer.isPlaying()&&soundOn)
										GifDropsSoundWallpaperActivity.this.mediaPlayer.start();
						}
			}
		}

		/**
		 * Called when the surface changed; reloads settings and adjusts the
		 * start positions and the background scale
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Re-reads the settings, adjusts sprite start X to the orientation and recomputes the
			// GIF scale for the new size. The sprite list is not rebuilt here, so a speedFactor
			// changed here takes effect only at the next loadSprites run.
			super.onSurfaceChanged(holder, format, width, height);
			
			backgroundOption=preferences.getString("optionBackground", getString(R.string.firstPicture));
			rainDensity=preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			rainSpeed=preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled=preferences.getBoolean("Rain", true);
			raindropsEnabled=preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
			screenHeight=getResources().getDisplayMetrics().heightPixels;
			screenWidth=getResources().getDisplayMetrics().widthPixels;

			if (rainSpeed.equals("normal")){
				speedFactor = 2;	// normal
			}else if (rainSpeed.equals("slow")){
				speedFactor = 0;
			}else if (rainSpeed.equals("fast")){
				speedFactor = 4;
			}
			
			// Start X positions are doubled on turning to landscape and halved on turning back, and
			// each drop restarts at its start X; 120 becomes 240 in landscape. scaled tells that
			// they are doubled.
			if (width>height) {
				
				rainDensity=preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				rainSpeed=preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rainEnabled=preferences.getBoolean("Rain", true);
				raindropsEnabled=preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				
				// scale start positions
				if (!scaled){
					// Example: startX 75 becomes 150, and posX is set to it as well, so the drop
					// jumps there at once; posY is left as it was.
					for (int i=0;i<sprites.size();i++) {
						sprites.get(i).startX=(sprites.get(i).startX*2);
						sprites.get(i).posX=sprites.get(i).startX;
						}
					scaled = true;
					}
				} else {
					rainDensity=preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
					rainSpeed=preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
					settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
					rainEnabled=preferences.getBoolean("Rain", true);
					raindropsEnabled=preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
					// scale start positions
					if (scaled) {
						// Runs only when scaled is set, so a portrait surface that was never
						// doubled is left as it is; 150 returns to 75.
						for (int i=0;i<sprites.size();i++) {
						sprites.get(i).startX=(sprites.get(i).startX/2);
						sprites.get(i).posX=sprites.get(i).startX;
						}
					scaled = false;
				}
			}
			// The background follows every change of the surface's size.
			surfaceHeight=height;
			// Example: a 1080 x 1920 surface with a 540 x 960 GIF gives scaleX and scaleY of 2;
			// with a 480 x 800 GIF they are 2.25 and 2.4, so that GIF is stretched more
			// vertically.
			surfaceWidth=width;
			getSurfaceHolder();
			canvas = null;

			// get movie dimensions
			scaleX = surfaceWidth / (1f * movie.width());
			scaleY = surfaceHeight / (1f * movie.height());
		}

		/**
		 * Called when the surface is created
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		/**
		 * Called right before the surface is destroyed Immediately stop
		 * animation to save on resources
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the shared visible flag lets the next onOffsetsChanged restart drawing; the
			// pending frame is removed so that nothing locks the destroyed surface.
			visible = false;
			GifDropsSoundWallpaperActivity.this.handler.removeCallbacks(frameCallback);
		}

		/**
		 * Called when the home screen offsets change; restarts drawing if it
		 * was stopped
		 */
		@Override
		public void onOffsetsChanged(float xOffset,
		float yOffset, float xOffsetStep,
		float yOffsetStep, int xScrolledPixels, int yScrolledPixels) {
			// Offset changes, such as a home screen swipe, restart the loop only when the flag is
			// false, for example after onSurfaceDestroyed; when it is already true the running
			// loop simply goes on.
			if (!visible) {
				visible = true;
				drawFrame();
			}
		}

		/**
		 * Update the current frame of the animation
		 */
		void updateTime() {
			// The first call after a reset anchors the clock and shows time 0; later calls take
			// the elapsed uptime modulo the duration.
			if (movieTime == -1) {
				movieTime = 0;
				startTime = SystemClock.uptimeMillis();
			} else {
				// Example: a duration of 2000 ms and 4500 ms since startTime give movieTime 500,
				// so the GIF loops. uptimeMillis does not count deep sleep, so that time does not
				// advance the GIF.
				movieTime = (int) ((SystemClock.uptimeMillis() - startTime) % movieDuration);
			}
		}

		/**
		 * Update the Canvas and then request an update (via handler)
		 * Schedules the next frame after 20 ms
		 */
		void drawFrame() {
			// Draws one frame, advances the sprites and schedules the next call, which makes this
			// method the body of the animation loop. It is called from the constructor,
			// onVisibilityChanged, onOffsetsChanged and frameCallback.
			updateTime();
			surfaceHolder = getSurfaceHolder();
			// sound
			if	(soundOn)
				if	(GifDropsSoundWallpaperActivity.this.mediaPlayer==null){
					// Rebuilds and starts the player when sound is on but no player exists, as
					// after another engine's onDestroy released it; the volume and sound name are
					// read fresh from the settings.
					volume=preferences.getFloat("volume", 1f);
					soundOption=preferences.getString("optionSound", getString(R.string.firstSound));
					soundResId=UIApplication.soundIds.get(soundOption);
					GifDropsSoundWallpaperActivity.this.mediaPlayer=MediaPlayer.create(getApplicationContext(), soundResId);
					GifDropsSoundWallpaperActivity.this.mediaPlayer.setVolume(volume, volume);
					GifDropsSoundWallpaperActivity.this.mediaPlayer.setLooping(true);
					GifDropsSoundWallpaperActivity.this.mediaPlayer.start();
				}
			
			canvas = null;

			try {
				// lockCanvas returns null while the surface is not ready. Then nothing is drawn,
				// but the sprites still advance and the next frame is still posted.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					// color all pixels of canvas
					drawScene(canvas);
					drawOverlay(canvas);
				}
			} catch (Exception e) {
				// Any drawing exception is printed and the loop carries on with the next frame.
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						// The canvas is posted only if it was locked; an IllegalArgumentException
						// from posting is ignored.
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {

					}
				}
			}
			// Removing first keeps at most one frameCallback queued for this engine, even when
			// drawFrame is called from a visibility or offset callback while a frame is already
			// pending.
			GifDropsSoundWallpaperActivity.this.handler.removeCallbacks(frameCallback);
			// Sprites move after the frame is posted, so each frame shows the positions computed
			// at the end of the previous one.
			updateSprites(canvas);
			// 20 ms between frames caps the loop near 50 frames per second. The jump timers of
			// jumping drops are decreased by the same 20 each frame.
			GifDropsSoundWallpaperActivity.this.handler.postDelayed(frameCallback, 20);
			}

		/**
		 * Hook for drawing on top of the scene; currently empty
		 */
		void drawOverlay(Canvas canvas) {
		}

		/**
		 * Draws the next frame when run by the handler
		 */
		private final Runnable frameCallback = new Runnable() {
			// Runs on the handler's thread and starts the next round of drawFrame.
			@Override
			public void run() {
				drawFrame();
			}
		};

		/*
		 * Display the background and all the sprites
		 */
		void drawScene(Canvas canvas) {
			// The save and restore fence off the GIF scaling, so the sprites that follow are drawn
			// in plain surface pixels.
			canvas.save();			

			// A solid fill is drawn under the GIF, so any transparent parts of the GIF show this
			// colour.
			canvas.drawColor(Color.parseColor("#F772A7")); // clear screen
			// If scaleX or scaleY is still 0, as when the surface size was unknown at load time,
			// the GIF is drawn with zero size and only the fill shows.
			canvas.scale(scaleX, scaleY);
			movie.setTime(movieTime);
			movie.draw(canvas, 0, 0);
			canvas.restore();

			// draw all the sprites
			if(sprites!=null){
				for (int i = 0; i < sprites.size(); i++) {
					// Scale and rotation are applied about the centre of the unscaled bitmap, then
					// the result is moved so that this bitmap's top left lies at posX, posY.
					// Example: a 40 x 40 bitmap at scale 0.5 is drawn as a 20 x 20 square starting
					// at posX + 10, posY + 10.
					Matrix matrix = new Matrix();
					matrix.postScale(sprites.get(i).scale,sprites.get(i).scale,sprites.get(i).bitmap.getWidth() / 2,sprites.get(i).bitmap.getHeight() / 2);
					matrix.postRotate(sprites.get(i).rotation,sprites.get(i).bitmap.getWidth() / 2,sprites.get(i).bitmap.getHeight() / 2);
					matrix.postTranslate(sprites.get(i).posX,sprites.get(i).posY);
					// One Paint is shared by all sprites, so alpha is set for each sprite before
					// drawing; 0 is invisible and 255 opaque.
					paint.setAlpha(sprites.get(i).alpha);
					canvas.drawBitmap(sprites.get(i).bitmap, matrix, paint);
				}
			}else{
				Toast.makeText(GifDropsSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
			}

		}

		/*
		* Move and scale the sprites
		*/
		public void updateSprites(Canvas canvas) {
			// Advances every sprite by one step. A sprite that is not jumping can move, rotate,
			// scale and fade in the same frame, each governed by its own flag; a jumping sprite
			// only moves to a new spot on a timer.
			RainDrop drop = null;
			
			// Before onSurfaceChanged sets a size, the display size is used, so the bounds below
			// work with real sizes from the first frame.
			if (surfaceWidth==0)
				surfaceWidth=getResources().getDisplayMetrics().widthPixels;
			if (surfaceHeight==0)
				surfaceHeight=getResources().getDisplayMetrics().heightPixels;

			// cycle through all sprite elements & update one-by-one
			for (int i = 0; i < sprites.size(); i++) {
				drop = sprites.get(i);
				if (!drop.jumping) {
					if (drop.moving) {
						// update x & y positions
						float xDistance = drop.speed* (float) Math.cos(drop.direction * (Math.PI / 180));
						float yDistance = drop.speed* (float) Math.sin(drop.direction * (Math.PI / 180));
						
						// Direction is in degrees with y growing downward, so 90 with speed 3 adds
						// about 0 to x and 3 to y, straight down, while 45 with speed 2 adds about
						// 1.41 to each. A drop counts as off screen once it is a full bitmap width
						// or height past an edge: with a 1080 pixel wide surface and a 40 pixel
						// wide bitmap, that is posX 1120 or more, or below -40.
						sprites.get(i).posX = sprites.get(i).posX+xDistance;
						sprites.get(i).posY = sprites.get(i).posY+yDistance;
						
						// determine if "off screen"
						if (sprites.get(i).posX>=surfaceWidth+drop.bitmap.getWidth()||sprites.get(i).posY>=surfaceHeight+drop.bitmap.getHeight()
						|| sprites.get(i).posX<0-drop.bitmap.getWidth()|| sprites.get(i).posY<0-drop.bitmap.getHeight()){
							// Only drops marked on screen wrap. With randomPosition they jump to
							// a random spot, otherwise back to their start, and onScreen records
							// whether that start lies within the widened bounds.
							if (sprites.get(i).onScreen) {
								if (sprites.get(i).randomPosition) {
									// move sprite to a random position
									sprites.get(i).posX = random.nextInt((int) (surfaceWidth - (drop.scale*drop.bitmap.getWidth()))); 
									// nextInt returns 0 up to the bound minus 1, so the scaled
									// drop fits inside the surface: a surface width of 1080 and a
									// bitmap width of 40 at scale 1 give posX 0 to 1039. The bound
									// must be positive, so the scaled bitmap has to be smaller
									// than the surface.
									sprites.get(i).posY = random.nextInt((int) (surfaceHeight - (drop.scale*drop.bitmap.getHeight())));
									sprites.get(i).onScreen = true;
								} else {
									// A drop without random placement restarts at its start point,
									// which onSurfaceChanged may have doubled for landscape.
									sprites.get(i).posX = sprites.get(i).startX;
									sprites.get(i).posY = sprites.get(i).startY;
									if (sprites.get(i).posX>=surfaceWidth+drop.bitmap.getWidth()||sprites.get(i).posY>=surfaceHeight+drop.bitmap.getHeight()
									|| sprites.get(i).posX<0-drop.bitmap.getWidth()|| sprites.get(i).posY<0-drop.bitmap.getHeight()){
										sprites.get(i).onScreen = false;
									} else {
										sprites.get(i).onScreen = true;
									}
								}
							}

							// set for next update cycle
							sprites.get(i).rotation = sprites.get(i).startRotation;
							sprites.get(i).scale = sprites.get(i).startScale;
							// Rotation, scale and alpha return to their start values each time a
							// drop leaves the bounds, so a drop that faded or shrank on its way
							// reappears at maxAlpha and its start scale.
							sprites.get(i).alpha = sprites.get(i).maxAlpha;
							
							// determine if should be viewable
							sprites.get(i).onScreen = sprites.get(i).startOnScreen;
						} else {
							// While inside the bounds, onScreen is true, which lets the next exit
							// reposition the drop; a drop whose onScreen is false when it leaves
							// is not repositioned and keeps moving away.
							sprites.get(i).onScreen = true;
						}
					}

					// Rotation grows or shrinks by rotationStep every frame with no limit, in the
					// degrees that Matrix.postRotate takes in drawScene.
					if (sprites.get(i).rotating) {
						if (sprites.get(i).clockwise) {
							sprites.get(i).rotation = sprites.get(i).rotation+ sprites.get(i).rotationStep;
						} else {
							sprites.get(i).rotation = sprites.get(i).rotation- sprites.get(i).rotationStep;
						}
					}

					// Scale runs between 0 and 1 in steps of scaleStep. scaleMode 1 snaps back to
					// 1 whenever it reaches 0 and shrinks again, scaleMode 2 snaps to 0 whenever
					// it reaches 1 and grows again, and any other mode bounces. Example for a
					// bouncing drop with step 0.25 starting at 1: 0.75, 0.5, 0.25, 0, then 0.25
					// and upward again.
					if (sprites.get(i).scaling) {
						if (sprites.get(i).scale<=0.0f) {
							// At scale 0 or less a drop with random placement is relocated; the
							// bound uses the current scale, which is 0 or less here, so the whole
							// surface width and height are allowed.
							if (sprites.get(i).randomPosition) {
								// move sprite to a random position
								sprites.get(i).posX = random.nextInt((int) (surfaceWidth - (drop.scale*drop.bitmap.getWidth())));
								sprites.get(i).posY = random.nextInt((int) (surfaceHeight - (drop.scale*drop.bitmap.getHeight())));
							}
							sprites.get(i).growing = true;
							if (sprites.get(i).scaleMode == 1) {
								// only do once
								sprites.get(i).growing = false;
								sprites.get(i).scale = 1.0f;
							}
						} else if (sprites.get(i).scale>=1.0f) {
							sprites.get(i).growing = false;
							if (sprites.get(i).scaleMode == 2) {
								// loop scaling again
								sprites.get(i).growing = true;
								sprites.get(i).scale = 0.0f;
							}
						}
						// The step is applied in the same frame as any turn above, so after a snap
						// to 1 in mode 1 the drawn scale is already 1 minus scaleStep.
						if (sprites.get(i).growing) {
							sprites.get(i).scale = sprites.get(i).scale+ sprites.get(i).scaleStep;
						} else {
							sprites.get(i).scale = sprites.get(i).scale- sprites.get(i).scaleStep;
						}
					}

					// fadeMode works like scaleMode: 1 snaps alpha to maxAlpha at the low end and
					// fades down again, 2 snaps it to 0 at the top and fades in again, and any
					// other value bounces between the two ends.
					if (sprites.get(i).fading) {
						// Same pattern for alpha, with maxAlpha as the upper limit. Turning one
						// step early keeps alpha within 0..maxAlpha if it starts there. Example:
						// step 5 and maxAlpha 200 turn at 5 or less and at 195 or more.
						if (sprites.get(i).alpha<=sprites.get(i).alphaStep) {
							// Relocation happens at the faint end, while alpha is at most
							// alphaStep, so the drop reappears elsewhere as it starts to fade in.
							if (sprites.get(i).randomPosition) {
								// move sprite to a random position
								sprites.get(i).posX = random.nextInt((int) (surfaceWidth - (drop.scale*drop.bitmap.getWidth())));
								sprites.get(i).posY = random.nextInt((int) (surfaceHeight - (drop.scale*drop.bitmap.getHeight())));
							}
							sprites.get(i).fadingIn = true;
							if (sprites.get(i).fadeMode == 1) {
								// only do once
								sprites.get(i).fadingIn = false;
								sprites.get(i).alpha = sprites.get(i).maxAlpha;
							}
						} else if (sprites.get(i).alpha>= (sprites.get(i).maxAlpha- sprites.get(i).alphaStep)) {
							sprites.get(i).fadingIn = false;
							if (sprites.get(i).fadeMode == 2) {
								// loop fading again
								sprites.get(i).fadingIn = true;
								sprites.get(i).alpha = 0;
							}
						}
						// Example for a bouncing drop with step 5 and maxAlpha 200 starting at
						// 200: 195, 190, ... 10, 5, 10, ... 190, 195, 190, so its alpha stays
						// between 5 and 195 once it is moving.
						if (sprites.get(i).fadingIn) {
							sprites.get(i).alpha = sprites.get(i).alpha+ sprites.get(i).alphaStep;
						} else {
							sprites.get(i).alpha = sprites.get(i).alpha- sprites.get(i).alphaStep;
						}
					}
				} else {
					// Jumping drops do not move. Each time the counter runs out they jump to a new
					// random spot fully inside the surface.
					if (sprites.get(i).jumpTimer<=0) {
						// Example with jumpInterval 1000: the drop jumps, the timer is set to 1000
						// and then lowered to 980, reaches 0 after the 50th frame and triggers the
						// next jump on the frame after, so the drop moves every 50 frames, 1000 ms
						// at the 20 ms delay. A timer starting at 0 or less jumps on the first
						// frame.
						sprites.get(i).posX = random.nextInt((int) (surfaceWidth - (drop.scale*drop.bitmap.getWidth())));
						sprites.get(i).posY = random.nextInt((int) (surfaceHeight - (drop.scale*drop.bitmap.getHeight())));
						sprites.get(i).jumpTimer = sprites.get(i).jumpInterval;
					}
					// Decreased by the frame delay, so jumpInterval acts as milliseconds as long as
					// frames arrive every 20 ms.
					sprites.get(i).jumpTimer = sprites.get(i).jumpTimer- 20;
				}
			}
		}
	

		/**
		 * Runs on every settings change, whatever the key, and once from the constructor with a
		 * null key. It reloads the GIF, resets its clock and scale, rebuilds the player without
		 * starting it, recomputes speedFactor and builds a new sprite list, so all settings take
		 * effect together.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			
			// background
			backgroundOption=preferences.getString("optionBackground", getString(R.string.firstPicture));
			rainDensity=preferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			rainSpeed=preferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			settingsShortcut=preferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rainEnabled=GifDropsSoundWallpaperActivity.this.preferences.getBoolean("Rain", true);
			raindropsEnabled=GifDropsSoundWallpaperActivity.this.preferences.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
			screenHeight=getResources().getDisplayMetrics().heightPixels;
			screenWidth=getResources().getDisplayMetrics().widthPixels;
			
			rawStream = getResources().openRawResource(getResources().getIdentifier("raw/s" + Integer.parseInt(backgroundOption.substring(2)),"raw", getPackageName()));
			// Uses the same resource naming as the constructor; the previous Movie is replaced.
			if (rawStream != null) {
				movie = Movie.decodeStream(rawStream);

				// Matches the zero check in the constructor: a duration of 0 or less becomes 1.
				movieDuration = (movie.duration() > 0) ? movie.duration() : 1;
				try{rawStream.close();}catch(IOException e){}
				rawStream = null;
			}
			// Uses the last known surface size. When this runs from the constructor before any
			// onSurfaceChanged, that size can still be 0, or belong to another engine, since the
			// field is the service's; onSurfaceChanged then sets the real scale.
			scaleX = surfaceWidth / (1f * movie.width());
			scaleY = surfaceHeight / (1f * movie.height());
			movieTime = -1;
			
			// sound
			soundOn=preferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			// Because the old player is released and the new one is not started, any settings
			// change with sound on stops the sound until the next visibility change or tap.
			if(soundOn){
				volume=GifDropsSoundWallpaperActivity.this.preferences.getFloat("volume", 1f);
				soundOption=preferences.getString("optionSound", getString(R.string.firstSound));
				soundResId=UIApplication.soundIds.get(soundOption);
				if	(mediaPlayer!=null){
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				mediaPlayer=MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			}else{
				if	(mediaPlayer!=null)
					if (mediaPlayer.isPlaying())
						try{mediaPlayer.pause();}catch(Exception e){e.printStackTrace();}
			}
			
			// Computed before loadSprites below, which builds speedFactor into each drop's speed.
			if (rainSpeed.equals("normal")){
				speedFactor = 2;	// normal
			}else if (rainSpeed.equals("slow")){
				speedFactor = 0;
			}else if (rainSpeed.equals("fast")){
				speedFactor = 4;
			}

			sprites=new ArrayList<RainDrop>();
			// The new sprites carry unscaled start X values, so the landscape doubling is cleared
			// and is applied again only at the next onSurfaceChanged with width greater than
			// height.
			scaled = false;
			
			loadSprites();
		}
	}
}
