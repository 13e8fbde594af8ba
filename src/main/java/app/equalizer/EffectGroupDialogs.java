/*
 * Builds and shows the dialogs that save, delete, rename and overwrite effect groups. Each one
 * fills in the CustomDialog params it gets from DialogFactory and hands them to
 * CustomDialog.showDialog. The input dialogs inflate a themed EditText, limit it to 120 characters
 * and show the keyboard, and their dismiss listener hides it again. Each confirm button first
 * checks the entered name where there is one, then dismisses and passes the work to
 * EqualizerDataHelper, which updates storage and the live group and shows the result toast.
 */
package app.equalizer;

import android.view.WindowManager;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.widget.EditText;

import app.common.CommonUtils;
import app.constant.ListDivider;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.EffectGroup;

import app.constant.ThemeManager;

import app.data.MusicManager;

import java.util.ArrayList;
import java.util.List;

public class EffectGroupDialogs {

    /**
     * Suggests the localized new-effect text plus the smallest positive number not yet used by a
     * group name, then saves the current settings under the entered name. gotoEffectGroupActivity
     * is passed on to saveNewGroup, which opens the group list only after a successful save.
     */
    public static void showSaveDialog(final Activity activity, final boolean gotoEffectGroupActivity) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        MusicManager musicManager = MusicManager.getInstance();
        List<EffectGroup> list = musicManager.getEffectGroups(true);
        List<String> names = new ArrayList<>(list.size());
        for (EffectGroup effectGroup : list)
            names.add(effectGroup.getName());
        String string = activity.getString(R.string.equalizer_new_effect) + " ";
        int index = 1;
        // Example: with the suffixes 1 and 2 already taken, the loop stops at 3. Whole names are
        // compared, so taken suffixes 1 and 3 give 2.
        while (names.contains(string + index)) {
            index++;
        }
        editText.setText(string + index);
        // Selecting all lets the first keystroke replace the suggested name.
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 120);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.save);
        builder.customView = editText;
        // Keeps the keyboard up while the dialog shows and pans the window instead of resizing it.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(editText, false);
                // An empty name, or one MusicManager reports as existing, shows a toast and
                // returns before dismiss, so nothing is saved.
                if (CommonUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (MusicManager.getInstance().hasEffectGroupName(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                // The dialog is dismissed first; saveNewGroup then stores the group, shows a toast
                // and calls onBackPressed on the activity.
                dialog.dismiss();
                EqualizerDataHelper.getInstance().saveNewGroup(activity, name, gotoEffectGroupActivity);
            }
        };
        DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes through BaseDialog with the same params object, which is why builder is
                // final and captured here.
                BaseDialog.dismissForParams(activity, builder);
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onClickListener2;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any close, whether by OK, cancel or back, so the keyboard shown above is
                // hidden each time.
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        CustomDialog.showDialog(activity, builder);
    }

    public static void showDeleteDialog(final Activity activity, final EffectGroup effectGroup) {
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.delete);
        // The tip string is formatted with the group's name.
        builder.message = activity.getString(R.string.delete_file_tip, effectGroup.getName());
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // deleteGroup handles both the storage delete and switching away when the deleted
                // group is the current one.
                EqualizerDataHelper.getInstance().deleteGroup(activity, effectGroup);
            }
        };
        DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onClickListener2;
        CustomDialog.showDialog(activity, builder);
    }

    /**
     * Prefills the group's current name. The same empty-name and existing-name checks as in saving
     * run before renameGroup.
     */
    public static void showRenameDialog(final Activity activity, final EffectGroup group) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(group.getName());
        editText.selectAll();
        KeyboardUtils.showKeyboard(editText, activity);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.rename);
        builder.customView = editText;
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(editText, false);
                if (CommonUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (MusicManager.getInstance().hasEffectGroupName(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                EqualizerDataHelper.getInstance().renameGroup(activity, group, name);
            }
        };
        DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onClickListener2;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        CustomDialog.showDialog(activity, builder);
    }

    /**
     * Asks before overwriting the chosen stored group with the live settings; updateGroup keeps
     * that group's id and name.
     */
    public static void showModifyDialog(final Activity activity, final EffectGroup effectGroup) {
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.modify_effect_title);
        builder.message = activity.getString(R.string.modify_effect_message);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EqualizerDataHelper.getInstance().updateGroup(activity, effectGroup);
            }
        };
        DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialog.dismissForParams(activity, builder);
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onClickListener2;
        CustomDialog.showDialog(activity, builder);
    }

}
