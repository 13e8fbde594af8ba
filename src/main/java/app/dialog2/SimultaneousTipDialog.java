/*
 * Shows a tip about simultaneous playback with a title image and one OK button that closes it. The
 * message depends on the platform version: on Tiramisu and newer, two numbered lines; otherwise,
 * only the second string. The title image's square sizing is set again when the orientation
 * changes. Theming colors the OK button and the views tagged as the dialog image.
 */
package app.dialog2;

import app.util.DensityUtil;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;
import app.theme.ColorTheme;
import app.util.DrawableUtils;
import app.util.VersionUtils;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareLayoutHelper;

public class SimultaneousTipDialog extends ThemedDialog implements View.OnClickListener {
    /**
     * Stays null until onCreateView, which is why onLandscapeChanged checks it.
     */
    private SquareImageView titleImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    protected void onLandscapeChanged(boolean land) {
        // Orientation callbacks can arrive before the view is inflated, so a null image is
        // skipped. The helper gets 0.3 when not in landscape and 0.24 in landscape.
        if (titleImage != null) {
            titleImage.setSquare(SquareLayoutHelper.create(0,
                    !landscape ? 0.3f : 0.24f));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        titleImage = contentView.findViewById(R.id.dialog_title);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg;
        if (VersionUtils.isAtLeastTiramisu()) {
            // The two strings are numbered and split across lines with a newline.
            msg = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1)
                    + "\n2、"
                    + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(msg);
        // Called once after inflation so the first layout matches the current orientation.
        onLandscapeChanged(landscape);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button uses this listener, so any click closes the dialog.
        dismiss();
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            // The 4 dp corner radius is converted to pixels for the current screen density.
            int dp4 = DensityUtil.dp2px(view.getContext(), 4f);
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x1AFFFFFF, dp4));
            return true;
        } else if ("dialogImage".equals(tag)) {
            view.setBackgroundColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }
}
