/*
 * Asks whether to resume playback, with resume and cancel buttons plus a tick-box that turns the
 * prompt off. A static isShowing flag is set when the content view is created and cleared when it
 * is destroyed, and while it is set, show does nothing. Both buttons dismiss the dialog, and when
 * the box is ticked they store false under the resume_play_dialog preference; resume also starts
 * AudioController playback. The dialog also closes itself when the play state reports true.
 */
package app.dialog2;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDialog;
import app.common.MusicPreferences;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import app.theme.ColorTheme;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by every instance; it blocks another show between content-view creation and
     * destruction.
     */
    public static boolean isShowing = false;
    /**
     * Tick-box icon whose selected state holds the don't-ask-again choice that both buttons read.
     */
    private ImageView selectIcon;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectIcon = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        isShowing = true;
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Does nothing while an instance's view exists.
        if (!isShowing) super.show(manager, tag);
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        if ("dialogResumePlayIcon".equals(object)) {
            boolean light = theme.isLightTheme();
            ((ImageView) view).setImageResource(light ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        }
        if ("dialogSelectBox".equals(object)) {
            // A muted color chosen by theme: text views get it as text color, and image views get
            // a selected-state tint built from it and the theme color.
            int selectColor = theme.isLightTheme() ? 0x4D000000 : 0x80FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selectColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(selectColor, theme.getThemeColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(object)) {
            int selectColor = theme.isLightTheme() ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selectColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(selectColor, theme.getThemeColor()));
            }
            return true;
        }
        if ("dialogButtonCancel".equals(object)) {
            // Cancel gets a rounded selector with a 48dp corner, built from two low-alpha fills
            // chosen by theme, plus a matching text color.
            int colorEnd = theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int colorStart = theme.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            int corner = DensityUtil.dp2px(view.getContext(), 48);
            int textColor = theme.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(colorStart, colorEnd, corner));
            if (view instanceof TextView) ((TextView) view).setTextColor(textColor);
            return true;
        }
        if ("dialogButtonResume".equals(object)) {
            int corner = DensityUtil.dp2px(view.getContext(), 48);
            // Resume uses the theme color and a fixed second color in the same 48dp rounded
            // selector.
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x1AFFFFFF, corner));
            return true;
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    public void onPlayStateChanged(boolean visibility) {
        super.onPlayStateChanged(visibility);
        // Dismisses with state loss allowed, because this can run after the fragment state is
        // saved, when a plain dismiss would throw.
        if (visibility) dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                // The preference is written only when the box is ticked; closing without ticking
                // leaves it unchanged.
                if (selectIcon.isSelected())
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                break;
            case R.id.dialog_button_ok:
                dismiss();
                if (selectIcon.isSelected())
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                AudioController.getInstance().play();
                break;
            case R.id.dialog_extra_layout:
                // Tapping anywhere in the extra row flips the tick-box.
                selectIcon.setSelected(!selectIcon.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so the next show call works again.
        isShowing = false;
    }

    @Override
    protected float getDimAmount() {
        // Dim applied behind this dialog.
        return 0.6f;
    }

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

}
