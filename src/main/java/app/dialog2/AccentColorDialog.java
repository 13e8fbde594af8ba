/*
 * Lets the user pick an accent color either from a grid of preset colors or from a free color
 * picker. The two are pages of a ViewFlipper that fade in and out over 150 ms. The pending choice
 * lives in selectedColor, which the preset callback, the picker callback and the default-color
 * toggle all overwrite. Of the click paths, only the OK button hands it to the theme provider.
 * Each path also marks the default option as selected exactly when the color equals the theme's
 * tint color. onCreateView has to run before any callback, because it creates every view the
 * callbacks touch.
 */
package app.dialog2;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.ScreenUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;
import app.adapter.AccentColorAdapter;

import com.prisario.music.view.ColorPickerView;
import decoration.GridSpacingDecoration;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

public class AccentColorDialog extends ThemedDialog
        implements AccentColorAdapter.AccentColorListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    /**
     * Both views are always given the same selected state, so together they act as one toggle
     * meaning "use the theme's tint color".
     */
    private View defaultSelectView, defaultTextView;
    /**
     * Back button, visible only while the picker page (flipper child 1) is shown.
     */
    private View previousView;
    /**
     * Color that OK will apply; onCreateView starts it at the current theme color.
     */
    private int selectedColor;
    /**
     * Theme captured in onCreateView; its tint color is the reference for the default option in
     * every callback.
     */
    private ColorTheme theme;

    private ViewFlipper flipper;
    private ColorPickerView colorPicker;
    private RecyclerView colorRecycler;
    private AccentColorAdapter colorAdapter;

    /**
     * Sizes the picker to the flipper's current height. The work is posted to the picker so it
     * runs after a layout pass, when flipper.getHeight() holds a measured value instead of 0. It
     * is called from onStart and after configuration changes, where the available height can
     * change.
     */
    private void updatePickerHeight() {
        if (this.colorPicker != null) {
            this.colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * Switches to the picker page and shows the back button so the user can return to the preset
     * grid.
     */
    @Override
    public void onCustomColorClick() {
        this.flipper.setDisplayedChild(1);
        this.previousView.setVisibility(View.VISIBLE);
    }

    /**
     * A short landscape screen (height under 500 as ScreenUtils reports it) gets 90% of the screen
     * width, e.g. 800 → 720; otherwise the base width is used.
     */
    @Override
    protected int getDialogWidth(Configuration configuration) {
        if (ScreenUtils.isLandscape(configuration) && ScreenUtils.getScreenHeight(this.activity) < 500) {
            return (int) (ScreenUtils.getScreenWidth(this.activity) * 0.9f);
        }
        return super.getDialogWidth(configuration);
    }

    /**
     * Picker callback. It leaves the picker alone because the picker is the source of the change,
     * and it does not move the grid's highlighted preset.
     */
    @Override
    public void onColorChanged(int color) {
        this.selectedColor = color;
        boolean def = color == this.theme.getTintColor();
        this.defaultSelectView.setSelected(def);
        this.defaultTextView.setSelected(def);
    }

    /**
     * The select-box icon gets a state list: a fixed light or dark color when unselected, the tint
     * color when selected. The message text uses the text color, switching to tint when selected,
     * so setSelected on the default views recolors them. Other tags fall through to the base
     * class.
     */
    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        if ("dialogSelectBox".equals(obj)) {
            int normal = colorTheme.isLightTheme() ? 1711276032 : -2130706433;
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(normal, colorTheme.getTintColor()));
            return true;
        } else if ("dialogSelectMessage".equals(obj)) {
            TextView textView = (TextView) view;
            textView.setTextColor(ColorUtil.createSelectedStateList(colorTheme.getTextColor(), colorTheme.getTintColor()));
            return true;
        } else {
            return super.applyThemeToView(colorTheme, obj, view);
        }
    }

    /**
     * Preset callback; it also moves the picker to the color, so opening the picker page starts
     * from the chosen preset.
     */
    @Override
    public void onColorSelected(int color) {
        this.selectedColor = color;
        boolean def = color == this.theme.getTintColor();
        this.defaultSelectView.setSelected(def);
        this.defaultTextView.setSelected(def);
        this.colorPicker.setColor(color);
    }

    /**
     * OK dismisses and then applies selectedColor; Cancel dismisses without applying. The only
     * other views with this listener are the two default views, so the last branch is a click on
     * them. When already selected it does nothing, so the default can't be toggled off; otherwise
     * it resets picker, grid and both views to the tint color.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
            ThemeManager.getInstance().getThemeProvider().setThemeColor(this.selectedColor);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_button_previous) {
            this.previousView.setVisibility(View.GONE);
            this.flipper.setDisplayedChild(0);
        } else if (!this.defaultSelectView.isSelected()) {
            this.selectedColor = this.theme.getTintColor();
            this.colorPicker.setColor(this.selectedColor);
            this.colorAdapter.setSelectedColor(this.selectedColor);
            this.defaultSelectView.setSelected(true);
            this.defaultTextView.setSelected(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updatePickerHeight();
    }

    /**
     * The theme must be read before the selection state at the end is initialised. The grid uses 4
     * columns.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_accent_color_picker, null);
        this.theme = ThemeManager.getInstance().getTheme();
        this.flipper = inflate.findViewById(R.id.accent_color_flipper);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(150);
        this.flipper.setInAnimation(alphaAnimation);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(150);
        this.flipper.setOutAnimation(alphaAnimation2);
        this.colorPicker = inflate.findViewById(R.id.accent_color_picker);
        this.colorPicker.setOnColorChangedListener(this);
        this.colorRecycler = inflate.findViewById(R.id.accent_color_recycler);
        // 8 dp spacing between grid cells, converted to pixels for the current density.
        this.colorRecycler.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this.activity, 8.0f)));
        this.colorAdapter = new AccentColorAdapter(layoutInflater, ThemeManager.presetColors);
        this.colorAdapter.setListener(this);
        this.colorRecycler.setLayoutManager(new GridLayoutManager(this.activity, 4));
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.defaultSelectView = inflate.findViewById(R.id.accent_color_default_select);
        this.defaultTextView = inflate.findViewById(R.id.accent_color_default_text);
        this.defaultSelectView.setOnClickListener(this);
        this.defaultTextView.setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        this.previousView = inflate.findViewById(R.id.dialog_button_previous);
        this.previousView.setOnClickListener(this);
        // Hidden because the flipper starts on the grid page, child 0.
        this.previousView.setVisibility(View.GONE);
        this.selectedColor = this.theme.getThemeColor();
        // The default option starts selected only when the saved theme color equals the tint
        // color.
        boolean def = this.theme.getThemeColor() == this.theme.getTintColor();
        this.defaultSelectView.setSelected(def);
        this.defaultTextView.setSelected(def);
        this.colorPicker.setColor(this.selectedColor);
        this.colorAdapter.setSelectedColor(this.theme.getThemeColor());
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePickerHeight();
    }
}
