/*
 * Holds the view id used when a builder sets none; the same id also keys the dismiss-task tag.
 */
package app.toast;

import audio.effect.music.equalizer.musicplayer.R;

public final class ToastIds {
    public static final int DEFAULT_VIEW_ID = R.id.toast_text;
}
