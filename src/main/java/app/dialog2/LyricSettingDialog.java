/*
 * Shows the lyric settings and writes each change to MusicPreferences as soon as it is made. Text
 * size, auto-scroll, alignment and style each also dispatch a LyricConfig with exactly one of its
 * five flags set, which marks the setting that changed. The desktop-lyrics toggle goes through
 * DeskLrcManager and the overlay permission, and this dialog listens to DeskLrcManager between
 * onCreateContentView and onDestroy. A timestamp-error flag, passed in at show time and
 * refreshable through updateTimestampError, swaps the auto-scroll row for the offset-adjust row.
 */
package app.dialog2;

import app.common.MusicPreferences;

import app.base.BaseDialog;

import app.lyrics.DeskLrcManager;

import app.util.DensityUtil;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.util.DrawableUtils;
import app.util.ColorUtil;

import app.skin.SkinColorHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.lrc.LyricLines;

import app.permission.OverlayPermissionUtils;
import app.permission.PermissionCallback;

import app.config.LyricConfig;

import app.musicutil.AudioController;

import app.widget.ColorButtonGroup;

import app.theme.ColorTheme;

/**
 * rootView, adjustText and deskSelectView are only set in onCreateContentView, so the methods that
 * use them check for null before touching them.
 */
public class LyricSettingDialog extends BaseDialog implements ColorSelectView.ColorSelectListener, SeekBar.SeekBarListener, View.OnClickListener, DeskLrcManager.DeskLrcListener {
    private TextView adjustText;
    private View deskSelectView;

    private View rootView;

    /**
     * Works out whether the lyrics count as a timestamp error (non-null with type 5). If this
     * dialog is showing under its tag, the method updates the dialog in place, and it returns the
     * flag so the caller can pass it to show.
     */
    public static boolean updateTimestampError(BaseActivity baseActivity, LyricLines lyricLines) {
        boolean isTimestampError = lyricLines != null && lyricLines.getType() == 5;
        LyricSettingDialog mLyricSettingTipDialog = (LyricSettingDialog) baseActivity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (mLyricSettingTipDialog != null) {
            mLyricSettingTipDialog.updateSettingsVisibility(isTimestampError);
        }
        return isTimestampError;
    }

