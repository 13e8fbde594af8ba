/*
 * Offers delete or restore for one music entry, passed under "Music", and shows which one applies
 * from the entry's hide state. onCreateView reads the entry and wires the buttons. onClick guards
 * delete and restore with a one-shot flag and dismisses before acting. Restore runs on the IO
 * executor, either updating the single entry or un-hiding its parent directory as a set, then
 * tells listeners to refresh. applyThemeToView styles the two tagged views and leaves other tags
 * to the base class.
 */
package app.dialog2;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.FileUtil;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.ThemedDialog;
import app.common.MusicSetUtil;
import app.musicutil.AudioController;
import app.thread.ThreadPools;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.theme.ColorTheme;

import app.binding.DialogData;

import java.io.File;

import app.data.MusicManager;

public class DirectoryDialog extends ThemedDialog implements View.OnClickListener {
    private Music music;
    /**
     * Set by the first delete or restore tap and never cleared, so this dialog instance performs
     * at most one of them. Close does not set it.
     */
    private boolean clicked;

    public static DirectoryDialog newInstance(Music music) {
        DirectoryDialog dialog = new DirectoryDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object tag, View view) {
        Drawable drawable;
        if ("directoryButton".equals(tag)) {
            int size = DensityUtil.dp2px(view.getContext(), 48.0F);
            drawable = DrawableUtils.createRoundSelector(colorTheme.getThemeColor(), 587202559, size);
        } else {
            if (!"dialogClose".equals(tag)) {
                return super.applyThemeToView(colorTheme, tag, view);
            }
            int color = colorTheme.isLightTheme() ? Integer.MIN_VALUE : -2130706433;
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            drawable = DrawableUtils.createSelector(0, colorTheme.getPressedColor());
        }
        ViewUtils.setBackground(view, drawable);
        return true;
    }

    /**
     * Sends the music together with the directory set from MusicSetUtil to CommonDialog in mode 1,
     * which handles the deletion.
     */
    private void showDeleteDialog() {
        CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music).setMusicSet(MusicSetUtil.musicDirectorySet(activity)))
                .show(activity.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The branch depends on the entry's state. A state other than 1 is set to 1 with
                // its hide time cleared and saved. A state of 1 instead un-hides a set with id -14
                // named after the file's parent path.
                if (music.getHideState() != 1) {
                    music.setHideState(1);
                    music.setHideTime(0L);
                    MusicManager.getInstance().updateMusic(music, false);
                } else {
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setName(FileUtil.parentPath(music.getPath()));
                    MusicManager.getInstance().setHidden(musicSet, false);
                }
                // Listeners are refreshed after either branch, on the IO thread.
                AudioController.getInstance().notifyListenersRefresh();
            }
        });
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (this.clicked) {
                return;
            }
            this.clicked = true;
            dismiss();
            showDeleteDialog();

        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (this.clicked) {
                return;
            }
            this.clicked = true;
            dismiss();
            restoreDirectory();

        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The music is read here rather than in newInstance, so it is only available once the view
        // has been created.
        this.music = getArguments().getParcelable("Music");
        View view = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(new File(this.music.getPath()).getName());

        TextView message = ((TextView) view.findViewById(R.id.dialog_message));
        // The branch matches restoreDirectory. Only a state other than 1 shows the delete tip and
        // wires delete. Otherwise delete is hidden and only restore and close remain.
        if (this.music.getHideState() != 1) {
            message.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);

        } else {
            message.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }

        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }
}
