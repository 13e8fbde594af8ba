/*
 * Handles OK in the rename dialog: it checks the typed name, builds the target file next to the
 * current one and starts the rename with a RenameCallback.
 */
package app.dialog2;

import app.util.EditTextUtils;
import app.util.ToastUtils;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.LyricFile;

import java.io.File;

import app.lyricfile.LyricOperations;

    class RenameClickListener implements DialogInterface.OnClickListener {
    final LyricFileDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LyricFileDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = EditTextUtils.getText(this.editText, false);
        // An empty name shows a toast and returns before dismiss, so the dialog stays open for
        // another try.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(this.dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialog.dismiss();
        // The .lrc extension is always appended: typing "intro" gives intro.lrc in the same parent
        // folder.
        File targetFile = new File(this.lyricFile.getParentDir(), text + ".lrc");
        // If the target already exists, the user is told and nothing is renamed.
        if (targetFile.exists()) {
            ToastUtils.show(this.dialog.activity, R.string.name_exist);
        } else {
            LyricOperations.rename(this.lyricFile, targetFile.getAbsolutePath(), new RenameCallback(this, targetFile));
        }
    }
}
