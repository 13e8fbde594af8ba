/*
 * Shows a lyric feedback dialog with two choices. Tapping either choice closes the dialog and
 * shows a success toast, and this code records nothing else. Views tagged "dialogItem" get a text
 * colour and a rounded pressed-state background taken from the theme. All other tags are left to
 * the base dialog.
 */
package app.dialog2;

import app.base.BaseDialog;
import app.theme.ColorTheme;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

public class LyricFeedbackDialog extends BaseDialog implements View.OnClickListener {

    public static LyricFeedbackDialog create() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        // Both choices share this class as their listener, and onClick never checks which one was
        // tapped, so they behave the same.
        rootView.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return rootView;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // This returns true for every "dialogItem" view, including one that is not a TextView, so
        // the base class never styles those views.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                // The resting background colour is picked by light or dark theme, and the pressed
                // colour comes from the theme.
                int color1 = theme.isLightTheme() ? 218103808 : 234881023;
                int radius = DensityUtil.dp2px(view.getContext(), 2);
                ViewUtils.setBackground(textView, DrawableUtils.createRoundSelector(color1, theme.getPressedColor(), radius));
            }
            return true;
        } else {
            return super.applyThemeToView(theme, tag, view);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The toast uses the tapped view's context, which is still available after dismiss.
        ToastUtils.show(view.getContext(), R.string.lyric_feedback_succeed);
    }
}
