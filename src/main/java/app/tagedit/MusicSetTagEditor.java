/*
 * Shared base for the set editors: it holds the untouched set and an edited copy, picks the
 * concrete editor from the set id, and owns the cover image. inflate adds the subclass layout,
 * wires the cover click to ManageArtworkDialog, and only then lets the subclass set up its fields.
 * When an artwork load for this set finishes, onArtworkChanged stores the new path in editedSet,
 * which each subclass's hasChanges compares against originalSet.
 */
package app.tagedit;

import app.common.CommonUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import app.dialog2.ManageArtworkDialog;

import app.task.ArtworkLoadTask;

import app.image.ArtworkLoader;

public abstract class MusicSetTagEditor extends TagEditor implements View.OnClickListener {
    protected final MusicSet originalSet;
    protected final MusicSet editedSet;
    private ImageView coverView;

    public MusicSetTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity);
        this.originalSet = originalSet;
        // All edits go to editedSet. originalSet stays the reference for change checks, for
        // matching artwork events and for the update call.
        this.editedSet = originalSet.copy();
    }

    public static MusicSetTagEditor createEditor(ActivityEditTags activity, MusicSet musicSet) {
        // set ids: -5 album, -4 artist, -8 genre
        MusicSetTagEditor musicSetTagEditor = null;
        if (musicSet.getId() == -5) {
            musicSetTagEditor = new AlbumTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -4) {
            musicSetTagEditor = new ArtistTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -8) {
            musicSetTagEditor = new GenreTagEditor(activity, musicSet);
        }
        // Null for any id other than the three above.
        return musicSetTagEditor;
    }

    private void updateCover() {
        ArtworkLoader.load(coverView, editedSet, 5);
    }

    @Override
    public void inflate(LinearLayout container) {
        // Attached straight to container, so the cover and field views are looked up from
        // container. The layout must contain music_edit_cover, or the click wiring below fails.
        activity.getLayoutInflater().inflate(getLayoutId(), container, true);
        coverView = container.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        updateCover();
        initFields(container);
    }

    @Override
    public void onArtworkChanged(Object eventMessage) {
        // 更改封面后，需要更新保存的封面
        if (eventMessage instanceof ArtworkLoadTask) {
            ArtworkLoadTask artworkLoadTask = (ArtworkLoadTask) eventMessage;
            ArtworkRequest request = artworkLoadTask.getRequest();
            String path = artworkLoadTask.getPath();
            if (!request.isMusicSetRequest())
                return;
            // Only a load for this editor's set, compared with originalSet, updates the stored
            // path and the cover.
            if (!CommonUtils.isEqual(((MusicSetArtworkRequest) request).getMusicSet(), originalSet))
                return;
            editedSet.setArtworkPath(path);
            updateCover();
        }
    }

    protected abstract void initFields(LinearLayout container);

    protected abstract int getLayoutId();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            // Built for originalSet, which onArtworkChanged compares against. The apply-all and
            // album-artwork options are hidden.
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) ArtworkRequest.createForSet(originalSet);
            request.setShowApplyAll(false);
            request.setShowAlbumArtwork(false);
            ManageArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
