/*
 * Stand-in for android.graphics.Movie, whose GIF decoder is native code that Robolectric lacks
 * (there decodeStream gives null). This shadow decodes the GIF with the JDK's javax.imageio,
 * lays each frame over the ones before it at its offset, and draws the frame for the time set.
 * Registered for every test in robolectric.properties.
 */
package com.valdario.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Element;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * decodeStream builds a Movie by reflection and fills its shadow through decode, which composes
 * each GIF frame into a full-size ARGB copy and records cumulative end times. draw then shows the
 * first frame whose end is after the time from setTime. With two 500 ms frames, frameEnds is [500,
 * 1000], so time 700 draws the second frame and duration gives 1000.
 */
@Implements(Movie.class)
public class ShadowMovie {

	private final List<int[]> frames = new ArrayList<int[]>();
	/** The time at which each frame ends, in ms from the start. */
	private final List<Integer> frameEnds = new ArrayList<Integer>();
	private int width, height, time;

	@Implementation
	protected static Movie decodeStream(InputStream is) {
		if (is == null) {
			return null;
		}
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowMovie shadow = Shadow.extract(movie);
		try {
			shadow.decode(is);
		} catch (IOException e) {
			return null;
		}
		return shadow.frames.isEmpty() ? null : movie;
	}

	private void decode(InputStream is) throws IOException {
		ImageInputStream input = ImageIO.createImageInputStream(is);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(input);
		Element screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
				"LogicalScreenDescriptor");
		width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
		height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
		BufferedImage composed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = composed.createGraphics();
		int end = 0;
		for (int i = 0; i < reader.getNumImages(true); i++) {
			BufferedImage image = reader.read(i);
			Element metadata = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			Element descriptor = child(metadata, "ImageDescriptor");
			Element control = child(metadata, "GraphicControlExtension");
			int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
			int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
			graphics.drawImage(image, left, top, null);
			int[] pixels = new int[width * height];
			composed.getRGB(0, 0, width, height, pixels, 0, width);
			frames.add(pixels);
			end += control == null ? 0 : 10 * Integer.parseInt(control.getAttribute("delayTime"));
			frameEnds.add(end);
			if (control != null && control.getAttribute("disposalMethod").equals("restoreToBackgroundColor")) {
				graphics.setComposite(AlphaComposite.Clear);
				graphics.fillRect(left, top, image.getWidth(), image.getHeight());
				graphics.setComposite(AlphaComposite.SrcOver);
			}
		}
		graphics.dispose();
		reader.dispose();
	}

	private static Element child(Object node, String name) {
		return (Element) ((Element) node).getElementsByTagName(name).item(0);
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return frameEnds.get(frameEnds.size() - 1);
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		time = relativeMilliseconds;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		int frame = 0;
		while (frame < frames.size() - 1 && time >= frameEnds.get(frame)) {
			frame++;
		}
		canvas.drawBitmap(Bitmap.createBitmap(frames.get(frame), width, height, Bitmap.Config.ARGB_8888),
				x, y, paint);
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}
}
