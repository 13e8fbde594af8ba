/*
 * Forwards to DialogBuilders: one method returns a list dialog view for a title and items, the
 * other returns the dialog params that EffectGroupDialogs fills in and shows.
 */
package app.equalizer;

import android.app.Activity;

import app.common.DialogBuilders;
import app.dialog.CustomDialog;
import app.dialog.ListDialogBuilder;

import java.util.List;

public class DialogFactory {

    public static ListDialogBuilder.DialogView createListDialogView(Activity activity, String title, List<String> items) {
        return DialogBuilders.createListDialog(activity, title, items);
    }

    public static CustomDialog.CustomDialogParams createDialogParams(Activity activity) {
        return DialogBuilders.createDialog(activity);
    }

}
