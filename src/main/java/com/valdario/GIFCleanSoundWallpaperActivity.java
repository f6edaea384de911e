/*
 * Runs a live wallpaper that plays an animated GIF from a raw resource, stretched to fill the
 * surface, draws a list of sprite elements over it and loops a sound chosen in shared preferences.
 * The service's onCreate reads display metrics and may start the sound. Each engine loads the same
 * preferences when it is built and again on every preference change, decoding the Movie and
 * rebuilding the sound player and element list. Drawing runs on a Handler that reposts
 * frameRunnable every 20 ms while visible: drawFrame advances the movie clock, paints the scene,
 * then steps the element animation. The MediaPlayer, the visible flag and the pixel metrics are
 * outer-class fields shared by every engine.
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

public class GIFCleanSoundWallpaperActivity extends WallpaperService  {

	/**
	 * Created on the service's thread; every engine posts and removes its frame callbacks on this
	 * one handler.
	 */
	private final Handler handler = new Handler();
	/**
	 * Shared by all engines; onOffsetsChanged reads it to restart a stopped frame loop.
	 */
	private boolean visible;
	/**
	 * Names the preferences file opened by both onCreate and the engine constructor, so it must be
	 * set before either runs.
	 */
	public static String prefsName;
	BitmapFactory.Options decodeOptions;
	Random random;
	int screenWidth;
	int screenHeight;
	/**
	 * These three start at the display density and are changed in onCreate on screens whose
	 * diagonal is over 9 inches.
	 */
	public float density;
	public float scaleFactor;
	public float scaleFactorSmall;
	/**
	 * One player for the whole service; engines replace it when preferences change and release it
	 * in onDestroy.
	 */
	private MediaPlayer player;
	int soundResId;
	String soundName;
	float volume;
	public static boolean engineActive = false;
	boolean soundEnabled;
	private SharedPreferences prefs;
	int heightPixels;
	int widthPixels;
	double elapsed = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		// The default comes from a string resource; Boolean.parseBoolean yields true only for
		// "true", ignoring case.
		soundEnabled = prefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
		if(soundEnabled){
			
			volume = prefs.getFloat("volume", 1f);
			soundName = prefs.getString("optionSound", getString(R.string.firstSound));
			// Looks up the raw resource id for the sound name; if the lookup yields null, unboxing
			// into the int field throws a NullPointerException.
			soundResId = UIApplication.soundIds.get(soundName);
			player = MediaPlayer.create(getApplicationContext(), soundResId);
			player.setVolume(volume, volume);
			// Looping keeps the sound repeating, and start() plays it at once, before any engine
			// is visible.
			player.setLooping(true);
			player.start();
		}
		else{
			
			if(player != null){
				if(player.isPlaying()){
					try {
						player.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		scaleFactor = getResources().getDisplayMetrics().density;
		scaleFactorSmall = getResources().getDisplayMetrics().density;
		random = new Random();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		density = getResources().getDisplayMetrics().density;        
		heightPixels = getResources().getDisplayMetrics().heightPixels;
		widthPixels = getResources().getDisplayMetrics().widthPixels;		
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		// Diagonal in inches as the pixel diagonal over densityDpi. Example: 1600x2560 at 320 dpi
		// gives sqrt(9113600) ≈ 3018.9 / 320 ≈ 9.4, so the branch below is taken.
		double screenInches = (Math.sqrt(dm.widthPixels*dm.widthPixels+dm.heightPixels*dm.heightPixels))/dm.densityDpi;		
		if(screenInches > 9){ 
			density = density*2;
			scaleFactor = scaleFactor*2;
			scaleFactorSmall = (float) (scaleFactorSmall*0.6);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds an independent engine, so a preview and the installed wallpaper can run
		// at once and share the outer fields.
		return new LiveEngine();
	}


	class LiveEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Sprites drawn over the movie each frame; the whole list is replaced on any preference
		 * change.
		 */
		public ArrayList<RainDrop> elements = new ArrayList<RainDrop>();
		/**
		 * True while the elements' start positions are doubled for landscape.
		 */
		boolean scaled = false;
		public float speed;
		public float touchX;
		public float touchY;
		/**
		 * Draws the element bitmaps; its alpha is set per element just before each draw.
		 */
		private final Paint paint = new Paint();
		private final Paint ditherPaint = new Paint();
		/**
		 * Posted to the outer handler by drawFrame and removed before each repost, so an engine
		 * has at most one pending frame.
		 */
		private final Runnable frameRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		public String densityOption;
		public String speedOption;
		public boolean settingsShortcut;
		Canvas canvas;
		public boolean rain;
		public boolean raindrops;
		SurfaceHolder holder;
		Matrix matrix = new Matrix();
		public String backgroundOption;
		
	    public InputStream rawStream;
	    private int duration;
	    private Movie movie;
	    /**
	     * -1 means the movie clock has not started; advanceTime then records startTime and shows
	     * frame 0.
	     */
	    int currentTime;	
	    /**
	     * Ratios of surface size to movie size, applied independently, so the movie is stretched
	     * to fill the surface.
	     */
	    float scaleX;
	    float scaleY;
	    long startTime;
	    public boolean soundEnabled;
	    public String soundOption;
	    
		LiveEngine() {
			paint.setTextSize(72.0f);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(false);			
			ditherPaint.setAntiAlias(true);
			ditherPaint.setFilterBitmap(true);
			ditherPaint.setDither(true);
			prefs = GIFCleanSoundWallpaperActivity.this.getSharedPreferences(
					GIFCleanSoundWallpaperActivity.prefsName, MODE_PRIVATE);			
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener with a null key loads every setting now, including the movie,
			// the sound player and the element list; the lines below read the same values again.
			onSharedPreferenceChanged(prefs, null);
			backgroundOption = prefs.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));			
			rain = prefs.getBoolean("Rain", true);
			raindrops = prefs.getBoolean("Raindrops", true);
			heightPixels = getResources().getDisplayMetrics().heightPixels;
			widthPixels = getResources().getDisplayMetrics().widthPixels;	
			// The resource name is "raw/s" plus the integer after the first two characters of the
			// option; for example a tail of "07" parses to 7 and gives "raw/s7". A non-numeric
			// tail throws NumberFormatException, and an unknown name yields id 0, which
			// openRawResource rejects with Resources.NotFoundException.
			rawStream = getResources().openRawResource(getResources().getIdentifier("raw/s"+Integer.parseInt(backgroundOption.substring(2)), "raw", getPackageName()));
			if(rawStream!=null) 
			{
				movie = Movie.decodeStream(rawStream);
				duration = movie.duration();
				// A duration of 0 or less becomes 1 so the modulo in advanceTime never divides by
				// zero; with 1 the movie stays on frame 0.
				duration = (duration <= 0) ? 1 : duration;
				try {
					rawStream.close();
				} catch (IOException e) {
				}
				rawStream = null;
			}
			currentTime = -1;
			soundEnabled = prefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			if(soundEnabled){
				
				volume = prefs.getFloat("volume", 1f);
				soundOption = prefs.getString("optionSound", getString(R.string.firstSound));
				soundResId = UIApplication.soundIds.get(soundOption);
				// The old player is released before replacement because the field is shared; any
				// other engine's sound stops too. The new player is not started here.
				if(player != null){
					player.reset();
					player.release();
				}	
				player = MediaPlayer.create(getApplicationContext(), soundResId);
				player.setVolume(volume, volume);
				player.setLooping(true);
			}
			else{
				
				if(player != null){
					if(player.isPlaying()){
						try {
							player.pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Any other value keeps the previous speed, which is 0 on a new engine.
			if(speedOption.equals("normal"))
				speed = 2f;
			else if(speedOption.equals("slow"))
				speed = 0f;
			else if(speedOption.equals("fast"))
				speed = 4f;
			
			elements = new ArrayList<RainDrop>();
			// Same element setup as addSettingsIcon, built on the list just created.
			if(settingsShortcut){
				RainDrop settings = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon));
				settings.setRandomPosition(false);
				settings.setMovement(false, 0, 0, 5, 55, true);
				settings.setFade(false, 5000, 180, 1);
				settings.setScaling(false, 5000, 1.0f, 0);
				settings.setRotation(false, 2000, 0.0f, false);
				elements.add(settings);			
			}
			// Draws once and starts the 20 ms frame loop.
			drawFrame();
		}
		
		/**
		 * Appends to the current list, so callers must have just replaced elements to avoid a
		 * second icon.
		 */
		void addSettingsIcon(){
			
			if(settingsShortcut){
				RainDrop settings = new RainDrop(BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon));
				settings.setRandomPosition(false);
				settings.setMovement(false, 0, 0, 5, 55, true);
				settings.setFade(false, 5000, 180, 1);
				settings.setScaling(false, 5000, 1.0f, 0);
				settings.setRotation(false, 2000, 0.0f, false);
				elements.add(settings);			
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Only a finger lift is handled, and the setting is re-read each time so toggling it
			// takes effect without a rebuild.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				touchX = event.getX();
				touchY = event.getY();
				// The hit area is a 155x155 square in raw touch pixels at the top-left corner, not
				// scaled by density.
				if(touchX <= 155.0 && touchY <= 155.0 && settingsShortcut ) {
					Intent i = new Intent(GIFCleanSoundWallpaperActivity.this,
							WallpaperSettings.class);
					// NEW_TASK is required when starting an activity from a service context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			// ACTION_UP falls through to this break, which does nothing further.
			default:
				break;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);			
			setTouchEventsEnabled(true);	
			// Registers the engine so onVisibilityChanged can check whether any other engine is
			// still visible.
			UIApplication.engines.add(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The frame loop is stopped first so no queued frame draws after the bitmaps below are
			// recycled.
			handler.removeCallbacks(frameRunnable);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).bitmap != null) {
					elements.get(i).bitmap.recycle();
					elements.get(i).bitmap = null;
				}
			}
			// Releasing the shared player also silences other engines until drawFrame rebuilds it.
			if(player != null){
				player.reset();
				player.release();
				player = null;
			}
			if(UIApplication.engines != null)
				UIApplication.engines.remove(this);
		}

		@Override
		public void onVisibilityChanged(boolean visibleValue) {

			visible = visibleValue;
			if (visible) {
				// drawFrame restarts the 20 ms loop that was removed when the engine was hidden.
				drawFrame();
				if(player != null){
					if(!player.isPlaying() && soundEnabled){
						player.start();
					}
				}
			} else {
				// A hidden engine stops its loop and pauses the shared player.
				handler.removeCallbacks(frameRunnable);
				if(player != null){
					if(player.isPlaying()){
						player.pause();
					}
				}					
				if(UIApplication.engines!=null){
					
					// With more than one engine registered, such as a preview plus the installed
					// wallpaper, playback resumes if any of them is still visible, so hiding one
					// does not silence the other.
					if(UIApplication.engines.size() > 1){
						for(int i = 0; i < UIApplication.engines.size(); i++){
							if(UIApplication.engines.get(i).isVisible()){
								if(player != null){
									if(!player.isPlaying() && soundEnabled)
										player.start();
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format,
				int widthValue, int height) {
			super.onSurfaceChanged(surfaceHolder, format, widthValue, height);			
			backgroundOption = prefs.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rain = prefs.getBoolean("Rain", true);
			raindrops = prefs.getBoolean("Raindrops", true);
			heightPixels = getResources().getDisplayMetrics().heightPixels;
			widthPixels = getResources().getDisplayMetrics().widthPixels;
			if(speedOption.equals("normal"))
				speed = 2f;
			else if(speedOption.equals("slow"))
				speed = 0f;
			else if(speedOption.equals("fast"))
				speed = 4f;
			// Width greater than height counts as landscape: turning to it doubles each element's
			// startX, turning back to portrait halves it, and posX jumps to the new startX. Example:
			// startX 100 becomes 200 in landscape and back to 100 in portrait.
			if(widthValue > height){ //LANDSCAPE
				densityOption = prefs.getString("optionFour", getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rain = prefs.getBoolean("Rain", true);
				raindrops = prefs.getBoolean("Raindrops", true);
				if(!scaled){
					for(int i = 0 ; i< elements.size(); i++){
						elements.get(i).startX = elements.get(i).startX * 2.0f;
						elements.get(i).posX = elements.get(i).startX;
					}
					scaled = true;
				}
			}
			else{ //PORTRAIT
				densityOption = prefs.getString("optionFour", getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive", getString(R.string.firstRainDropsSpeed));
				settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				rain = prefs.getBoolean("Rain", true);
				raindrops = prefs.getBoolean("Raindrops", true);
				if(scaled){
					for(int i = 0 ; i< elements.size(); i++){
						elements.get(i).startX = elements.get(i).startX / 2.0f;
						elements.get(i).posX = elements.get(i).startX;
					}
					scaled = false;
				}
			}
			// The height and the width follow each change.
			screenHeight = height;
			screenWidth = widthValue;			
			getSurfaceHolder();
			canvas = null;
			// The 1.f forces float division; a 1080x1920 surface over a 540x960 movie gives scaleX
			// = scaleY = 2.
			scaleX = screenWidth / (1.f * movie.width());
			scaleY = screenHeight / (1.f * movie.height());
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {			
			super.onSurfaceDestroyed(surfaceHolder);
			// Clearing visible lets a later onOffsetsChanged restart drawing.
			visible = false;
			handler.removeCallbacks(frameRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Offset events restart the frame loop only when it was marked stopped, without
			// checking isVisible.
			if (!visible) {
				visible = true;
				drawFrame();
			}
		}
		
		void advanceTime()
		{
			if(currentTime == -1)
			{
			   currentTime = 0;
			   startTime = SystemClock.uptimeMillis();
			} 
			else 
			{
			   long newTime = SystemClock.uptimeMillis();
			   long delta = newTime - startTime;
			   if (duration > 0)
			      currentTime = (int) (delta % duration);
			   else
			      currentTime = 0;
			}
		}	

		void drawFrame() {
			advanceTime();
			holder = getSurfaceHolder();
			// Rebuilds and starts the shared player when sound is enabled but no player exists,
			// for example after another engine's onDestroy released it.
			if(soundEnabled){
				if(player == null){
					volume = prefs.getFloat("volume", 1f);
					soundOption = prefs.getString("optionSound", getString(R.string.firstSound));
					soundResId = UIApplication.soundIds.get(soundOption);	
					player = MediaPlayer
						.create(getApplicationContext(), soundResId);
					player.setVolume(volume, volume);
					player.setLooping(true);
					player.start();				
				}
			}
			canvas = null;
			try {
				// lockCanvas returns null while the surface is not ready; nothing is drawn, but
				// the loop is still rescheduled below.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawScene(canvas);
					drawOverlay(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						// The exception is ignored so a surface lost between lock and post does
						// not end the loop.
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException exc) {

					}
				}
			}
			
			// Remove-then-post keeps a single pending callback and gives roughly 50 frames a
			// second; elements are stepped after the frame is posted, so each frame shows the
			// previous step.
			handler.removeCallbacks(frameRunnable);
			updateElements(canvas);			
			handler.postDelayed(frameRunnable, 20);
			
		}

		void drawOverlay(Canvas c) {
			
		}

		void drawScene(Canvas c) {
			// save/scale/restore limits the movie scaling, so elements are drawn in unscaled
			// surface pixels.
			c.save();
			c.drawColor(Color.parseColor("#F772A7"));
			c.scale(scaleX, scaleY);
		    movie.setTime(currentTime);
		    movie.draw(c, 0, 0);
		    c.restore();
			if(elements != null){
				for(int i = 0; i < elements.size(); i++){
					Matrix m = new Matrix();
					// Scale and rotation pivot on the bitmap centre, then the bitmap is moved so
					// its top-left sits at posX,posY. Example: a 100x100 bitmap at scale 0.5 shrinks
					// about (50,50) and covers 25..75 before translation.
					m.postScale(elements.get(i).scale, elements.get(i).scale, elements.get(i).bitmap.getWidth()/2, elements.get(i).bitmap.getHeight()/2);
					m.postRotate(elements.get(i).rotation, elements.get(i).bitmap.getWidth()/2, elements.get(i).bitmap.getHeight()/2);
					m.postTranslate(elements.get(i).posX, elements.get(i).posY);
					// Paint alpha runs 0 to 255, so element alpha values are used directly in that
					// range.
					paint.setAlpha(elements.get(i).alpha);
					c.drawBitmap(elements.get(i).bitmap, m, paint);			
				}
			}		
			else{					
				Toast.makeText(GIFCleanSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
			}
		}
		
		public void updateElements(Canvas c) {

			// Falls back to display metrics until onSurfaceChanged has supplied a size.
			if(screenWidth == 0)
				screenWidth = getResources().getDisplayMetrics().widthPixels;
			if(screenHeight == 0)
				screenHeight = getResources().getDisplayMetrics().heightPixels;
			for (int i = 0; i < elements.size(); i++) {
				
				if(!elements.get(i).jumping){
					if(elements.get(i).moving){
						// Moves speed pixels per frame in the direction given in degrees,
						// with y growing downward. Example: speed 5 at 60 degrees gives dx = 2.5
						// and dy ≈ 4.33.
						float dx = (float) Math.cos(elements.get(i).direction * (Math.PI / 180)) * elements.get(i).speed;
						float dy = (float) Math.sin(elements.get(i).direction * (Math.PI / 180)) * elements.get(i).speed; 
						elements.get(i).posX = elements.get(i).posX + dx;
						elements.get(i).posY = elements.get(i).posY + dy;
						// Off screen means a full unscaled bitmap width or height beyond an edge.
						if((elements.get(i).posX >= screenWidth + elements.get(i).bitmap.getWidth()) || (elements.get(i).posY >= screenHeight + elements.get(i).bitmap.getHeight()) || (elements.get(i).posX < 0 - elements.get(i).bitmap.getWidth()) || (elements.get(i).posY < 0 - elements.get(i).bitmap.getHeight())){
							// left the screen: reposition only if it was visible before
							if(elements.get(i).onScreen){
								if(elements.get(i).randomPosition){
									// Random.nextInt requires a positive bound, so this throws
									// IllegalArgumentException if the scaled bitmap is at least as
									// wide or tall as the screen.
									elements.get(i).posX = random.nextInt((int) (screenWidth - (elements.get(i).bitmap.getWidth() * elements.get(i).scale)));
									elements.get(i).posY = random.nextInt((int) (screenHeight - (elements.get(i).bitmap.getHeight() * elements.get(i).scale)));
									elements.get(i).onScreen = true;
								}
								else{
									elements.get(i).posX = elements.get(i).startX;
									elements.get(i).posY = elements.get(i).startY;
									if((elements.get(i).posX >= screenWidth + elements.get(i).bitmap.getWidth()) || (elements.get(i).posY >= screenHeight + elements.get(i).bitmap.getHeight()) || (elements.get(i).posX < 0 - elements.get(i).bitmap.getWidth()) || (elements.get(i).posY < 0 - elements.get(i).bitmap.getHeight())){
										elements.get(i).onScreen = false;
									}
									else
										elements.get(i).onScreen = true;
								}
								
							}
							// After leaving the screen the element resets rotation, scale and
							// alpha to its start and maximum values, and its visible flag is
							// restored from startOnScreen.
							elements.get(i).rotation = elements.get(i).startRotation;
							elements.get(i).scale = elements.get(i).startScale;
							elements.get(i).alpha = elements.get(i).maxAlpha;
							elements.get(i).onScreen = elements.get(i).startOnScreen;
						}
						else
							elements.get(i).onScreen = true;
					}
					if(elements.get(i).rotating){
						if(elements.get(i).clockwise)
							elements.get(i).rotation += elements.get(i).rotationStep;
						else
							elements.get(i).rotation -= elements.get(i).rotationStep;
					}
					// Scale moves by scaleStep between 0 and 1 and reverses at each end. scaleMode
					// 1 jumps back to 1 on reaching 0, so it only shrinks; mode 2 jumps to 0 on
					// reaching 1, so it only grows. With step 0.25 a bouncing element goes 1,
					// 0.75, 0.5, 0.25, 0, 0.25 and so on.
					if(elements.get(i).scaling){
						if(elements.get(i).scale <= 0.0f){
							if(elements.get(i).randomPosition){
								elements.get(i).posX = random.nextInt((int) (screenWidth - (elements.get(i).bitmap.getWidth() * elements.get(i).scale)));
								elements.get(i).posY = random.nextInt((int) (screenHeight - (elements.get(i).bitmap.getHeight() * elements.get(i).scale)));
							}
							elements.get(i).growing = true;
							if(elements.get(i).scaleMode == 1){
								elements.get(i).growing = false;
								elements.get(i).scale = 1.0f;
							}
						}
						else if(elements.get(i).scale >= 1.0f){
							elements.get(i).growing = false;
							if(elements.get(i).scaleMode == 2){
								elements.get(i).growing = true;
								elements.get(i).scale = 0.0f;
							}
						}
						if(elements.get(i).growing)
							elements.get(i).scale += elements.get(i).scaleStep;
						else
							elements.get(i).scale -= elements.get(i).scaleStep;
					}
					// Alpha follows the same pattern between alphaStep and maxAlpha minus
					// alphaStep; mode 1 repeatedly fades out and mode 2 repeatedly fades in, each
					// reset happening in one frame.
					if(elements.get(i).fading){
						if(elements.get(i).alpha <= elements.get(i).alphaStep){
							if(elements.get(i).randomPosition){
								elements.get(i).posX = random.nextInt((int) (screenWidth - (elements.get(i).bitmap.getWidth() * elements.get(i).scale)));
								elements.get(i).posY = random.nextInt((int) (screenHeight - (elements.get(i).bitmap.getHeight() * elements.get(i).scale)));
							}
							elements.get(i).fadingIn = true;
							if(elements.get(i).fadeMode == 1){
								elements.get(i).fadingIn = false;
								elements.get(i).alpha = elements.get(i).maxAlpha;
							}
						}
						else if(elements.get(i).alpha >= elements.get(i).maxAlpha - elements.get(i).alphaStep){
							elements.get(i).fadingIn = false;
							if(elements.get(i).fadeMode == 2){
								elements.get(i).fadingIn = true;
								elements.get(i).alpha = 0;
							}
						}
						if(elements.get(i).fadingIn)
							elements.get(i).alpha += elements.get(i).alphaStep;
						else
							elements.get(i).alpha -= elements.get(i).alphaStep;
					}
				}
				else{
					// Jumping elements jump to a random spot when the timer runs out; subtracting 20
					// per call matches the 20 ms post delay, so jumpInterval counts roughly
					// milliseconds.
					if(elements.get(i).jumpTimer <= 0){		
						elements.get(i).posX = random.nextInt((int) (screenWidth - (elements.get(i).bitmap.getWidth() * elements.get(i).scale)));
						elements.get(i).posY = random.nextInt((int) (screenHeight - (elements.get(i).bitmap.getHeight() * elements.get(i).scale)));							
						elements.get(i).jumpTimer = elements.get(i).jumpInterval;
					}
					elements.get(i).jumpTimer -= 20;
				}				
			}			
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Any key change reloads everything, the movie, sound player and element list, not
			// only the setting that changed.
			backgroundOption = sharedPreferences.getString("optionBackground", getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour", getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive", getString(R.string.firstRainDropsSpeed));
			settingsShortcut = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			rain = prefs.getBoolean("Rain", true);
			raindrops = prefs.getBoolean("Raindrops", true);
			heightPixels = getResources().getDisplayMetrics().heightPixels;
			widthPixels = getResources().getDisplayMetrics().widthPixels;	
			rawStream = getResources().openRawResource(getResources().getIdentifier("raw/s"+Integer.parseInt(backgroundOption.substring(2)), "raw", getPackageName()));
			if(rawStream!=null) 
			{
				movie = Movie.decodeStream(rawStream);
				duration = movie.duration();
				duration = (duration <= 0) ? 1 : duration;
				try {
					rawStream.close();
				} catch (IOException e) {
				}
				rawStream = null;
			}			

			// Uses the last surface size; before the first onSurfaceChanged the size is 0, so the
			// scale is 0 until that callback recomputes it.
			scaleX = screenWidth / (1.f * movie.width());
			scaleY = screenHeight / (1.f * movie.height());
			currentTime = -1;
			soundEnabled = sharedPreferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			if(soundEnabled){

				volume = prefs.getFloat("volume", 1f);
				soundOption = sharedPreferences.getString("optionSound", getString(R.string.firstSound));
				soundResId = UIApplication.soundIds.get(soundOption);
				if(player != null){
					player.reset();
					player.release();
				}	
				// The new player is not started here; it begins when onVisibilityChanged next sees
				// the engine become visible.
				player = MediaPlayer.create(getApplicationContext(), soundResId);
				player.setVolume(volume, volume);
				player.setLooping(true);
			}
			else{
				
				if(player != null){
					if(player.isPlaying()){
						try {
							player.pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if(speedOption.equals("normal"))
				speed = 2f;
			else if(speedOption.equals("slow"))
				speed = 0f;
			else if(speedOption.equals("fast"))
				speed = 4f;
			
			// The fresh list holds only the settings icon, added when optionSettings is currently
			// true.
			elements = new ArrayList<RainDrop>();
			scaled = false;
			addSettingsIcon();	
		}
	}
}
