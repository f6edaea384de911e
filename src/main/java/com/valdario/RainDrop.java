package com.valdario;

import android.graphics.Bitmap;

/**
 * One sprite of a wallpaper: its bitmap and the state that the engines draw and step every 20 ms
 * frame. setFade, setScaling and setRotation take the time of one sweep in ms (alpha from maxAlpha
 * to 0, scale from 1 to 0, one full turn) and turn it into the step of one frame.
 */
public class RainDrop {

	public Bitmap bitmap;
	public float posX, posY, startX, startY;
	public float scale = 1, startScale = 1;
	public int alpha = 255, maxAlpha = 255;
	public float rotation, startRotation;
	public int speed, direction;
	public boolean moving;
	/** Nothing sets jumping, so the jump timer never runs. */
	public boolean jumping;
	public int jumpTimer, jumpInterval;
	public boolean onScreen, startOnScreen, randomPosition;
	public boolean rotating, clockwise;
	public float rotationStep;
	public boolean scaling, growing;
	public int scaleMode;
	public float scaleStep;
	public boolean fading, fadingIn;
	public int fadeMode, alphaStep;

	public RainDrop(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRandomPosition(boolean randomPosition) {
		this.randomPosition = randomPosition;
	}

	/**
	 * direction is in degrees (90 moves straight down) and speed in pixels per frame; the drop
	 * is put at its start.
	 */
	public void setMovement(boolean moving, int direction, int speed, int startX, int startY,
			boolean startOnScreen) {
		this.moving = moving;
		this.direction = direction;
		this.speed = speed;
		this.startX = startX;
		this.startY = startY;
		this.startOnScreen = startOnScreen;
		posX = startX;
		posY = startY;
		onScreen = startOnScreen;
	}

	public void setFade(boolean fading, int ms, int maxAlpha, int fadeMode) {
		this.fading = fading;
		this.maxAlpha = maxAlpha;
		this.fadeMode = fadeMode;
		alphaStep = maxAlpha * 20 / ms;
		alpha = maxAlpha;
	}

	public void setFading(boolean fading, int ms, int maxAlpha, int fadeMode) {
		setFade(fading, ms, maxAlpha, fadeMode);
	}

	public void setScaling(boolean scaling, int ms, float startScale, int scaleMode) {
		this.scaling = scaling;
		this.startScale = startScale;
		this.scaleMode = scaleMode;
		scaleStep = 20f / ms;
		scale = startScale;
	}

	public void setRotation(boolean rotating, float ms, float startRotation, boolean clockwise) {
		this.rotating = rotating;
		this.startRotation = startRotation;
		this.clockwise = clockwise;
		rotationStep = 360 * 20 / ms;
		rotation = startRotation;
	}

	public void setRotating(boolean rotating, float ms, float startRotation, boolean clockwise) {
		setRotation(rotating, ms, startRotation, clockwise);
	}
}
