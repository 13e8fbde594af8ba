/*
 * Shows lyrics fetched online in an editable field and passes the edited text back to the hosting
 * ActivityLrcNetSearch. The text travels through ArgumentCache and fills the EditText inside a
 * scroll view whose height is capped. Touches on that scroll view report DOWN and UP/CANCEL to
 * setTouchingContent. OK checks for empty input before dismissing and saving. applyThemeToView
 * styles two tagged views itself and passes every other tag to the base class.
 */
package app.dialog2;

import android.view.WindowManager;
import app.util.DensityUtil;
import app.util.EditTextUtils;
import app.util.ArgumentCache;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import app.base.BaseDialog;
import app.theme.ColorTheme;

public class LyricNetSaveDialog extends BaseDialog implements View.OnClickListener {
    private EditText inputEdit;
    private String lyricContent;

    public static LyricNetSaveDialog newInstance(String lyricContent) {
        LyricNetSaveDialog dialog = new LyricNetSaveDialog();
        Bundle bundle = new Bundle();
        // The text goes into ArgumentCache, not the Bundle. The empty Bundle still makes
        // getArguments non-null, so onCreateContentView reads the cache with the same key.
        ArgumentCache.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * DOWN marks a touch as in progress, and UP or CANCEL ends it. MOVE and all other actions
     * leave the state unchanged.
     */
    private void handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTouchingContent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTouchingContent(false);
        }
    }

    @Override
    protected int getSoftInputMode() {
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the edit field and
        // buttons stay above it.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            // The hint ends up semi-transparent black on light themes and semi-transparent white
            // on dark themes.
            editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // The outline is 1 dp wide with 2 dp corners. Both are converted to pixels for the
            // device density, and the outline colour changes with the light or dark theme.
            drawable.setStroke(DensityUtil.dp2px(view.getContext(), 1), theme.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String text = EditTextUtils.getText(inputEdit, true);
            // Empty input shows a toast and keeps the dialog open, so the user can correct it.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showWithDuration(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                // The dialog is dismissed before the save. The cast on the next line requires the
                // host to be an ActivityLrcNetSearch.
                dismiss();
                ((ActivityLrcNetSearch) activity).saveLyric(text);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is focused again on every resume, including when the dialog first appears.
        inputEdit.requestFocus();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The text is read under the same key that newInstance wrote.
            lyricContent = (String) ArgumentCache.get("DialogLyricNetSave_lyricContent", true);
        }
        View view = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        LyricScrollView scrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // The lyrics area is capped at 52% of the screen height. For example, a 2000 px screen
        // allows at most 1040 px.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52f));
        scrollView.setOnDispatchTouchListener(this::handleTouch);

        inputEdit = view.findViewById(R.id.lrc_edit_input);
        // A null lyricContent leaves the field empty, because TextView treats null text as empty.
        inputEdit.setText(lyricContent);
        return view;
    }
}
