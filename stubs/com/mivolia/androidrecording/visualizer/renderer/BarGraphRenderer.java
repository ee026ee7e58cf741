/*
 * Stand-in for the outside recording library com.mivolia.androidrecording, which no registry
 * serves: written from its callers in this project, with only the members they use.
 */
package com.mivolia.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a bar for every divisions-th FFT value, as tall as its magnitude in decibels, from the
 * bottom edge, or from the top when top is set.
 */
public class BarGraphRenderer {

	/** 10 log10 of the largest magnitude, 128 squared twice. */
	private static final float MAX_DB = 45f;

	private final int divisions;
	private final Paint paint;
	private final boolean top;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		this.divisions = divisions;
		this.paint = paint;
		this.top = top;
	}

	public void render(Canvas canvas, byte[] fft, Rect rect) {
		// Each bar reads a value and the one after it, the pair Visualizer stores for a bin.
		int bars = (fft.length - 2) / divisions + 1;
		float[] points = new float[bars * 4];
		for (int i = 0; i < bars; i++) {
			byte real = fft[divisions * i];
			byte imaginary = fft[divisions * i + 1];
			int magnitude = real * real + imaginary * imaginary;
			float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0f;
			float height = rect.height() * db / MAX_DB;
			float x = rect.left + rect.width() * i / (float) bars;
			points[i * 4] = x;
			points[i * 4 + 2] = x;
			points[i * 4 + 1] = top ? rect.top : rect.bottom;
			points[i * 4 + 3] = top ? rect.top + height : rect.bottom - height;
		}
		canvas.drawLines(points, paint);
	}
}
