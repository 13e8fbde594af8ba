/*
 * Hosts one audio visualizer effect chosen by index, passes FFT data to it and requests a redraw
 * after each update. The effect draws itself over the view's full width and height. Its color is
 * either the caller's color or, when default colors are enabled, a preset color picked by the
 * effect index.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import visualizer.EffectDrawable;
import visualizer.SpectrumEffect;
import visualizer.BarEffect;
import visualizer.CircleEffect;
import visualizer.WaveEffect;
import visualizer.DotEffect;
import visualizer.LineEffect;
import visualizer.RingEffect;

public class EffectView extends View {
	private EffectDrawable effect;
    public boolean enableClip;
	private int effectIndex;
	private int color = 0xffcabfa3;
	private boolean enabledDefaultColor;
	/**
	 * One preset for each effect index, 0 to 6.
	 */
	private int[] presetColors = {0xffff6ee2, 0xffe6bd8d, 0xff7bbabc, 0xff8db4e6, 0xffe68d90, 0xff8de6c5, 0xffffffff};
	public boolean playState = true;

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public EffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		// Index 0 makes the spectrum effect the starting one.
		setEffectDrawable(0);
	}

	public void setAudioData(byte[] fft) {
		// Null or empty arrays are skipped and cause no redraw.
		if (effect != null && fft != null && fft.length > 0) {
			effect.setAudioData(fft);
			// postInvalidate may be called off the UI thread, so audio data can be fed from a
			// background thread.
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (effect != null) {
			effect.draw(canvas, getWidth(), getHeight());
		}
	}

	public void setColor(int color) {
		this.color = color;
		if (effect != null) {
			// setEnabledDefaultColor only stores its flag, so a change of that flag shows up on
			// the next setColor or setEffectDrawable call.
			effect.setColor(enabledDefaultColor ? presetColors[effectIndex] : color);
		}
	}

	public void setEffectDrawable(int type) {
		switch (type) {
			case 0:
				effect = new SpectrumEffect(getContext(), this);
				break;
			case 1:
				effect = new BarEffect(getContext(), this);
				break;
			case 2:
				effect = new CircleEffect(getContext(), this);
				break;
			case 3:
				effect = new WaveEffect(getContext(), this);
				break;
			case 4:
				effect = new DotEffect(getContext(), this);
				break;
			case 5:
				effect = new LineEffect(getContext(), this);
				break;
			case 6:
				effect = new RingEffect(getContext(), this);
				break;
			// -1 clears the effect and records index -1. Any other unknown value also leaves the
			// effect null but records index 0; for example, type 9 draws nothing yet stores 0.
			default:
				effect = null;
				if (type == -1) break;
				else type = 0;
		}
		// The stored index picks the preset color here and in setColor.
		effectIndex = type;
		if (effect != null) {
			effect.setColor(enabledDefaultColor ? presetColors[effectIndex] : color);
		}
		postInvalidate();
	}

	public void setEnableClip(boolean clip) {
        this.enableClip = clip;
	}

	public void setEnabledDefaultColor(boolean enabledDefaultColor) {
		this.enabledDefaultColor = enabledDefaultColor;
	}

	public void setPlayState(boolean play) {
		this.playState = play;
	}
}