    private void onAutoScrollChanged(SelectBox selectBox, boolean touch, boolean isChecked) {
        // The toast shows the new state, the preference stores it, and the third LyricConfig flag
        // announces the change.
        ToastUtils.show(activity, isChecked ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
        MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", isChecked);
        AudioController.getInstance().dispatchEvent(new LyricConfig(false, false, true, false, false));
    }

    /**
     * Stores the index of the chosen align button and raises the fourth LyricConfig flag.
     * Returning true accepts the selection.
     */
    private static boolean onAlignSelected(View view, int align) {
        MusicPreferences.getInstance().putInt("lyric_align", align);
        AudioController.getInstance().dispatchEvent(new LyricConfig(false, false, false, true, false));
        return true;
    }

    /**
     * Same pattern as onAlignSelected, but for the style index and the fifth LyricConfig flag.
     */
    private static boolean onStyleSelected(View view, int Style) {
        MusicPreferences.getInstance().putInt("lyric_style", Style);
        AudioController.getInstance().dispatchEvent(new LyricConfig(false, false, false, false, true));
        return true;
    }

    /**
     * When show is true (timestamp error), the auto-scroll row is hidden and the offset-adjust row
     * is shown; when false, the reverse. The rootView check makes calls before the view exists do
     * nothing.
     */
    private void updateSettingsVisibility(boolean show) {
        if (rootView != null) {
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_auto_scroll_layout), !show);
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_adjust_settings), show);
        }
    }

    /**
     * Formats a millisecond offset in seconds with an explicit sign: 1500 gives "+1.5s" and -500
     * gives "-0.5s". Zero shows the normal-timing string instead.
     */
    private void updateOffsetLabel(int offset) {
        if (adjustText != null) {
            if (offset == 0) {
                adjustText.setText(R.string.lrc_time_normal);
            } else {
                TextView textView = adjustText;
                StringBuilder sb = new StringBuilder();
                sb.append(offset < 0 ? "" : "+");
                sb.append(((float) offset) / 1000.0f);
                sb.append("s");
                textView.setText(sb.toString());
            }
        }
    }

    /**
     * The flag goes in through the arguments Bundle, so onCreateContentView can read it, and the
     * tag is the one updateTimestampError looks up.
     */
    public static void show(BaseActivity baseActivity, boolean isTimestampError) {
        LyricSettingDialog mLyricSettingTipDialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", isTimestampError);
        mLyricSettingTipDialog.setArguments(bundle);
        mLyricSettingTipDialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int Progress, boolean touch) {
        // Only user drags are saved, so programmatic progress changes don't write preferences.
        if (touch) {
            // Seek position is the text size minus 14
            int newTextSize = Progress + 14;
            // Skips the save and the dispatch when the size is unchanged, such as when a drag
            // stays on the same position.
            if (newTextSize != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(newTextSize);
                AudioController.getInstance().dispatchEvent(new LyricConfig(true, false, false, false, false));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Start and stop of a drag bracket setTouchingContent true and false, so the two must stay
        // paired.
        setTouchingContent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouchingContent(false);
    }

    @Override
    public void onLrcLockChanged(boolean isLocked) {
    }

    /**
     * The desktop-lyrics box gets its selected state only from here and from the initial setup,
     * not from onClick.
     */
    @Override
    public void onLrcVisibilityChanged(boolean isShow) {
        if (deskSelectView != null) {
            ViewUtils.setSelectedState(deskSelectView, isShow);
        }
    }

    @Override
    public void onColorSelected(int color) {
        MusicPreferences.getInstance().setLyricColor(color);
        AudioController.getInstance().dispatchEvent(new LyricConfig(false, true, false, false, false));
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        super.onCurrentMusicChanged(music);
        // Refreshes the offset label for the new track. Every call here expects a non-null music,
        // including the one from onCreateContentView.
        updateOffsetLabel(music.getLyricOffset());
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object type, View themeView) {
        // Each theme tag used in this dialog's layout gets its own tint here; tags not handled
        // here go to the superclass, and handled ones return true.
        if ("lyricSettingsSeek".equals(type)) {
            SeekBar seekBar = (SeekBar) themeView;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(colorTheme.getBackgroundColor(), colorTheme.getThemeColor(), 8));
            seekBar.setThumbColor(colorTheme.getThemeColor());
        } else if ("dialogSelectBox".equals(type)) {
            ImageViewCompat.setImageTintList((ImageView) themeView, ColorUtil.createColorStateList(SkinColorHelper.getUnselectedColor(colorTheme.isLightTheme()), colorTheme.getThemeColor(), SkinColorHelper.getDisabledColor(colorTheme.isLightTheme())));
        } else if ("alignButton".equals(type)) {
            ImageViewCompat.setImageTintList((ImageView) themeView, ColorUtil.createColorStateList(SkinColorHelper.getUnselectedColor(colorTheme.isLightTheme()), colorTheme.getThemeColor(), SkinColorHelper.getDisabledColor(colorTheme.isLightTheme())));
            ViewUtils.setBackground(themeView, DrawableUtils.createSelector(0, colorTheme.getBackgroundColor()));
        } else if ("typefaceButton".equals(type)) {
            ((TextView) themeView).setTextColor(ColorUtil.createColorStateList(SkinColorHelper.getUnselectedColor(colorTheme.isLightTheme()), colorTheme.getThemeColor(), SkinColorHelper.getDisabledColor(colorTheme.isLightTheme())));
            ViewUtils.setBackground(themeView, DrawableUtils.createRoundSelector(0, colorTheme.getBackgroundColor(), DensityUtil.dp2px(themeView.getContext(), 4.0f)));
        } else {
            return super.applyThemeToView(colorTheme, type, themeView);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        BaseDialog dialog;
        if (view.getId() == R.id.lyric_desk_select) {
            // isSelect is the state the user wants. Turning off needs no permission, turning on
            // needs the overlay permission, and without it a request is made with code 15.
            boolean isSelect = !view.isSelected();
            if (!isSelect) {
                DeskLrcManager.getInstance().setDeskLrcEnabled(false);
            } else if (OverlayPermissionUtils.canDrawOverlays(getContext())) {
                DeskLrcManager.getInstance().setDeskLrcEnabled(true);
            } else {
                OverlayPermissionUtils.requestPermission(activity, ((BMusicActivity) activity).getString(R.string.float_window_permission_tip), 15);
            }
        } else if (view.getId() == R.id.lyric_adjust_settings) {
            // The dialog dismisses itself before opening the follow-up dialog on the host fragment
            // manager.
            dismiss();
            dialog = LyricOffsetDialog.create();
            dialog.show(getHostFragmentManager(), null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            dialog = LyricFeedbackDialog.create();
            dialog.show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreateContentView, so DeskLrcManager keeps no reference
        // to a destroyed dialog.
        DeskLrcManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turn on the desktop lyrics once the overlay permission was granted
        OverlayPermissionUtils.requestPermission(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    DeskLrcManager.getInstance().setDeskLrcEnabled(true);
                }
            }
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_lyric_setting, null);

        SeekBar seekBar = rootView.findViewById(R.id.lyric_seek_bar);
        int textSize = MusicPreferences.getInstance().getLyricTextSize();
        // With a max of 8 and an offset of 14, the seek bar covers text sizes 14 to 22; a size of
        // 18 sits at position 4.
        seekBar.setMax(8);
        seekBar.setProgress(textSize - 14);
        seekBar.setOnSeekBarChangeListener(this);

        rootView.findViewById(R.id.lyric_color_layout).setVisibility(View.GONE);

        deskSelectView = rootView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox autoScrollBox = rootView.findViewById(R.id.lyric_auto_scroll_select);
        autoScrollBox.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollBox.setOnSelectChangedListener((selectBox, touch, isChecked) -> {
            onAutoScrollChanged(selectBox, touch, isChecked);
        });

        adjustText = rootView.findViewById(R.id.lyric_adjust_text);
        rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        // Both button groups are given the same layout and tell their buttons apart by tag,
        // alignButton versus typefaceButton. Each selects its saved index, which defaults to 0.
        LinearLayout layout = rootView.findViewById(R.id.lyric_align_layout);
        int lyricAlign = MusicPreferences.getInstance().getInt("lyric_align", 0);
        ColorButtonGroup buttonGroup = new ColorButtonGroup();
        buttonGroup.setButtonTag(layout, "alignButton");
        buttonGroup.select(lyricAlign);
        buttonGroup.setOnSelectListener((view, i) -> onAlignSelected(view, i));

        int lyricStyle = MusicPreferences.getInstance().getInt("lyric_style", 0);
        ColorButtonGroup groupStyle = new ColorButtonGroup();
        groupStyle.setButtonTag(layout, "typefaceButton");
        groupStyle.select(lyricStyle);
        groupStyle.setOnSelectListener((view, i) -> onStyleSelected(view, i));

        // The initial state is set before the listener is registered. The dialog then fills the
        // offset label from the current track and starts receiving desktop-lyric visibility
        // changes.
        ViewUtils.setSelectedState(deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // getArguments() must be non-null here, which holds when the dialog is created through
        // show.
        updateSettingsVisibility(getArguments().getBoolean("TimestampError"));
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        DeskLrcManager.getInstance().addListener(this);
        return rootView;
    }
}
