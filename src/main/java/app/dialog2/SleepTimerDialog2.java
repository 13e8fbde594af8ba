/*
 * Builds a custom sleep timer dialog with hour and minute fields that share one value,
 * totalMinutes. refreshInputs fills the fields from SleepTimerManager. Each field's InputWatcher
 * clamps its input, recomputes totalMinutes and enables Start only when the total is above zero.
 * Start runs the timer for that many minutes, and the close icon reopens SleepTimerDialog. The
 * window keeps the keyboard visible, and the hour field takes focus once the view is laid out.
 */
package app.dialog2;

import android.view.WindowManager;
import app.base.BaseDialog;
import app.musicutil.SleepTimerManager;
import app.theme.ColorTheme;
import app.constant.ThemeManager;
import app.sleep.SleepStopMode;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.KeyboardUtils;
import app.util.StateSets;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SleepTimerDialog2 extends BaseDialog implements View.OnClickListener {
    private TextView cancelView;
    private TextView startView;
    private TextInputEditText hourEdit;
    private TextInputEditText minuteEdit;
    /**
     * Holds hours * 60 + minutes; Start is enabled only while it is above zero.
     */
    private int totalMinutes;

    public static SleepTimerDialog2 create() {
        return new SleepTimerDialog2();
    }

    /**
     * Splits the stored minutes; for example, 125 gives hour 2 and minute 5. A zero part leaves
     * its field untouched, so 60 fills only the hour field.
     */
    private void refreshInputs() {
        totalMinutes = SleepTimerManager.getInstance().getTimerMinutes();
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        if (hour > 0) {
            String hourStr = String.valueOf(hour);
            hourEdit.setText(hourStr);
            hourEdit.setSelection(hourStr.length());
        }
        if (minute > 0) {
            String minuteStr = String.valueOf(minute);
            minuteEdit.setText(minuteStr);
            minuteEdit.setSelection(minuteStr.length());
        }
        // Runs only when the enabled state has to change. The background is reapplied because
        // applyButtonBackground chooses its drawable from isEnabled.
        if ((totalMinutes > 0) != startView.isEnabled()) {
            ViewUtils.setViewEnabled(startView, totalMinutes > 0);
            applyButtonBackground(startView, ThemeManager.getInstance().getTheme());
        }
    }

    private void focusHourInput() {
        hourEdit.requestFocus();
        KeyboardUtils.showKeyboard(hourEdit, activity);
    }

    /**
     * One watcher is attached to each field, and viewId tells it which limit to apply.
     */
    private class InputWatcher implements TextWatcher {
        private int viewId;

        public InputWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (viewId == hourEdit.getId()) {
                // Hours are capped at 99; typing 150 rewrites the field to 99. That setText runs
                // this watcher again, which then sees 99 and stops.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 99) {
                    hourEdit.setText(String.valueOf(99));
                    hourEdit.setSelection(hourEdit.getText().length());
                }
            } else {
                // Minutes are capped at 59 in the same way.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 59) {
                    minuteEdit.setText(String.valueOf(59));
                    minuteEdit.setSelection(s.length());
                }
            }

            // An empty field counts as 0, so hours "1" with empty minutes gives 60.
            int hour = hourEdit.getText().length() > 0 ? Integer.parseInt(hourEdit.getText().toString()) : 0;
            int minute = minuteEdit.getText().length() > 0 ? Integer.parseInt(minuteEdit.getText().toString()) : 0;
            totalMinutes = hour * 60 + minute;

            // Re-evaluated on every keystroke, so clearing both fields disables Start again.
            if ((totalMinutes > 0) != startView.isEnabled()) {
                ViewUtils.setViewEnabled(startView, totalMinutes > 0);
                applyButtonBackground(startView, ThemeManager.getInstance().getTheme());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Tints the cursor through TextView's private fields. It reads the cursor drawable resource
     * id, builds two copies tinted with SRC_IN, and stores them in the editor's cursor drawable
     * field. Any exception is swallowed, leaving the default cursor.
     */
    public static void setCursorColor(EditText view, int color) {
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);

            int mCursorDrawableResInt = mCursorDrawableRes.getInt(view);

            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object mEdit = mEditor.get(view);

            Field mCursorDrawableField = mEdit.getClass().getDeclaredField("mCursorDrawable");
            mCursorDrawableField.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = view.getContext().getResources().getDrawable(mCursorDrawableResInt);
            drawables[1] = view.getContext().getResources().getDrawable(mCursorDrawableResInt);

            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            mCursorDrawableField.set(mEdit, drawables);
        } catch (final Throwable ignored) {
        }
    }

    @Override
    protected int getSoftInputMode() {
        // Keeps the keyboard shown when the dialog opens and resizes the window around it.
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Both states use a 48 dp corner radius. A disabled button gets a flat fill of the theme
     * colour at alpha 153 of 255, about 60%. An enabled one gets a round selector with a pressed
     * colour.
     */
    private void applyButtonBackground(View view, ColorTheme theme) {
        int radius = DensityUtil.dp2px(view.getContext(), 48);
        if (!view.isEnabled()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 153));
            ViewUtils.setBackground(view, drawable);
        } else {
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 452984831, radius));
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("inputLayout".equals(tag) && view instanceof TextInputLayout) {
            TextInputLayout inputLayout = (TextInputLayout) view;
            int[] states1 = StateSets.FOCUSED;
            int[] states2 = StateSets.DEFAULT;
            // The FOCUSED set comes first because a ColorStateList uses the first state set that
            // matches, so focus wins over DEFAULT.
            inputLayout.setBoxStrokeColorStateList(new ColorStateList(new int[][]{states1, states2},
                    new int[]{theme.getThemeColor(), theme.getSecondaryTextColor()}));
            inputLayout.setDefaultHintTextColor(new ColorStateList(new int[][]{states1, states2},
                    new int[]{theme.getThemeColor(), theme.getSecondaryTextColor()}));
            return true;
        }
        if ("dialogButtonCancel".equals(tag)) {
            // Cancel button colours are picked by light or dark theme, with a 48 dp corner radius.
            int rippleColor = theme.isLightTheme() ? 436207616 : 452984831;
            int bgColor = theme.isLightTheme() ? 218103808 : 872415231;
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            int textColor = theme.isLightTheme() ? 0x8A000000 : Color.WHITE;
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(bgColor, rippleColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonStart".equals(tag)) {
            applyButtonBackground(view, theme);
            return true;
        }
        if ("inputEditText".equals(tag)) {
            // Android 10 (API 29) and later expose setTextCursorDrawable, so a 2 by 20 dp bar in
            // the theme colour is set directly. Earlier versions go through setCursorColor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(theme.getThemeColor());
                gradientDrawable.setSize(DensityUtil.dp2px(activity, 2), DensityUtil.dp2px(activity, 20));
                ((TextInputEditText) view).setTextCursorDrawable(gradientDrawable);
            } else {
                setCursorColor(((TextInputEditText) view), theme.getThemeColor());
            }
            ((TextInputEditText) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // Every click closes the dialog first, so Start with zero minutes just closes without
        // starting anything.
        dismiss();
        if (view.getId() == R.id.start_tv) {
            if (totalMinutes <= 0) {
                return;
            }
            SleepTimerManager.getInstance().start(activity, totalMinutes, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
        } else if (view.getId() == R.id.close_image) {
            // Opens SleepTimerDialog through the host fragment manager after this dialog has been
            // dismissed.
            SleepTimerDialog.newInstance().show(getHostFragmentManager(), null);
        }
    }

    @Override
    protected float[] getCornerRadii() {
        float[] radius = new float[8];
        // Only the first four of the eight values get 16 dp. In the usual radii order these are
        // the x and y radii of the first two corners, and the rest stay 0.
        Arrays.fill(radius, 0, 4, DensityUtil.dp2px(activity, 16));
        return radius;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sleep_custom, null);

        hourEdit = rootView.findViewById(R.id.hour_edit);
        // Watchers are attached before refreshInputs, so the text it sets runs through them and
        // sets totalMinutes and Start the same way typing would.
        hourEdit.addTextChangedListener(new InputWatcher(hourEdit.getId()));

        minuteEdit = rootView.findViewById(R.id.min_edit);
        minuteEdit.addTextChangedListener(new InputWatcher(minuteEdit.getId()));

        cancelView = rootView.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(this);

        startView = rootView.findViewById(R.id.start_tv);
        startView.setOnClickListener(this);
        startView.setTextColor(Color.WHITE);

        rootView.findViewById(R.id.close_image).setOnClickListener(this);

        // This must run after startView is found, because it reads and changes that view's enabled
        // state.
        refreshInputs();
        // Posted so that focus and the keyboard request run after the view is attached to the
        // window.
        hourEdit.post(this::focusHourInput);
        return rootView;
    }
}
