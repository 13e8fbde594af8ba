/*
 * Offers the lyric actions for one song: search online, pick a local lyric file, type the lyrics
 * in, or clear the stored lyric path. The song is passed in the argument Bundle under "music".
 * onCreateContentView reads it before binding the buttons, because the visibility of the reset
 * option depends on the song's current lyric path. Each button dismisses the dialog before
 * starting its action.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import app.base.BaseDialog;
import app.search.LyricSearchLauncher;
import app.lyric.LyricUtil;

public class LyricMoreDialog extends BaseDialog implements View.OnClickListener {
    private Music music;

    public static LyricMoreDialog newInstance(Music music) {
        LyricMoreDialog dialog = new LyricMoreDialog();
        Bundle bundle = new Bundle();
        // This key must match the one used in readArguments.
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.search_online) {
            LyricSearchLauncher.launch(this.activity, music, music.getTitle());
        } else if (view.getId() == R.id.add_local_lyric) {
            ActivityLyricList.start(activity, music);
        } else if (view.getId() == R.id.enter_lyric) {
            ActivityLyricEdit.start(activity, music);
        } else if (view.getId() == R.id.lrc_search_reset) {
            // Clearing the path only changes the song's lyric state. No screen is opened for this
            // action.
            LyricUtil.setLyricPath(music, null);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // music must be set here because the lyric-path check below reads it. The dialog
            // therefore has to be created through newInstance.
            readArguments(bundle);
        }
        View contentView = inflater.inflate(R.layout.dialog_lryic_more, null);
        contentView.findViewById(R.id.search_online).setOnClickListener(this);
        contentView.findViewById(R.id.add_local_lyric).setOnClickListener(this);
        contentView.findViewById(R.id.enter_lyric).setOnClickListener(this);
        View viewResetSearch = contentView.findViewById(R.id.lrc_search_reset);
        // The reset option is hidden when there is no path or the path starts with "NONE". Only a
        // visible reset option gets a listener, so onClick's reset branch runs only for a real
        // path.
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            viewResetSearch.setVisibility(View.GONE);
        } else {
            viewResetSearch.setOnClickListener(this);
        }
        return contentView;
    }

    public void readArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

}
