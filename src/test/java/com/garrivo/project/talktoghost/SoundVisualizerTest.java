/*
 * Checks that the visualizer's bars follow the microphone level. It draws the visualizer once
 * during silence and once during a loud tone, then compares how many pixels each drawing painted.
 */
package com.garrivo.project.talktoghost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundVisualizerTest {

	/**
	 * Counts the non-transparent pixels in a fresh drawing of the view.
	 */
	private static int paintedPixels(View view) throws InterruptedException {
		// The Microphone returns data at the real rate, so 1024 samples take about 23 ms. Sleeping
		// 300 ms lets new FFT buffers arrive before the looper runs the invalidations they queued.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int painted = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// A new ARGB_8888 bitmap starts as all zeros, so any pixel that is not zero was
				// painted by the draw.
				if (bitmap.getPixel(x, y) != 0) {
					painted++;
				}
			}
		}
		return painted;
	}

	@Test
	public void barsFollowTheMicrophone() throws Exception {
		Microphone microphone = Microphone.install(0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.launchScanner).performClick();
		View visualizerView = activity.findViewById(R.id.visualizerView);

		int silence = paintedPixels(visualizerView);
		// Changing the amplitude takes effect on the next read, because the field is volatile.
		microphone.amplitude = 20000;
		int tone = paintedPixels(visualizerView);
		controller.pause().stop().destroy();

		assertTrue("silence " + silence + ", tone " + tone, tone > silence);
	}
}
