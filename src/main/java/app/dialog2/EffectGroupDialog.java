/*
 * Shows a small menu for one equalizer effect group, passed under "effectGroup", with edit,
 * rename, delete and cancel buttons. onCreateContentView reads the group and makes this dialog the
 * click listener for all four buttons. onClick always dismisses first, then delete and rename go
 * to EffectGroupDialogs while edit switches the active group and opens the equalizer screen.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialog;
import app.common.CommonUtils;
import app.equalizer.EffectGroupDialogs;
import app.equalizer.EqualizerDataHelper;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;

public class EffectGroupDialog extends BaseDialog implements View.OnClickListener {
    private EffectGroup group;

    @Override
    protected Drawable getDialogBackground() {
        return new ColorDrawable(-14013910);
    }


    public static EffectGroupDialog newInstance(EffectGroup effectGroup) {
        EffectGroupDialog dialog = new EffectGroupDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("effectGroup", effectGroup);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismisses for every button, including cancel, which falls through to the default branch.
        // Dismissal allows state loss, so it can still happen after the state has been saved.
        dismissAllowingStateLoss();
        switch (view.getId()) {
            case R.id.delete:
                EffectGroupDialogs.showDeleteDialog(activity, group);
                return;
            case R.id.edit:
                // The group is switched before the active group is selected, and only then is the
                // equalizer activity started for it.
                EqualizerDataHelper.getInstance().switchGroup(group, true);
                EqualizerDataHelper.getInstance().selectActiveGroup(true, true);
                ActivityEqualizer.start(activity, group, false);
                return;
            case R.id.rename:
                EffectGroupDialogs.showRenameDialog(activity, group);
                return;
            default:
                return;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The group is read here, so onClick depends on this view having been created.
        this.group = getArguments().getParcelable("effectGroup");
        View view = inflater.inflate(R.layout.dialog_effect_group_edit, null);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.rename).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        CommonUtils.setTextViews(view, view.findViewById(R.id.text_edit), view.findViewById(R.id.text_rename), view.findViewById(R.id.text_delete));
        return view;
    }
}
