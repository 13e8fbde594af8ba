/*
 * Inflates a grid tile with an icon, a name and a description into itself and fills them from XML
 * attributes; setCount later replaces the description with a number.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.values.Styleable;

import audio.effect.music.equalizer.musicplayer.R;

import app.res.DrawableLoader;

public class MainGridItemView extends LinearLayout {
	private ImageView imageView;
	private TextView nameView, descriptionView;

	public MainGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_main_grid_item, this);
		imageView = findViewById(R.id.main_grid_item_image);
		nameView = findViewById(R.id.main_grid_item_name);
		descriptionView = findViewById(R.id.main_grid_item_des);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MainGridItemView);
		int imageRes = typedArray.getResourceId(1, 0);
		// A resource id of 0 means the image attribute was not set, so the layout's own image is
		// kept.
		if (imageRes != 0)
			imageView.setImageDrawable(DrawableLoader.getDrawable(getContext(), imageRes));
		// Index 2 is the name and index 0 the description; a string attribute that is not set
		// gives null text.
		nameView.setText(typedArray.getString(2));
		descriptionView.setText(typedArray.getString(0));
		typedArray.recycle();
	}

	public void setCount(int count) {
		descriptionView.setText(String.valueOf(count));
	}
}
