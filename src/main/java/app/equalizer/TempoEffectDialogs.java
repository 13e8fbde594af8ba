/*
 * Dialogs that list, save, rename and delete tempo presets. They read presets from MusicManager
 * and the active tempo from EqualizerDataHelper, write through addTempo, updateTempo and
 * removeTempo, and call applyTempoEffect again when the active tempo is affected. showTempoList
 * leads to showTempoEditMenu, which leads to showTempoRenameDialog. The save and rename dialogs
 * reject empty and already-used names before they dismiss.
 */
package app.equalizer;

import android.view.WindowManager;
import app.common.CommonUtils;
import app.constant.ListDivider;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.dialog.ListDialogBuilder;
import app.data.MusicManager;
import app.constant.ThemeManager;
import app.util.EditTextUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.widget.EditText;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.TempoEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs for managing tempo effect presets and edit operations.
 */
public class TempoEffectDialogs {
    /**
     * Shows a list of tempo presets for editing.
     */
    public static void showTempoList(Activity activity) {
        // The first entry is removed before listing, so it never appears. The returned list must
        // hold at least one entry, or remove(0) throws IndexOutOfBoundsException.
        final ArrayList<TempoEffect> effects = MusicManager.getInstance().getTempoEffects();
        effects.remove(0);
        List<String> effectNames = new ArrayList<>(effects.size());
        for (int i = 0; i < effects.size(); i++) {
            effectNames.add(effects.get(i).getName());
        }
        final ListDialogBuilder.DialogView dialog = DialogFactory.createListDialogView(activity, activity.getString(R.string.equalizer_edit), effectNames);
        dialog.itemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissForParams(activity, dialog);
            // The position indexes the trimmed list directly, because the names were built from it
            // in the same order.
            showTempoEditMenu(activity, effects.get(position));
        };
        ListDialogBuilder.show(activity, dialog);
    }

    /**
     * Shows the dialog for creating a new tempo preset based on the current tempo settings.
     */
    public static void showNewTempoDialog(Activity activity) {
        // Captured when the dialog opens; the positive button names, stores and applies this same
        // reference.
        final TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
        final EditText inputText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(inputText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(inputText, 120);
        List<TempoEffect> effectList = MusicManager.getInstance().getTempoEffects();
        List<String> effectNames = new ArrayList<>(effectList.size());
        for (TempoEffect effect : effectList) {
            effectNames.add(effect.getName());
        }
        String newName = activity.getString(R.string.equalizer_new_effect);
        String text = newName + " ";
        int num = 1;
        // Unlike showTempoList, these names include the first entry. If "L 1" exists, the
        // suggestion becomes "L 2".
        while (effectNames.contains(text + num)) {
            num++;
        }
        inputText.setText(text + num);
        Selection.selectAll(inputText.getText());
        KeyboardUtils.showKeyboard(inputText, activity);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.save);
        builder.customView = inputText;
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // For an empty or already-used name, only a toast is shown. A valid name dismisses the
        // dialog, then the tempo is named, stored with addTempo and applied, with no success
        // toast.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            String effectName = EditTextUtils.getText(inputText, false);
            if (CommonUtils.isEmpty(effectName)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            } else {
                if (MusicManager.getInstance().isTempoNameExist(effectName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                // The name is assigned before addTempo so that the tempo is stored under it.
                tempoEffect.setName(effectName);
                MusicManager.getInstance().addTempo(tempoEffect);
                EqualizerDataHelper.getInstance().applyTempoEffect(tempoEffect);
            }
        };
        DialogInterface.OnClickListener cl2 = (dialog, which) -> BaseDialog.dismissForParams(activity, builder);
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cl2;
        builder.onDismissListener = dialog -> KeyboardUtils.hideKeyboard(inputText, activity);
        CustomDialog.showDialog(activity, builder);
    }

    protected static void showTempoEditMenu(Activity activity, TempoEffect tempo) {
        // Only tempos with an id above 13 can be deleted. Rename is always row 0 and delete, when
        // present, is row 1.
        boolean deletable = tempo.getId() > 13;
        List<String> menu = new ArrayList<>(2);
        menu.add(activity.getString(R.string.rename));
        if (deletable) menu.add(activity.getString(R.string.delete));
        final ListDialogBuilder.DialogView dialog = DialogFactory.createListDialogView(activity, activity.getString(R.string.equalizer_edit), menu);
        dialog.itemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissForParams(activity, dialog);
            if (position == 0) {
                showTempoRenameDialog(activity, tempo);
            } else if (position == 1) {
                MusicManager.getInstance().removeTempo(tempo);
                ToastUtils.show(activity, R.string.delete_success);
                // Tempos are compared by id. If the deleted tempo was active,
                // MusicManager.getTempo(1) is applied in its place.
                if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == tempo.getId()) {
                    EqualizerDataHelper.getInstance().applyTempoEffect(MusicManager.getInstance().getTempo(1));
                }
            }
        };
        ListDialogBuilder.show(activity, dialog);
    }

    /**
     * Prefills and selects the current name. The same empty and duplicate checks apply, written as
     * if/else instead of an early return.
     */
    protected static void showTempoRenameDialog(Activity activity, TempoEffect tempo) {
        final EditText inputText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(inputText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(inputText, 120);
        inputText.setText(tempo.getName());
        inputText.selectAll();
        KeyboardUtils.showKeyboard(inputText, activity);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.rename);
        builder.customView = inputText;
        DialogInterface.OnClickListener cl1 = (dialog, which) -> {
            String effectName = EditTextUtils.getText(inputText, false);
            if (CommonUtils.isEmpty(effectName)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            } else {
                if (MusicManager.getInstance().isTempoNameExist(effectName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    tempo.setName(effectName);
                    // The name is changed on the passed object, then stored with updateTempo. It
                    // is applied again only if its id matches the active tempo.
                    MusicManager.getInstance().updateTempo(tempo);
                    if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == tempo.getId()) {
                        EqualizerDataHelper.getInstance().applyTempoEffect(tempo);
                    }
                    ToastUtils.show(activity, R.string.rename_success);
                }
            }
        };
        // Cancel closes the dialog directly; onDismissListener then hides the keyboard.
        DialogInterface.OnClickListener cl2 = (dialog, which) -> dialog.dismiss();
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = cl1;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cl2;
        // softInputMode is set after the listeners, which still comes before showDialog reads the
        // params.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        builder.onDismissListener = dialog -> KeyboardUtils.hideKeyboard(inputText, activity);
        CustomDialog.showDialog(activity, builder);
    }
}
