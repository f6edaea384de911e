/*
 * Stand-in for the phone's display: a shadow of android.view.Surface whose lockCanvas gives a
 * Canvas on a Bitmap the size of the display, and whose unlockCanvasAndPost keeps that Bitmap as
 * the last frame shown. Apply it with @Config(shadows = ShadowDisplaySurface.class) under
 * @GraphicsMode(NATIVE), on wallpaper runs only: an Activity's renderer spins on it.
 */
package com.valdario.stubs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Surface.class)
public class ShadowDisplaySurface {

	/** The frame that was posted last, on any surface. */
	public static Bitmap lastFrame;
	private Bitmap buffer;

	@Implementation
	protected Canvas lockCanvas(Rect inOutDirty) {
		DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
		buffer = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		return new Canvas(buffer);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		lastFrame = buffer;
	}
}
