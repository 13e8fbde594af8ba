/*
 * Callback contract for views that follow the player's current track, items, playlist, progress
 * and play state, plus readiness and theme changes.
 */
package app.base;

import com.prisario.music.entity.Music;

import app.theme.ColorTheme;

public interface MusicViewListener {

    void onCurrentMusicChanged(Music music);

    void onItemChanged(Object object);

    void onPlaylistChanged();

    void onProgressChanged(int progress);

    void onPlayStateChanged(boolean enabled);

    void onReady();

    void applyTheme(ColorTheme theme);
}
