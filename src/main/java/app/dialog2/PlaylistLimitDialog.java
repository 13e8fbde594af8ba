/*
 * Lets the user pick a playlist limit from a column of option rows, or type a custom number, and
 * saves the choice through PlaylistLimitSettings. Each row's first child holds the selected state.
 * onCreateView marks the stored index, row clicks move the mark, and OK reads it back with
 * findSelectedIndex. Index 7 is saved with the parsed custom number, and every other index is
 * saved with -1. Focusing the edit text selects its parent as if it were clicked, and dismissing
 * hides the keyboard.
 */
package app.dialog2;

import app.base.ThemedDialog;
import app.data.PlaylistLimitSettings;
import app.theme.ColorTheme;
import app.common.CommonUtils;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.effect.music.equalizer.musicplayer.R;

public class PlaylistLimitDialog extends ThemedDialog implements View.OnClickListener {
    private ViewGroup container;
    private EditText customEdit;

    public static PlaylistLimitDialog create() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the first row whose first child is selected, and falls back to 4 when no row is
     * marked.
     */
    private int findSelectedIndex() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((ViewGroup) container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtils.applyColors(editText, theme.getTextColor(), theme.getThemeColor());
            // Hint colour is picked by light or dark theme. Text and accent colours come from the
            // theme.
            editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel falls straight through to dismiss. Any id that is neither cancel nor OK is
        // treated as a row click.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    // Marks only the clicked row; a clicked view that is not one of the rows would
                    // clear every mark.
                    viewGroup.getChildAt(0).setSelected(view == viewGroup);
                }
                return;
            }
            int index = findSelectedIndex();
            if (index != 7) {
                PlaylistLimitSettings.save(index, -1);
            } else {
                // Text that is not a number parses to -1. Zero and negatives are rejected with a
                // toast, and the dialog stays open; for example, "0" or "abc" both keep it open.
                int limit = CommonUtils.parseInt(EditTextUtils.getText(customEdit, true), -1);
                if (limit <= 0) {
                    ToastUtils.show(activity, R.string.input_error);
                    return;
                }
                PlaylistLimitSettings.save(index, limit);
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_playlist_limit, null);
        mView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        mView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = mView.findViewById(R.id.playlist_limit_container);
        int index = PlaylistLimitSettings.getLimitIndex();
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) this.container.getChildAt(i);
            // Restores the saved choice; if the stored index is out of range, no row is marked and
            // OK falls back to 4.
            viewGroup.getChildAt(0).setSelected(i == index);
            viewGroup.setOnClickListener(this);
        }
        customEdit = mView.findViewById(R.id.playlist_limit_edittext);
        // Gaining focus runs onClick with the edit text's parent, so typing a custom value also
        // moves the mark to that parent row.
        customEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PlaylistLimitDialog.this.onClick((View) customEdit.getParent());
                }
            }
        });
        // A stored custom limit is shown only when positive; otherwise the field stays empty.
        int limit = PlaylistLimitSettings.getCustomLimit();
        if (limit > 0) {
            customEdit.setText(String.valueOf(limit));
        }
        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard on every dismiss, whether through OK, cancel or closing the dialog
        // another way.
        KeyboardUtils.hideKeyboard(customEdit, activity);
    }
}
