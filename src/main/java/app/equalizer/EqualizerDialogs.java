/*
 * Dialogs that save, choose, rename and delete equalizer presets. They read the preset list from
 * MusicManager and the active preset from EqualizerDataHelper, write changes back through
 * MusicManager, and call applyEqualizerEffect again when the active preset is affected.
 * showEffectEditMenu leads to showRenameDialog. The save and rename dialogs share one shape: an
 * inflated EditText in a CustomDialog whose positive button rejects empty and already-used names
 * before it dismisses.
 */
package app.equalizer;

import android.view.WindowManager;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.dialog.ListDialogBuilder;
import app.common.CommonUtils;
import app.constant.ListDivider;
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

import com.prisario.music.entity.EqualizerEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper dialogs for equalizer presets.
 */
public class EqualizerDialogs {
    /**
     * Saves the current equalizer settings as a new named preset, suggesting a name that no
     * existing preset uses.
     */
    public static void showNewEffectDialog(Activity activity) {
        // Read once when the dialog opens; the positive button names, stores and applies this same
        // reference.
        EqualizerEffect equalizerEffect = EqualizerDataHelper.getInstance().getEqualizerEffect();
        final EditText inputText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(inputText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        List<EqualizerEffect> effectList = MusicManager.getInstance().getEqualizerEffects();
        List<String> effectNames = new ArrayList<>(effectList.size());
        for (EqualizerEffect effect : effectList) {
            effectNames.add(effect.presetName);
        }
        String newName = activity.getString(R.string.equalizer_new_effect);
        String text = newName + " ";
        int num = 1;
        // Finds the smallest number from 1 that gives an unused name. With the label L, if "L 1"
        // and "L 2" already exist, the loop stops at num = 3 and suggests "L 3".
        while (effectNames.contains(text + num)) {
            num++;
        }
        inputText.setText(text + num);
        // Selecting the whole suggestion lets the first keystroke replace it.
        Selection.selectAll(inputText.getText());
        KeyboardUtils.showKeyboard(inputText, activity);
        EditTextUtils.setMaxLength(inputText, 120);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.save);
        builder.customView = inputText;
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // For an empty name or a name MusicManager already has, only a toast is shown and
        // dialog.dismiss() is not reached. Only a valid name dismisses the dialog and saves the
        // preset.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            String effectName = EditTextUtils.getText(inputText, false);
            if (CommonUtils.isEmpty(effectName)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            } else {
                if (MusicManager.getInstance().isEffectNameExist(effectName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                // The name must be assigned before addEffect so that the preset is stored under
                // it. Applying afterwards makes the new preset the active one.
                equalizerEffect.presetName = effectName;
                MusicManager.getInstance().addEffect(equalizerEffect);
                EqualizerDataHelper.getInstance().applyEqualizerEffect(equalizerEffect);
                ToastUtils.show(activity, R.string.save_success);
            }
        };
        // Cancel closes through BaseDialog.dismissForParams with the params object, not the
        // DialogInterface.
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> BaseDialog.dismissForParams(activity, builder);
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeListener;
        // Hiding the keyboard on dismiss covers OK, Cancel and any other way the dialog closes.
        builder.onDismissListener = dialog -> KeyboardUtils.hideKeyboard(inputText, activity);
        CustomDialog.showDialog(activity, builder);
    }

    /**
     * Lists every preset by name with the active one checked; tapping another row applies it.
     */
    public static void showEffectChooser(Activity activity) {
        final ArrayList<EqualizerEffect> effects = MusicManager.getInstance().getEqualizerEffects();
        List<String> effectNames = new ArrayList<>(effects.size());
        // Stays 0 when the active name is null or not in the list. Because the loop overwrites it
        // on each match, the last matching row wins, the same row that lastIndexOf picks below.
        int checkedIndex = 0;
        String selectType = EqualizerDataHelper.getInstance().getEqualizerEffect().presetName;
        for (int i = 0; i < effects.size(); i++) {
            effectNames.add(effects.get(i).presetName);
            if (selectType != null && selectType.equals(effects.get(i).presetName)) {
                checkedIndex = i;
            }
        }
        // -1 when the active name is null or absent, so every row, including the checked row 0,
        // then applies its preset.
        final int selectedPosition = selectType == null ? -1 : effectNames.lastIndexOf(selectType);
        final ListDialogBuilder.DialogView dialog = DialogFactory.createListDialogView(activity, activity.getString(R.string.equalizer_effect_msg), effectNames);
        dialog.itemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissForParams(activity, dialog);
            // Tapping the row of the current preset only closes the dialog and re-applies nothing.
            if (position == selectedPosition) {
                return;
            }
            // The position indexes effects directly because the names were added in the same
            // order.
            EqualizerEffect effect = effects.get(position);
            EqualizerDataHelper.getInstance().applyEqualizerEffect(effect);
        };
        dialog.checkedIndex = checkedIndex;
        ListDialogBuilder.show(activity, dialog);
    }

