/*
 * Runs an animated live wallpaper: the service works out display scale factors once, and each
 * engine decodes a GIF raw resource chosen by the "optionBackground" preference, stretches it to
 * the surface and redraws about every 20 ms. The engine's drawFrame advances the movie clock,
 * locks the canvas, paints a pink backdrop, the movie and the raindrop sprites, posts the canvas,
 * moves the sprites, then posts itself again on the shared Handler. Preference changes reload the
 * movie and replace the sprite list. The engine reads and writes the outer service's prefs and
 * visible fields, and the movie scale stays 0 until onSurfaceChanged supplies the surface size.
 */
package com.valdario;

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
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.RosesLiveWallPaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class GIFCleanWallpaperActivity extends WallpaperService
{

	@Override
	public void onCreate()
	{
		super.onCreate();
	    // Screens larger than 9 inches later double density and densityScale and cut smallScale to
	    // 0.6 of its value.
	    density = getResources().getDisplayMetrics().density;
		smallScale = getResources().getDisplayMetrics().density;
		random = new Random();
		decodeOptions = new BitmapFactory.Options();
		// ARGB_4444 stores two bytes per pixel, half of what ARGB_8888 needs.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		densityScale = getResources().getDisplayMetrics().density;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		//calculate screen diag in inches
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        // Diagonal in pixels divided by dots per inch gives inches; for example 1600x2560 at 320
        // dpi gives sqrt(9,113,600) ≈ 3019 px, or about 9.4 inches, which takes the large-screen
        // branch below.
        double diagonal = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
            double screenInches = diagonal / dm.densityDpi;
	  if ( screenInches > 9 )
	  {
		densityScale = 2 * densityScale;
		density = 2 * density;
		smallScale = (float) (0.6 * smallScale);
	  }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public static boolean running = false;

	/**
	 * prefsName is read each time an engine is built, so it must be set before the system asks for
	 * an engine.
	 */
	public static String prefsName;

	@Override
	public Engine onCreateEngine()
	{
		return new GIFCleanWallpaperEngine();
	}
	
	private SharedPreferences prefs;
	private boolean visible;
	/**
	 * One Handler carries the redraw loop; drawFrame cancels and re-posts drawRunnable on it, so
	 * at most one redraw is pending at a time.
	 */
	private final Handler handler = new Handler();
	public float densityScale;
	public float density;
	public float smallScale;
	double timeOffset = 0;
	/**
	 * surfaceWidth and surfaceHeight stay 0 until onSurfaceChanged, and updateElements falls back
	 * to the display size while they are 0.
	 */
	int surfaceWidth;
	int surfaceHeight;
	Random random;
	BitmapFactory.Options decodeOptions;
	int displayWidth, displayHeight;

	class GIFCleanWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener
	{

		Canvas canvas;
		long startTime;
		/**
		 * Milliseconds into the movie, in the range 0 to duration - 1; -1 means the clock has not
		 * started yet and the next advanceFrameTime starts it.
		 */
		int frameTime;
		/**
		 * Sprites drawn over the movie; the list is replaced with a new empty one whenever
		 * preferences are reapplied.
		 */
		public ArrayList<RainDrop> raindrops = new ArrayList<RainDrop>();
		/**
		 * True while the sprites' start positions are doubled for landscape.
		 */
		boolean scaledFlag = false;
		public boolean rain;
		public boolean raindropsEnabled;
		private final Paint paint = new Paint();
		private final Paint ditherPaint = new Paint();
		private final Runnable drawRunnable = new Runnable()
		{
			public void run()
			{
				drawFrame();
			}
		};
		Matrix matrix = new Matrix();
		public String backgroundOption;
		public String densityOption;
		public String speedOption;
		public InputStream gifStream;
		private Movie movie;
		private int duration;
		float scaleX, scaleY;
		SurfaceHolder holder;
		public float speedFactor;

		GIFCleanWallpaperEngine()
		{
			paint.setTextSize(72);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(false);
			ditherPaint.setAntiAlias(true);
			ditherPaint.setFilterBitmap(true);
			ditherPaint.setDither(true);
			// prefs must be assigned before onSharedPreferenceChanged runs just below, because
			// that method reads several values through the outer prefs field.
			prefs = GIFCleanWallpaperActivity.this.getSharedPreferences(
					prefsName, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(prefs, null);
			backgroundOption = prefs.getString("optionBackground",
					GIFCleanWallpaperActivity.this.getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsSpeed));
			rain = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", true);
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;
			// The resource name is "raw/s" plus the number after the first two characters of the
			// option; a value "ab3" would load raw/s3. A value whose tail is not digits throws
			// NumberFormatException here.
			gifStream = getResources()
					.openRawResource(
							getResources().getIdentifier(
									"raw/s"
											+ Integer.parseInt(backgroundOption
													.substring(2)), "raw",
									getPackageName()));
			if (gifStream != null)
			{
				movie = Movie.decodeStream(gifStream);
				duration = movie.duration();
				// Movie.duration() can be 0 for a single-frame image; forcing at least 1 keeps the
				// modulo in advanceFrameTime from dividing by zero.
				if (duration <= 0)
				{
					duration = 1;
				}
				try
				{
					gifStream.close();
				}
				catch (IOException e)
				{
				}
				gifStream = null;
			}
			frameTime = -1;
			// "normal" maps to 2, "slow" to 0 and "fast" to 4; any other string leaves speedFactor
			// as it was.
			if (speedOption.equals("normal"))
			{
				speedFactor = 2;
			}
			else if (speedOption.equals("slow"))
			{
				speedFactor = 0;
			}
			else if (speedOption.equals("fast"))
			{
				speedFactor = 4;
			}
			raindrops = new ArrayList<RainDrop>();
			resetElements();
			// This first draw runs before a surface size is known, so the movie is drawn with the
			// scale left by onSharedPreferenceChanged, which is 0.
			drawFrame();
		}

		void resetElements()
		{
			// hook for resetting the elements; nothing to do here.
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			handler.removeCallbacks(drawRunnable);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			// Frees each sprite bitmap's pixel memory and clears the reference so it is not used
			// after the engine is gone.
			for (int i = 0; i < raindrops.size(); i++) {
                if (raindrops.get(i).bitmap != null) {
                    raindrops.get(i).bitmap.recycle();
                    raindrops.get(i).bitmap = null;
                }
            }
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			GIFCleanWallpaperActivity.this.visible = visible;
			if (visible)
			{
				// Restarts the redraw loop; hiding only cancels the pending callback, so nothing
				// is drawn while the wallpaper is off screen.
				drawFrame();
			}
			else
			{
				handler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			backgroundOption = prefs.getString("optionBackground",
					GIFCleanWallpaperActivity.this.getString(R.string.firstPicture));
			densityOption = prefs.getString("optionFour",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsDensity));
			speedOption = prefs.getString("optionFive",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsSpeed));
			rain = prefs.getBoolean("Rain", true);
			raindropsEnabled = prefs.getBoolean("Raindrops", true);
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;

			// refresh elements if we have just changed orientation
            if (speedOption.equals("normal")) {
                speedFactor = 2;
            } else if (speedOption.equals("slow")) {
                speedFactor = 0;
            } else if (speedOption.equals("fast")) {
                speedFactor = 4;
            }
			// Turning to a landscape surface doubles each sprite's start X and turning back to
			// portrait halves it, and the current X jumps to the new start; a start X of 100
			// becomes 200 in landscape and 100 again in portrait.
			if (width > height)
			{
				densityOption = prefs.getString("optionFour",
						GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive",
						GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsSpeed));
				rain = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", true);

				if (!scaledFlag)
				{
					for (int x = 0; x < raindrops.size(); x++)
					{
						raindrops.get(x).startX = 2 * raindrops.get(x).startX;
						raindrops.get(x).posX = raindrops.get(x).startX;
					}
					scaledFlag = true;
				}
			}
			else
			{
				densityOption = prefs.getString("optionFour",
						GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsDensity));
				speedOption = prefs.getString("optionFive",
						GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsSpeed));
				rain = prefs.getBoolean("Rain", true);
				raindropsEnabled = prefs.getBoolean("Raindrops", true);
				if (scaledFlag)
				{
					for (int x = 0; x < raindrops.size(); x++)
					{
						raindrops.get(x).startX = (raindrops.get(x).startX / 2);
						raindrops.get(x).posX = raindrops.get(x).startX;
					}
					scaledFlag = false;
				}
			}
			// The height follows each surface, so a 1080-pixel landscape one after a 1920-pixel
			// portrait one gives the movie the shorter scale.
			surfaceHeight = height;
			surfaceWidth = width;
			holder = getSurfaceHolder();
			canvas = null;
			// Stretches the movie to fill the surface on each axis on its own; a 1080-pixel
			// surface over a 540-pixel movie gives scaleX 2.0, and the aspect ratio may change.
			scaleX = surfaceWidth / (1f * movie.width());
			scaleY = surfaceHeight / (1f * movie.height());
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			GIFCleanWallpaperActivity.this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset)
		{
			// Any scroll of the home screen while marked hidden marks the wallpaper visible again
			// and restarts the redraw loop.
			if (!GIFCleanWallpaperActivity.this.visible)
			{
				GIFCleanWallpaperActivity.this.visible = true;
				drawFrame();
			}
		}

		void advanceFrameTime()
		{
			if (frameTime == -1)
			{
				// round 1st frame to 0
				frameTime = 0;
				startTime = SystemClock.uptimeMillis();
			}
			else
			{
				long delta = SystemClock.uptimeMillis() - startTime;
				if (duration > 0)
				{
					// Elapsed time wraps at the movie length so the GIF loops; with duration 1500
					// and 3200 ms elapsed, frameTime is 200.
					frameTime = (int) (delta % duration);
				}
				else
				{
					frameTime = 0;
				}
			}
		}

		void drawFrame()
		{
			advanceFrameTime();
			holder = getSurfaceHolder();
			canvas = null;
			try
			{
				// lockCanvas can return null when the surface is not ready, in which case nothing
				// is drawn but the loop is still rescheduled below.
				canvas = holder.lockCanvas();
				if (canvas != null)
				{
					drawMovieAndElements(canvas);
					drawOverlay(canvas);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (canvas != null)
				{
					try
					{
						// Unlocking in finally keeps the surface from staying locked when drawing
						// throws; an IllegalArgumentException from an already released surface is
						// ignored.
						holder.unlockCanvasAndPost(canvas);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}

			// Removing before posting keeps repeated calls from visibility and offset events from
			// starting extra parallel loops.
			handler.removeCallbacks(drawRunnable);
			updateElements(canvas);

			// The 20 ms delay matches the 20 subtracted from each jumping sprite's timer in
			// updateElements, so those timers count in milliseconds.
			handler.postDelayed(drawRunnable, 20);
		}

		void drawMovieAndElements(Canvas c)
		{
			// save/scale/restore limits the movie's scale to the movie itself; sprites are drawn
			// afterwards in plain surface pixels.
			c.save();
			c.drawColor(Color.parseColor("#F772A7"));
			c.scale(scaleX, scaleY);
			movie.setTime(frameTime);
			movie.draw(c, 0f, 0f);
			c.restore();
			if (raindrops != null) {
                for (int i = 0; i < raindrops.size(); i++) {
                    Matrix mx = new Matrix();
                    // Each sprite's matrix scales and rotates it about the bitmap's centre, then
                    // moves its top-left corner to posX, posY.
                    mx.postScale(raindrops.get(i).scale, raindrops.get(i).scale, raindrops.get(i).bitmap.getWidth() / 2, raindrops.get(i).bitmap.getHeight() / 2);
                    mx.postRotate(raindrops.get(i).rotation, raindrops.get(i).bitmap.getWidth() / 2, raindrops.get(i).bitmap.getHeight() / 2);
                    mx.postTranslate(raindrops.get(i).posX, raindrops.get(i).posY);
                    // paint is shared, so each sprite's alpha must be set just before its own
                    // drawBitmap.
                    paint.setAlpha(raindrops.get(i).alpha);
                    c.drawBitmap(raindrops.get(i).bitmap, mx, paint);
                }
            } else {
                Toast.makeText(GIFCleanWallpaperActivity.this, "error: no elements",
                        Toast.LENGTH_SHORT).show();
            }
		}

		public void updateElements(Canvas canvas)
		{
			if (surfaceWidth == 0)
			{
				surfaceWidth = getResources().getDisplayMetrics().widthPixels;
			}
			if (surfaceHeight == 0)
			{
				surfaceHeight = getResources().getDisplayMetrics().heightPixels;
			}
			// Jumping sprites teleport on a timer; all others may move, rotate, scale and fade,
			// each step enabled by its own flag.
			for (int i = 0; i < raindrops.size(); i++) {
                if (!raindrops.get(i).jumping) {
                    if (raindrops.get(i).moving) {
                        // direction is in degrees, and the y axis points down; direction 90 with speed 5
                        // moves a sprite about 0 px across and 5 px down per frame.
                        float movementX = (float) Math.cos(raindrops.get(i).direction * (Math.PI / 180)) * raindrops.get(i).speed;
                        float movementY = (float) Math.sin(raindrops.get(i).direction * (Math.PI / 180)) * raindrops.get(i).speed;
                        raindrops.get(i).posX = (raindrops.get(i).posX + movementX);
                        raindrops.get(i).posY = (raindrops.get(i).posY + movementY);
                        // check to see if drawable is no longer visible if so then
                        // reset
                        if ((raindrops.get(i).posX >= surfaceWidth + raindrops.get(i).bitmap.getWidth()) || (raindrops.get(i).posY >= surfaceHeight + raindrops.get(i).bitmap.getHeight()) || (raindrops.get(i).posX < (0 - raindrops.get(i).bitmap.getWidth())) || (raindrops.get(i).posY < (0 - raindrops.get(i).bitmap.getHeight()))) {
                            if (raindrops.get(i).onScreen) {
                                if (raindrops.get(i).randomPosition) {
                                    // Random.nextInt needs a positive bound, so the surface must
                                    // be larger than the scaled bitmap on both axes or this
                                    // throws.
                                    raindrops.get(i).posX = (random.nextInt((int) (surfaceWidth - (raindrops.get(i).scale * raindrops.get(i).bitmap.getWidth()))));
                                    raindrops.get(i).posY = (random.nextInt((int) (surfaceHeight - (raindrops.get(i).scale * raindrops.get(i).bitmap.getHeight()))));
                                    raindrops.get(i).onScreen = true;
                                } else {
                                    raindrops.get(i).posX = (raindrops.get(i).startX);
                                    raindrops.get(i).posY = (raindrops.get(i).startY);
                                    // A fixed start point that lies outside the surface leaves the
                                    // sprite marked invisible.
                                    if ((raindrops.get(i).posX >= surfaceWidth + raindrops.get(i).bitmap.getWidth()) || (raindrops.get(i).posY >= surfaceHeight + raindrops.get(i).bitmap.getHeight()) || (raindrops.get(i).posX < (0 - raindrops.get(i).bitmap.getWidth())) || (raindrops.get(i).posY < (0 - raindrops.get(i).bitmap.getHeight()))) {
                                        raindrops.get(i).onScreen = false;
                                    } else {
                                        raindrops.get(i).onScreen = true;
                                    }
                                }
                            }

                            // After being respawned, a sprite also gets back its starting
                            // rotation, scale, alpha and visibility.
                            raindrops.get(i).rotation = raindrops.get(i).startRotation;
                            raindrops.get(i).scale = raindrops.get(i).startScale;
                            raindrops.get(i).alpha = raindrops.get(i).maxAlpha;
                            raindrops.get(i).onScreen = raindrops.get(i).startOnScreen;
                        } else {
                            raindrops.get(i).onScreen = true;
                        }
                    }

                    if (raindrops.get(i).rotating) {
                        if (raindrops.get(i).clockwise) {
                            raindrops.get(i).rotation += (raindrops.get(i).rotationStep);
                        } else {
                            raindrops.get(i).rotation -= (raindrops.get(i).rotationStep);
                        }
                    }

                    if (raindrops.get(i).scaling) {

                        // Scale runs between 0 and 1: mode 1 snaps back to 1 at 0, so the sprite
                        // only shrinks; mode 2 snaps to 0 at 1, so it only grows; any other mode
                        // bounces between the two.
                        if (raindrops.get(i).scale <= 0) {
                            if (raindrops.get(i).randomPosition) {
                                raindrops.get(i).posX = (random.nextInt((int) (surfaceWidth - (raindrops.get(i).scale * raindrops.get(i).bitmap.getWidth()))));
                                raindrops.get(i).posY = (random.nextInt((int) (surfaceHeight - (raindrops.get(i).scale * raindrops.get(i).bitmap.getHeight()))));
                            }
                            raindrops.get(i).growing = true;
                            if (raindrops.get(i).scaleMode == 1) {
                                raindrops.get(i).growing = false;
                                raindrops.get(i).scale = 1;
                            }
                        } else if (raindrops.get(i).scale >= 1) {
                            raindrops.get(i).growing = false;
                            if (raindrops.get(i).scaleMode == 2) {
                                raindrops.get(i).growing = true;
                                raindrops.get(i).scale = 0;
                            }
                        }

                        if (raindrops.get(i).growing) {
                            raindrops.get(i).scale += (raindrops.get(i).scaleStep);
                        } else {
                            raindrops.get(i).scale -= (raindrops.get(i).scaleStep);
                        }

                    }

                    if (raindrops.get(i).fading) {

                        // Alpha turns around one step inside its limits: at alphaStep or below it
                        // starts fading in, and at maxAlpha - alphaStep or above it fades out.
                        // Mode 1 jumps back to maxAlpha, mode 2 jumps to 0.
                        if (raindrops.get(i).alpha <= raindrops.get(i).alphaStep) {
                            if (raindrops.get(i).randomPosition) {
                                raindrops.get(i).posX = (random.nextInt((int) (surfaceWidth - (raindrops.get(i).scale * raindrops.get(i).bitmap.getWidth()))));
                                raindrops.get(i).posY = (random.nextInt((int) (surfaceHeight - (raindrops.get(i).scale * raindrops.get(i).bitmap.getHeight()))));
                            }
                            raindrops.get(i).fadingIn = true;
                            if (raindrops.get(i).fadeMode == 1) {
                                raindrops.get(i).fadingIn = false;
                                raindrops.get(i).alpha = raindrops.get(i).maxAlpha;
                            }
                        } else if (raindrops.get(i).alpha >= (raindrops.get(i).maxAlpha - raindrops.get(i).alphaStep)) {
                            raindrops.get(i).fadingIn = false;
                            if (raindrops.get(i).fadeMode == 2) {
                                raindrops.get(i).fadingIn = true;
                                raindrops.get(i).alpha = 0;
                            }
                        }

                        if (raindrops.get(i).fadingIn) {
                            raindrops.get(i).alpha += (raindrops.get(i).alphaStep);
                        } else {
                            raindrops.get(i).alpha -= (raindrops.get(i).alphaStep);
                        }

                    }
                } else {
                    // When the countdown reaches 0 the sprite jumps to a random point and the
                    // countdown restarts at jumpInterval; it then drops by 20 every frame.
                    if (raindrops.get(i).jumpTimer <= 0) {
                        raindrops.get(i).posX = (random.nextInt((int) (surfaceWidth - raindrops.get(i).scale * (raindrops.get(i).bitmap.getWidth()))));
                        raindrops.get(i).posY = (random.nextInt((int) (surfaceHeight - raindrops.get(i).scale * (raindrops.get(i).bitmap.getHeight()))));
                        raindrops.get(i).jumpTimer = raindrops.get(i).jumpInterval;
                    }
                    raindrops.get(i).jumpTimer -= 20;
                }
            }
		}
		
		void drawOverlay(Canvas c)
		{
			// hook for drawing an overlay; nothing to draw here.
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key)
		{
			backgroundOption = prefs.getString("optionBackground",
					GIFCleanWallpaperActivity.this.getString(R.string.firstPicture));
			densityOption = GIFCleanWallpaperActivity.this.prefs.getString("optionFour",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsDensity));
			speedOption = GIFCleanWallpaperActivity.this.prefs.getString("optionFive",
					GIFCleanWallpaperActivity.this.getString(R.string.firstRainDropsSpeed));
			rain = GIFCleanWallpaperActivity.this.prefs.getBoolean("Rain", true);
			raindropsEnabled = GIFCleanWallpaperActivity.this.prefs.getBoolean("Raindrops", true);
			displayHeight = getResources().getDisplayMetrics().heightPixels;
			displayWidth = getResources().getDisplayMetrics().widthPixels;
			gifStream = getResources()
					.openRawResource(
							getResources().getIdentifier(
									"raw/s"
											+ Integer.parseInt(backgroundOption
													.substring(2)), "raw",
									getPackageName()));
			if (gifStream != null)
			{
				movie = Movie.decodeStream(gifStream);
				duration = movie.duration();
				if (duration <= 0)
				{
					duration = 1;
				}
				try
				{
					gifStream.close();
				}
				catch (IOException e)
				{
				}
				gifStream = null;
			}
			// Called from the constructor before any surface exists, surfaceWidth and
			// surfaceHeight are 0 and these scales come out 0 until onSurfaceChanged recomputes
			// them.
			scaleX = surfaceWidth / (1f * movie.width());
			scaleY = surfaceHeight / (1f * movie.height());
			// Resetting to -1 makes the newly loaded movie start from its first frame on the next
			// draw.
			frameTime = -1;
			if (speedOption.equals("normal"))
			{
				speedFactor = 2;
			}
			else if (speedOption.equals("slow"))
			{
				speedFactor = 0;
			}
			else if (speedOption.equals("fast"))
			{
				speedFactor = 4;
			}
			raindrops = new ArrayList<RainDrop>();
			scaledFlag = false;
			resetElements();
		}
	}

}
