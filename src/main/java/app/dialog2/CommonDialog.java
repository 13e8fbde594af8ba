/*
 * A generic confirmation dialog whose title, message, OK label and optional checkbox row are
 * filled in by a DialogController chosen from an integer mode. The factories put the mode in the
 * arguments and may place a DialogData into ArgumentCache under a fixed key. onCreateView reads
 * both back, creates the controller and lets it bind the dialog through the public setters; the OK
 * click is passed to the controller's onConfirm. The data is written back to the cache when state
 * is saved, so a rebuilt dialog finds it again in onCreateView. When no controller can be made,
 * the dialog dismisses itself.
 */
package app.dialog2;

import app.util.ArgumentCache;
import app.util.ColorUtil;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;

import app.theme.ColorTheme;

import app.binding.DialogController;
import app.binding.DialogData;

public class CommonDialog extends ThemedDialog implements View.OnClickListener {
    private AppCompatImageView deleteSelectView;
    private View extraLayout, rootView;
    private TextView messageView;
    private TextView okView;
    private TextView titleView;
    private DialogController dialogController;
    private DialogData dialogData;

    /**
     * Stores only the mode; no data is placed in ArgumentCache.
     */
    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(bundle);
        return commonDialog;
    }

    /**
     * The data travels through ArgumentCache rather than the Bundle; a null data is not cached.
     */
    public static CommonDialog newInstanceWithData(int mode, DialogData data) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (data != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(bundle);
        return commonDialog;
    }

    /**
     * Both tags return true even when the view type doesn't match, so such views get no base-class
     * theming. The select box uses the text color normally and the theme color when selected, so
     * toggling deleteSelectView recolors it.
     */
    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        if ("dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorTheme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(colorTheme.getTextColor()));
            }
            return true;
        }
        if ("dialogSelectBox".equals(obj)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(colorTheme.getTextColor(), colorTheme.getThemeColor()));
            }
            return true;
        }
        return super.applyThemeToView(colorTheme, obj, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            // OK does not dismiss here; closing the dialog is left to the controller's onConfirm.
            this.dialogController.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra row flips the checkbox's selected state, which the
            // controller can read through getDeleteSelectView.
            AppCompatImageView appCompatImageView = this.deleteSelectView;
            appCompatImageView.setSelected(!appCompatImageView.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.dialog_common, null);
        this.titleView = this.rootView.findViewById(R.id.dialog_title);
        this.messageView = this.rootView.findViewById(R.id.dialog_message);
        this.extraLayout = this.rootView.findViewById(R.id.dialog_commen_extra_layout);
        this.deleteSelectView = this.rootView.findViewById(R.id.dialog_commen_delete_select);
        // Hidden until a controller calls setExtraLayoutVisible(true).
        this.extraLayout.setVisibility(View.GONE);
        this.extraLayout.setOnClickListener(this);
        this.okView = this.rootView.findViewById(R.id.dialog_button_ok);
        this.okView.setOnClickListener(this);
        this.rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // dialogData is assigned inline and may be null; it is kept so onSaveInstanceState can
            // re-cache it.
            this.dialogController = DialogController.create(arguments.getInt("mode"),
                    this.dialogData = (DialogData) ArgumentCache.get("BaseDialogBinding_DATA", true));
        }
        // The controller is null when there are no arguments or DialogController.create gives
        // none; the dialog then closes itself but still returns its view.
        if (this.dialogController != null) {
            this.dialogController.onBind(this);
        } else {
            dismiss();
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens before super.onDestroyView, while the controller can still reach the
        // dialog's views.
        if (this.dialogController != null) {
            this.dialogController.onUnbind(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts the data back into the cache so onCreateView finds it when the dialog is recreated.
        if (this.dialogData != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", this.dialogData);
        }
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public AppCompatImageView getDeleteSelectView() {
        return this.deleteSelectView;
    }

    /**
     * All setters write to views created in onCreateView, so they only work after it has run, as
     * in the controller's onBind.
     */
    public void setMessageRes(int i) {
        setMessage(this.activity.getString(i));
    }

    public void setMessage(CharSequence charSequence) {
        this.messageView.setText(charSequence);
    }

    public void setOkTextRes(int i) {
        setOkText(this.activity.getString(i));
    }

    public void setOkText(String str) {
        this.okView.setText(str);
    }

    public void setExtraLayoutVisible(boolean z) {
        this.extraLayout.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int i) {
        setTitle(this.activity.getString(i));
    }

    public void setTitle(String charSequence) {
        this.titleView.setText(charSequence);
    }
}
