/*
 * Stand-in for the outside recording library com.mivolia.androidrecording, which no registry
 * serves: written from its callers in this project, with only the members they use.
 */
package com.mivolia.androidrecording.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mivolia.androidrecording.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest FFT data with each of its renderers.
 */
public class VisualizerView extends View {

	private final List<BarGraphRenderer> renderers = new ArrayList<BarGraphRenderer>();
	private final Rect rect = new Rect();
	private byte[] fftBytes;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addRenderer(BarGraphRenderer renderer) {
		renderers.add(renderer);
	}

	public void updateVisualizerFFT(byte[] bytes) {
		fftBytes = bytes;
		invalidate();
	}

	public void release() {
		renderers.clear();
		fftBytes = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fftBytes == null) {
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		for (BarGraphRenderer renderer : renderers) {
			renderer.render(canvas, fftBytes, rect);
		}
	}
}
