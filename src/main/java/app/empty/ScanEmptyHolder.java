/*
 * An empty-state placeholder for a music set. The set's id decides whether the button is shown and
 * whether it rescans the library or opens a song picker for that set.
 */
package app.empty;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;

public class ScanEmptyHolder extends LoadingPlaceholder {
    public ScanEmptyHolder(View parent, final MusicSet musicSet, ViewStub stub) {
        super(parent, musicSet, stub);
    }

    private boolean showEmptyButton(MusicSet musicSet) {
        // Ids above 0, and the ids -1 and -3, get a button; any other id hides it.
        return musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3;
    }

    private boolean isScanNeeded(MusicSet musicSet) {
        // Only ids -1 and -3 count as needing a scan. For example, id 5 opens the picker, id -1
        // shows rescan text plus the extra line, and id -2 has no button.
        return musicSet.getId() == -1 || musicSet.getId() == -3;
    }

    @Override
    protected void bindContent(final View contentView, final MusicSet musicSet) {
        TextView button = contentView.findViewById(R.id.empty_button);
        boolean showEmptyButton = showEmptyButton(musicSet);
        final boolean scanNeeded = isScanNeeded(musicSet);
        if (showEmptyButton) {
            if (scanNeeded) {
                button.setText(R.string.rescan_library);
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scanNeeded) {
                        // A scan starts only from an Activity context; with any other context the
                        // click does nothing.
                        if (contentView.getContext() instanceof Activity) {
                            ScanMusicActivity.start((Activity) contentView.getContext(), true);
                        }
                    } else {
                        ActivityMusicSelect.start(contentView.getContext(), musicSet);
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        // The extra text line is shown only for sets that need a scan.
        contentView.findViewById(R.id.empty_text_extra).setVisibility(scanNeeded ? View.VISIBLE : View.GONE);
    }
}
