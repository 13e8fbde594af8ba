/*
 * Offers rename and delete for one LyricFile passed through the arguments bundle. A click closes
 * this menu and opens a second dialog. Rename collects a new name and hands it to
 * RenameClickListener, which drives the rename through RenameCallback and RenameRunnable; delete
 * asks for confirmation and calls LyricOperations.delete directly. After a successful operation,
 * LyricUtil.notifyLyricChanged runs a callback that shows a toast and refreshes each registered
 * lyric list or lyric browser screen. The rename helpers share the lyricFile field: they read it
 * and, after a rename, update its name and path.
 */
package app.dialog2;

import android.view.WindowManager;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.FileUtil;
import app.util.KeyboardUtils;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseDialog;
import app.base.MusicViewListener;
import app.common.DialogBuilders;
import app.constant.ListDivider;
import app.dialog.CustomDialog;
import app.musicutil.AudioController;

import app.lyric.LyricUtil;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.List;

import app.operation.OperationHelper;
import app.operation.OperationItem;
import app.lyricfile.LyricOperations;
import app.model.OperationTarget;

public class LyricFileDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Package-visible so the rename helpers can read it; onCreateContentView sets it from the
     * arguments.
     */
    LyricFile lyricFile;

    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        Bundle args = new Bundle();
        LyricFileDialog fragment = new LyricFileDialog();
        args.putParcelable("LyricFile", lyricFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        // Only views tagged "dialogTextButton" get the theme text colour and a selector built from
        // 0 and the pressed colour. Other tags fall back to the base theming, and returning true
        // marks the tag as handled here.
        if (!"dialogTextButton".equals(obj)) {
            return super.applyThemeToView(colorTheme, obj, view);
        }
        ((TextView) view).setTextColor(colorTheme.getTextColor());
        ViewUtils.setBackground(view, DrawableUtils.createSelector(0, colorTheme.getPressedColor()));
        return true;
    }

    @Override
    public void onClick(View view) {
        // The menu closes first; the follow-up dialogs are shown on the activity, not on this
        // fragment.
        dismiss();
        if (view.getId() == R.id.lyric_rename) {
            showRenameDialog(this.lyricFile);
        } else if (view.getId() == R.id.lyric_delete) {
            deleteLyric(this.lyricFile);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.lyricFile = (LyricFile) getArguments().getParcelable("LyricFile");
        }
        View rootView = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        rootView.findViewById(R.id.lyric_rename).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return rootView;
    }

    private void showRenameDialog(LyricFile lyricFile) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        // Caps the typed name at 120 characters; the prefilled file name is fully selected, so
        // typing replaces it.
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(FileUtil.getFileName(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, this.activity);
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this.activity);
        builder.title = this.activity.getString(R.string.rename);
        builder.customView = editText;
        // Keeps the keyboard open while the dialog shows and pans the window rather than resizing
        // it.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // The OK listener validates the name and renames; it leaves the dialog open when the name
        // is empty.
        RenameClickListener renameListener = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = this.activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = renameListener;
        builder.negativeText = this.activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        // Runs however the dialog closes, so the keyboard opened above is hidden in every case.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, LyricFileDialog.this.activity);
            }
        };
        CustomDialog.showDialog(this.activity, builder);
    }

    private void deleteLyric(final LyricFile lyricFile) {
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this.activity);
        builder.title = this.activity.getString(R.string.delete);
        builder.message = this.activity.getString(R.string.delete_file_tip, lyricFile.getFileName());
        builder.positiveText = this.activity.getString(R.string.ok);
        builder.negativeText = this.activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The confirmation closes first; the delete then reports its outcome through the
                // callback.
                LyricOperations.delete(lyricFile, new OperationHelper.ResultCallback() {
                    @Override
                    public void onResult(List<OperationItem<? extends OperationTarget>> succeed, int resultCode) {
                        // Logs the outcome only when LogUtil.DEBUG is set.
                        if (LogUtil.DEBUG) {
                            Log.e("jdoe", "onResult :" + resultCode + " succeed:" + succeed.size());
                        }
                        // A result code above zero counts as success; zero or below shows nothing
                        // to the user.
                        if (resultCode > 0) {
                            // Null goes where a rename passes the new path. The toast and the
                            // screen refreshes run inside the Runnable given to
                            // notifyLyricChanged.
                            LyricUtil.notifyLyricChanged(lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(LyricFileDialog.this.activity, R.string.delete_success);
                                    // Walks every listener registered with AudioController, skips
                                    // nulls, and refreshes only lyric list and lyric browser
                                    // screens; other listener types are left alone.
                                    for (MusicViewListener musicViewListener : AudioController.getInstance().getListeners()) {
                                        if (musicViewListener != null) {
                                            if (musicViewListener instanceof ActivityLyricList) {
                                                ((ActivityLyricList) musicViewListener).refreshLyric(LyricFileDialog.this.lyricFile.getPath(), null);
                                            } else if (musicViewListener instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) musicViewListener).refresh();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        CustomDialog.showDialog(this.activity, builder);
    }
}
