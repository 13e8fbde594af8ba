/*
 * Edits an album's name, artist, genre and year in four text fields and writes them back through
 * MusicManager. initFields fills the fields from editedSet before watching them, hasChanges copies
 * their text into editedSet, and save checks the name and then runs the update on
 * BackgroundExecutor. onTagsSaved then refreshes AudioController on the UI thread and closes the
 * activity.
 */
package app.tagedit;

import app.common.CommonUtils;
import app.util.EditTextUtils;
import app.util.ToastUtils;

import android.widget.EditText;
import android.widget.LinearLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicSetUtil;
import app.common.TagEditUtils;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.musicutil.AudioController;

public class AlbumTagEditor extends MusicSetTagEditor {
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    private EditText yearEdit;

    public AlbumTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity, originalSet);
    }

    /**
     * Pulls each field's text into editedSet. It runs only from hasChanges, so save sees the typed
     * values only after hasChanges has been called.
     */
    private void saveFields() {
        editedSet.setName(EditTextUtils.getText(albumEdit, true));
        editedSet.setArtist(EditTextUtils.getText(artistEdit, true));
        editedSet.setGenre(EditTextUtils.getText(genreEdit, true));
        String year = EditTextUtils.getText(yearEdit, true);
        // The year is kept as an int, so "1999" becomes 1999. 0 is the fallback given to parseInt,
        // and initFields shows 0 as an empty field.
        editedSet.setYear(CommonUtils.parseInt(year, 0));
    }

    private void onTagsSaved(ArrayList musics) {
        AudioController.getInstance().updateMusicList(musics);
        AudioController.getInstance().notifyListenersRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Runs on the BackgroundExecutor thread: it writes editedSet over originalSet and reloads the
     * set's tracks. It posts them to the UI thread because onTagsSaved shows a toast and finishes
     * the activity.
     */
    private void saveInBackground() {
        MusicManager.getInstance().updateMusicSet(originalSet, editedSet);
        ArrayList musics = MusicManager.getInstance().getMusicList(editedSet);
        activity.runOnUiThread(() -> onTagsSaved(musics));
    }

    @Override
    public boolean hasChanges() {
        saveFields();
        // Artwork edits bypass the text fields, so they are caught by comparing stored paths
        // rather than by the changed flag.
        if (MusicSetUtil.isTextChanged(originalSet.getArtworkPath(), editedSet.getArtworkPath()))
            return true;
        return changed;
    }

    @Override
    public void save() {
        // Only the album name is required; artist, genre and year may be blank.
        if (CommonUtils.isEmpty(editedSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundExecutor.execute(this::saveInBackground);
    }

    @Override
    protected void initFields(LinearLayout container) {
        albumEdit = container.findViewById(R.id.music_edit_album);
        artistEdit = container.findViewById(R.id.music_edit_artist);
        genreEdit = container.findViewById(R.id.music_edit_genre);
        yearEdit = container.findViewById(R.id.music_edit_year);
        EditTextUtils.setMaxLength(albumEdit, 120);
        EditTextUtils.setMaxLength(artistEdit, 120);
        EditTextUtils.setMaxLength(genreEdit, 120);
        EditTextUtils.setMaxLength(yearEdit, 4);// 限定输入的字符最大值
        albumEdit.setText(editedSet.getName());
        artistEdit.setText(editedSet.getArtist());
        genreEdit.setText(editedSet.getGenre());
        yearEdit.setText(editedSet.getYear() > 0 ? String.valueOf(editedSet.getYear()) : "");
        // Listeners are added after setText, so loading the current values does not count as an
        // edit.
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        yearEdit.addTextChangedListener(this);
        TagEditUtils.setupEditTexts(albumEdit, artistEdit, genreEdit, yearEdit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_album;
    }

}