    /**
     * Rename is always row 0. Delete is added as row 1 only when deletable, so position 1 can only
     * mean delete.
     */
    protected static void showEffectEditMenu(Activity activity, EqualizerEffect effect, boolean deletable) {
        List<String> menuItems = new ArrayList<>(2);
        menuItems.add(activity.getString(R.string.rename));
        if (deletable) {
            menuItems.add(activity.getString(R.string.delete));
        }
        final ListDialogBuilder.DialogView dialog = DialogFactory.createListDialogView(activity, activity.getString(R.string.equalizer_edit), menuItems);
        dialog.itemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissForParams(activity, dialog);
            if (position == 0) {
                showRenameDialog(activity, effect);
            } else if (position == 1) {
                MusicManager.getInstance().removeEffect(effect);
                ToastUtils.show(activity, R.string.delete_success);
                // Presets are compared by id. If the deleted preset was active, the preset from
                // MusicManager.getEffect(1) is applied in its place.
                if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == effect.getPresetId()) {
                    EqualizerDataHelper.getInstance().applyEqualizerEffect(MusicManager.getInstance().getEffect(1));
                }
            }
        };
        ListDialogBuilder.show(activity, dialog);
    }

    /**
     * Renames an existing preset, prefilling and selecting its current name, with the same empty
     * and duplicate checks as the save dialog.
     */
    protected static void showRenameDialog(Activity activity, EqualizerEffect equalizerEffect) {
        final EditText inputText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(inputText, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(inputText, 120);
        inputText.setText(equalizerEffect.presetName);
        inputText.selectAll();
        KeyboardUtils.showKeyboard(inputText, activity);
        final CustomDialog.CustomDialogParams builder = DialogFactory.createDialogParams(activity);
        builder.title = activity.getString(R.string.rename);
        builder.customView = inputText;
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            String effectName = EditTextUtils.getText(inputText, false);
            if (CommonUtils.isEmpty(effectName)) {
                ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            } else {
                if (MusicManager.getInstance().isEffectNameExist(effectName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                dialog.dismiss();
                // The name is changed on the passed object and then stored with updateEffect. It
                // is applied again only when its id matches the active preset, so the active state
                // picks up the new name.
                equalizerEffect.presetName = effectName;
                MusicManager.getInstance().updateEffect(equalizerEffect);
                if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == equalizerEffect.getPresetId()) {
                    EqualizerDataHelper.getInstance().applyEqualizerEffect(equalizerEffect);
                }
                ToastUtils.show(activity, R.string.rename_success);
            }
        };
        // Cancel closes the dialog directly through the DialogInterface.
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> dialog.dismiss();
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeListener;
        builder.onDismissListener = dialog -> KeyboardUtils.hideKeyboard(inputText, activity);
        CustomDialog.showDialog(activity, builder);
    }
}
