/*
 * Completes a lyric rename once LyricOperations.rename reports back. A result above zero notifies
 * listeners of the old and new paths and then runs RenameRunnable; any other result does nothing.
 */
package app.dialog2;

import java.io.File;
import java.util.List;

import app.operation.OperationHelper;
import app.operation.OperationItem;
import app.model.OperationTarget;

import app.lyric.LyricUtil;

    class RenameCallback extends OperationHelper.ResultCallback {
    final RenameClickListener clickListener;
    final File newFile;

    RenameCallback(RenameClickListener clickListener, File newFile) {
        this.clickListener = clickListener;
        this.newFile = newFile;
    }

    @Override
    public void onResult(List<OperationItem<? extends OperationTarget>> list, int renameResult) {
        if (renameResult > 0) {
            // The old path is read here, before RenameRunnable overwrites it.
            LyricUtil.notifyLyricChanged(this.clickListener.lyricFile.getPath(), this.newFile.getPath(), new RenameRunnable(this));
        }
    }
}
