/*
 * An empty-state placeholder for a playlist whose button starts playing the all-songs set.
 */
package app.empty;

import android.view.View;
import android.view.ViewStub;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import app.common.MusicSetUtil;

import app.musicutil.AudioController;

public class PlaylistEmptyHolder extends LoadingPlaceholder {
    public PlaylistEmptyHolder(View parent, MusicSet musicSet, ViewStub stub) {
        super(parent, musicSet, stub);
    }

    @Override
    protected void bindContent(View contentView, MusicSet musicSet) {
        // The all-songs set is built once when the content is bound and captured by the listener,
        // so every click plays that same set.
        final MusicSet showSongSet = MusicSetUtil.songsSet(contentView.getContext());
        contentView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioController.getInstance().playMusicSetOrList(showSongSet, null);
            }
        });
    }
}
