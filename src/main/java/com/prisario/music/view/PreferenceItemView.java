/*
 * Settings row bound to one boolean in a named PreferenceStore, showing a title, a summary,
 * optional tips and a SelectBox whose drawable comes from XML. Touches anywhere on the row go to
 * onClick. Unless an outside click listener has been set, onClick flips the value. updateSelected
 * is the shared path that saves the value, swaps the summary text and notifies changeListener,
 * each depending on its flags.
 */
package com.prisario.music.view;

import app.util.DensityUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.values.Styleable;

import audio.effect.music.equalizer.musicplayer.R;

import app.res.DrawableLoader;

import app.preference.PreferenceStore;

public class PreferenceItemView extends ConstraintLayout implements View.OnClickListener {
    private TextView summaryView;
    private TextView tipsView;
    private SelectBox selectBox;
    private OnClickListener clickListener;
    private OnPreferenceChangedListener changeListener;

    private PreferenceStore preferences;
    private String summaryOff, summaryOn, preferenceKey;
    private boolean defaultValue;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_list_item, this);
        // Attributes are read by index: 6 title, 2 store name, 5 and 4 the on and off summaries, 3
        // key, 1 default value, 0 drawable resource.
        TypedArray typedArray = context.getResources().obtainAttributes(attrs, Styleable.PreferenceItemView);
        String title = typedArray.getString(6);
        String preferenceName = typedArray.getString(2);
        summaryOn = typedArray.getString(5);
        summaryOff = typedArray.getString(4);
        preferenceKey = typedArray.getString(3);
        defaultValue = typedArray.getBoolean(1, false);
        int normal = typedArray.getResourceId(0, -1);
        Drawable drawable = normal == -1 ? null : DrawableLoader.getDrawable(context, normal);
        typedArray.recycle();
        preferences = new PreferenceStore(preferenceName);
        TextView titleView = findViewById(R.id.title);
        selectBox = findViewById(R.id.checkbox);
        selectBox.setOnClickListener(this);
        summaryView = findViewById(R.id.summary);
        tipsView = findViewById(R.id.tips);
        boolean isSelect = false;
        if (drawable != null) {
            selectBox.setVisibility(VISIBLE);
            selectBox.setImageDrawable(drawable);
            // Without a key there is nothing to load, so the box starts unselected.
            if (preferenceKey != null) {
                updateSelected(preferences.getBoolean(preferenceKey, defaultValue), false, false);
                isSelect = selectBox.isSelected();
            } else {
                updateSelected(false, false, false);
            }
        } else {
            selectBox.setVisibility(GONE);
        }
        if (title != null) {
            titleView.setText(title);
        }
        // With a drawable, updateSelected has already set the summary. Without one, isSelect stays
        // false and summaryOn is shown when present.
        if (summaryOff != null || summaryOn != null) {
            String summary = null;
            if (isSelect && summaryOff != null) {
                summary = summaryOff;
            } else {
                if (summaryOn != null) {
                    summary = summaryOn;
                }
            }
            if (summary != null && drawable == null) {
                summaryView.setText(summary);
            }
        } else {
            summaryView.setVisibility(GONE);
        }
        // The toggle drawable gets a 56dp wide box and the arrow 42dp; other drawables keep the
        // inflated layout's size.
        if (normal == R.drawable.vector_toggle_selector) {
            selectBox.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 56), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (normal == R.drawable.vector_arrow_right) {
            selectBox.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 42), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Registered through super because the overridden setOnClickListener stores any other
        // listener as an outside listener instead.
        super.setOnClickListener(this);
    }

    /**
     * save writes the value to the store when a key exists, and layout decides whether
     * changeListener is told. An unchecked box with summaryOff set shows summaryOff. Otherwise
     * summaryOn is shown if set, and if neither applies the text stays as it was.
     */
    private void updateSelected(boolean isSelected, boolean layout, boolean save) {
        if (save && preferenceKey != null) {
            preferences.putBoolean(preferenceKey, isSelected);
        }
        selectBox.setSelected(isSelected);
        String summary = null;
        if (!isSelected && summaryOff != null) {
            summary = summaryOff;
        } else {
            if (summaryOn != null) {
                summary = summaryOn;
            }
        }
        if (summary != null) {
            summaryView.setText(summary);
        }
        if (layout) {
            OnPreferenceChangedListener changeListener = this.changeListener;
            if (changeListener != null) {
                changeListener.onPreferenceChanged(this, isSelected);
            }
        }
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences.getPreferences();
    }

    @Override
    public boolean isSelected() {
        return selectBox.isSelected();
    }

    @Override
    public void onClick(View v) {
        // An outside listener takes over the click completely, so the value is neither flipped nor
        // saved.
        if (clickListener != null) {
            clickListener.onClick(v);
        } else {
            this.updateSelected(!selectBox.isSelected(), true, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every touch keeps children, the SelectBox included, from handling taps, so
        // each tap on the row reaches this row's onClick.
        return true;
    }

    public void setDefaultValue(boolean value) {
        defaultValue = value;
        // Re-reads the stored value with the new default and does not write it back.
        loadValue(false);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != this) {
            this.clickListener = onClickListener;
        } else {
            super.setOnClickListener(onClickListener);
        }
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        changeListener = listener;
    }

    /**
     * Saves the new state but never notifies changeListener.
     */
    @Override
    public void setSelected(boolean isSelected) {
        updateSelected(isSelected, false, true);
    }

    /**
     * Makes the summary visible again even if the constructor hid it. A later unchecked update may
     * still replace the text with summaryOff.
     */
    public void setSummaryOn(String summaryOn) {
        this.summaryOn = summaryOn;
        summaryView.setVisibility(VISIBLE);
        summaryView.setText(summaryOn);
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(VISIBLE);
    }

    /**
     * The argument is passed as updateSelected's save flag, so it decides whether the loaded value
     * is written back; changeListener is never notified from here.
     */
    public void loadValue(boolean layout) {
        if (preferenceKey != null) {
            updateSelected(preferences.getBoolean(preferenceKey, defaultValue), false, layout);
        }
    }

    /**
     * Called only when the user's click flips the value.
     */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean isSelected);
    }
}
