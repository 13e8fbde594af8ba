/*
 * Draws a bar visualizer from waveform bytes, or hands all drawing to a VisualizerRenderer when
 * one is set. setVisualizerData resamples the bytes to one value per bar. computeLines turns each
 * value into two vertical segments in linePoints, a bar and a falling peak cap. onDraw paints them
 * with one drawLines call. linePoints and peakHeights persist between frames because each cap's
 * new position is computed from its previous one.
 */
package com.prisario.music.model.player.equalizer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import app.visualizer.VisualizerManager;
import app.visualizer.VisualizerRenderer;

public class VisualizerView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float peakMargin;
	private float barWidth;
	private float fallGravity;
	private float barSpacing;
	private int barColor;
	private float[] linePoints;
	private byte[] waveformBuffer;
	private int[] peakHeights;
	private VisualizerRenderer renderer;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		// Attributes are read by styleable index, with the given defaults used when an attribute
		// is absent.
		TypedArray typedArray = resources.obtainAttributes(attrs, com.prisario.equalizer.R.styleable.VisualizerView);
		peakMargin = typedArray.getDimension(4, 4);
		barWidth = typedArray.getDimension(1, 4);
		fallGravity = typedArray.getFloat(3, 1);
		barSpacing = typedArray.getDimension(2, 4);
		barColor = typedArray.getColor(0, 0xffffffff);
		typedArray.recycle();
		// Width is still 0 during construction, so this returns at once and onDraw computes the
		// lines later.
		computeLines(null, true);
	}

	private void computeLines(byte[] data, boolean reset) {
		if (getWidth() == 0)
			return;
		if (this.barSpacing == 0)
			return;
		int width = getWidth();
		int height = getHeight();
		// Bars step by barWidth + barSpacing; with width 100, barWidth 4 and barSpacing 4 this
		// gives (100 - 4) / 8 = 12 bars, and startX is (100 - 96 - 4) / 2 + 4 + 2 = 6, so bar x
		// runs from 6 to 94.
		int barCount = (int) ((width - this.barWidth) / (this.barWidth + this.barSpacing));
		float[] lines = getLineBuffer(barCount);
		float startX = (width - (this.barWidth + this.barSpacing) * barCount - this.barWidth) / 2.0F + this.barWidth + this.barSpacing / 2.0F;
		data = resampleWaveform(barCount, data);
		int[] peakHeights = getPeakHeights(barCount);
		float maxBarHeight = height - this.peakMargin - this.barSpacing;
		int index = 0;
		while (index < barCount) {
			float x = (this.barWidth + this.barSpacing) * index + startX;
			float level;
			float peakY;
			// A reset gives each bar zero length at the bottom and rests its cap at height -
			// peakMargin - barSpacing.
			if (reset) {
				level = height - this.peakMargin - this.barSpacing;
				lines[(index * 8)] = x;
				lines[(index * 8 + 1)] = height;
				lines[(index * 8 + 2)] = x;
				lines[(index * 8 + 3)] = height;
				lines[(index * 8 + 4)] = x;
				lines[(index * 8 + 5)] = height;
				lines[(index * 8 + 6)] = x;
				lines[(index * 8 + 7)] = (level + this.barSpacing);
			} else {
				// Bar height is the byte's magnitude over 256 times the view height, capped at
				// maxBarHeight; height 200 and byte -64 give 50, a bar from y 200 up to 150.
				level = Math.min(maxBarHeight, Math.abs(data[index]) / 256.0F * height);
				lines[(index * 8)] = x;
				lines[(index * 8 + 1)] = height;
				lines[(index * 8 + 2)] = x;
				lines[(index * 8 + 3)] = (height - level);
				// The cap falls from its previous y by gravity times steps squared over two, where
				// steps counts frames since it last rested on its bar; if it would drop below the
				// bar top less spacing and margin (142 in the example above), it snaps there and
				// the count restarts at 0, otherwise it keeps falling and the count grows.
				int fallSteps = peakHeights[index];
				peakY = lines[(index * 8 + 5)] + fallGravity * fallSteps * fallSteps / 2.0F;
				level = height - level - this.barSpacing - this.peakMargin;
				if (peakY > level) {
					peakHeights[index] = 0;
				} else {
					level = peakY;
					peakHeights[index] = (fallSteps + 1);
				}
				lines[(index * 8 + 4)] = x;
				lines[(index * 8 + 5)] = level;
				lines[(index * 8 + 6)] = x;
				lines[(index * 8 + 7)] = (level + this.barSpacing);
			}
			index += 1;
		}
		this.linePoints = lines;
	}

	/**
	 * Draws with the renderer instead of the bars; it gets the spectrum while the view is attached.
	 */
	public void setRenderer(VisualizerRenderer renderer) {
		// The old renderer is unregistered and released; the new one gets the padded bounds at
		// once if the view has a width, and is registered with VisualizerManager only while
		// attached, otherwise onAttachedToWindow registers it.
		if (this.renderer != null) {
			VisualizerManager.getInstance().removeCallback(this.renderer);
			this.renderer.release();
		}
		this.renderer = renderer;
		if (renderer != null && getWidth() > 0) {
			renderer.onBoundsChanged(new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()));
		}
		if (renderer != null && isAttachedToWindow()) {
			VisualizerManager.getInstance().addCallback(renderer);
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (renderer != null) {
			VisualizerManager.getInstance().addCallback(renderer);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (renderer != null) {
			VisualizerManager.getInstance().removeCallback(renderer);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (renderer != null) {
			renderer.onBoundsChanged(new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer != null) {
			renderer.onDraw(canvas);
			return;
		}
		if (this.linePoints == null) {
			this.computeLines(null, true);
		}
		if (this.linePoints == null)
			return;
		this.paint.setColor(this.barColor);
		// Stroke width comes from barSpacing, which is also the length of each cap segment.
		this.paint.setStrokeWidth(this.barSpacing);
		canvas.drawLines(this.linePoints, this.paint);
	}

	/**
	 * Fits data to count bytes in a reused buffer: longer data is sampled every data.length /
	 * count bytes (1024 bytes for 12 bars takes indices 0, 85, ..., 935), shorter data is spread
	 * every count / data.length slots with zeros between (4 bytes over 12 bars fill slots 0, 3, 6,
	 * 9), and null data gives all zeros.
	 */
	private byte[] resampleWaveform(int count, byte[] data) {
		if ((this.waveformBuffer == null) || (this.waveformBuffer.length != count))
			this.waveformBuffer = new byte[count];
		byte[] buffer = this.waveformBuffer;
		int i;
		if ((data != null) && (buffer.length < data.length)) {
			int step = data.length / buffer.length;
			count = data.length - 1;
			i = 0;
			while (i < buffer.length) {
				buffer[i] = data[Math.min(i * step, count)];
				i++;
			}
		} else {
			Arrays.fill(buffer, (byte) 0);
			if (data != null) {
				int step = buffer.length / data.length;
				count = 0;
				while (count < data.length) {
					buffer[(count * step)] = data[count];
					count++;
				}
			}
		}
		return buffer;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling resets the bars to empty, and setVisualizerData ignores data until the view is
		// enabled again.
		if (!enabled) {
			this.computeLines(null, true);
		}

		super.setEnabled(enabled);
	}

	public void setVisualizerData(byte[] data) {
		if (isEnabled()) {
			computeLines(data, false);
			// postInvalidate allows the data to arrive on a thread other than the UI thread.
			postInvalidate();
		}
	}

	private int[] getPeakHeights(int length) {
		if ((this.peakHeights == null) || (this.peakHeights.length != length)) {
			this.peakHeights = new int[length];
			Arrays.fill(this.peakHeights, 10);
		}
		return this.peakHeights;
	}

	private float[] getLineBuffer(int length) {
		if ((this.linePoints == null) || (this.linePoints.length != length * 4 * 2)) {
			this.linePoints = new float[length * 4 * 2];
			// Filling with the height puts every cap at the bottom edge until a data frame moves
			// it.
			Arrays.fill(this.linePoints, getHeight());
		}
		return this.linePoints;
	}
}
