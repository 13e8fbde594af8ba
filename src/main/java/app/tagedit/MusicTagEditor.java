/*
 * Edits one track's title, album, artist, genre and cover, and writes the result with
 * MusicManager. It keeps the untouched track and an edited copy. inflate fills four watched fields
 * and the cover, and hasChanges pulls the field text into the copy. save requires all four values,
 * updates on BackgroundExecutor, then returns to the UI thread to refresh AudioController and
 * close the activity. onArtworkChanged applies a finished artwork load for this track to the copy.
 */
package app.tagedit;

import app.common.CommonUtils;
import app.util.EditTextUtils;
import app.util.ToastUtils;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;

import app.dialog2.ManageArtworkDialog;

import app.task.ArtworkLoadTask;

import app.image.ArtworkLoader;

import app.common.MusicSetUtil;
import app.common.TagEditUtils;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.musicutil.AudioController;

public class MusicTagEditor extends TagEditor implements View.OnClickListener {
    private final Music originalMusic;
    private final Music editedMusic;
    private EditText nameEdit, albumEdit, artistEdit, genreEdit;
    private ImageView coverView;

    public MusicTagEditor(ActivityEditTags activity, Music originalMusic) {
        super(activity);
        this.originalMusic = originalMusic;
        editedMusic = originalMusic.copy();
    }

    /**
     * Runs only from hasChanges, so the values save checks and writes are those read at the last
     * hasChanges call.
     */
    private void saveFields() {
        editedMusic.setAlbum(EditTextUtils.getText(albumEdit, true));
        editedMusic.setTitle(EditTextUtils.getText(nameEdit, true));
        editedMusic.setArtist(EditTextUtils.getText(artistEdit, true));
        editedMusic.setGenre(EditTextUtils.getText(genreEdit, true));
    }

    private void onTagsSaved() {
        // Uses editedMusic, so the queue's entries take the new tags.
        AudioController.getInstance().updateMusic(editedMusic);
        AudioController.getInstance().notifyListenersRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    private void saveInBackground() {
        // Runs off the UI thread. Unlike the set editors, it writes editedMusic alone, with no
        // separate original passed in, then posts onTagsSaved back because that method touches the
        // activity.
        MusicManager.getInstance().updateMusic(editedMusic, true);
        activity.runOnUiThread(this::onTagsSaved);
    }

    private void updateCover() {
        ArtworkLoader.load(coverView, editedMusic, 5);
    }

    @Override
    public boolean hasChanges() {
        saveFields();
        // The cover is not a text field, so an artwork change is detected by comparing paths even
        // when no text was typed.
        if (MusicSetUtil.isTextChanged(originalMusic.getArtworkPath(), editedMusic.getArtworkPath()))
            return true;
        return changed;
    }

    @Override
    public void inflate(LinearLayout container) {
        activity.getLayoutInflater().inflate(R.layout.layout_tag_edit_music, container, true);
        nameEdit = container.findViewById(R.id.music_edit_name);
        albumEdit = container.findViewById(R.id.music_edit_album);
        artistEdit = container.findViewById(R.id.music_edit_artist);
        genreEdit = container.findViewById(R.id.music_edit_genre);

        EditTextUtils.setMaxLength(nameEdit, 120);
        EditTextUtils.setMaxLength(albumEdit, 120);
        EditTextUtils.setMaxLength(artistEdit, 120);
        EditTextUtils.setMaxLength(genreEdit, 120);
        nameEdit.setText(editedMusic.getTitle());
        albumEdit.setText(editedMusic.getAlbum());
        artistEdit.setText(editedMusic.getArtist());
        genreEdit.setText(editedMusic.getGenre());
        // Listeners are attached after the fields are filled, so loading the current tags leaves
        // changed false.
        nameEdit.addTextChangedListener(this);
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);

        coverView = container.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        updateCover();

        TagEditUtils.setupEditTexts(nameEdit, albumEdit, artistEdit, genreEdit);
    }

    @Override
    public void onArtworkChanged(Object eventMessage) {
        if (eventMessage instanceof ArtworkLoadTask) {
            ArtworkLoadTask loadTask = (ArtworkLoadTask) eventMessage;
            ArtworkRequest request = loadTask.getRequest();
            String path = loadTask.getPath();
            // Skips loads for sets and for other tracks; only a track request matching
            // originalMusic updates editedMusic and the cover.
            if (!request.isMusicRequest()) return;
            if (!CommonUtils.isEqual(((MusicArtworkRequest) request).getMusic(), originalMusic))
                return;
            editedMusic.setArtworkPath(path);
            updateCover();
        }
    }

    @Override
    public void save() {
        // All four fields must be non-empty. For example, a blank genre stops the save with an
        // error toast, and nothing is written.
        if (CommonUtils.isEmpty(editedMusic.getAlbum()) || CommonUtils.isEmpty(editedMusic.getTitle()) ||
                CommonUtils.isEmpty(editedMusic.getArtist()) || CommonUtils.isEmpty(editedMusic.getGenre())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundExecutor.execute(this::saveInBackground);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            // Built for originalMusic, which is also what onArtworkChanged compares incoming
            // requests with. The apply-to-all option is hidden.
            ArtworkRequest request = ArtworkRequest.createForMusic(originalMusic);
            request.setShowApplyAll(false);
            ManageArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
