/*
 * Shows lyric options for one Music. onCreateView reads the track from its arguments, prefills the
 * query with its title and starts a lyric search with this dialog as the listener. The search
 * reports back through onLyricLoaded, which reveals the edit button and labels it by the result
 * type. Each button click dismisses the dialog, then opens the lyric list, launches an online
 * search with the typed query, clears the track's lyric path, or opens the lyric editor.
 */
package app.dialog2;

import app.util.EditTextUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;

import app.lyric.LyricSearchListener;
import app.lyric.LyricSearchTask;
import app.lyric.LyricUtil;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import app.lyricsearch.LyricSearchManager;

import app.lrc.LyricLines;

import app.search.LyricSearchLauncher;

public class LrcSearchDialog extends ThemedDialog implements View.OnClickListener, LyricSearchListener {
    private Music music;
    private EditText searchEdit;
    private TextView editButton;
    private LyricLines searchResult;

    /**
     * Stores the track under the "music" key. onCreateView uses it without a null check, so the
     * dialog must be built here.
     */
    public static LrcSearchDialog newInstance(Music music) {
        Bundle args = new Bundle();
        LrcSearchDialog fragment = new LrcSearchDialog();
        args.putParcelable("music", music);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean matchesContext(Context context) {
        // This is an identity comparison: only the exact activity hosting this dialog counts as a
        // match.
        return activity == context;
    }

    @Override
    public void onSearchStarted(LyricSearchTask task) {
    }

    @Override
    public boolean isSearchEnabled(LyricSearchTask task) {
        return true;
    }

    @Override
    public void onLyricLoaded(LyricSearchTask task, LyricLines lyricLines) {
        // The button is null until onCreateView binds it, so a result arriving earlier is dropped;
        // the button stays hidden until the first result arrives.
        if (this.editButton != null) {
            if (lyricLines.getType() == 0 || lyricLines.getType() == 5) {
                this.editButton.setText(R.string.equalizer_edit);
                this.searchResult = lyricLines;
            } else {
                this.editButton.setText(R.string.add);
            }
            this.editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch runs after the dismissal, so an empty query shows its toast with the dialog
        // already closed.
        dismiss();
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            ActivityLyricList.start(this.activity, this.music);
        } else if (id == R.id.dialog_button_search_online) {
            String editText = EditTextUtils.getText(this.searchEdit, false);
            if (TextUtils.isEmpty(editText)) {
                ToastUtils.showWithDuration(this.activity, R.string.equalizer_edit_input_error, 0);
                return;
            }
            LyricSearchLauncher.launch(this.activity, this.music, editText);
        } else if (id == R.id.lrc_search_reset) {
            // Sets the path to null; the reset button is only wired when the track had a path not
            // starting with "NONE".
            LyricUtil.setLyricPath(this.music, null);
        } else if (id == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.start(this.activity, this.music);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.music = (Music) getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetButton = view.findViewById(R.id.lrc_search_reset);
        // A null path, or one starting with "NONE", hides the reset button and leaves it without a
        // click listener.
        if (this.music.getLyricPath() == null || this.music.getLyricPath().startsWith("NONE")) {
            resetButton.setVisibility(View.GONE);
        } else {
            resetButton.setOnClickListener(this);
        }
        this.editButton = view.findViewById(R.id.dialog_button_search_edit);
        this.editButton.setVisibility(View.GONE);
        this.editButton.setOnClickListener(this);
        this.searchEdit = view.findViewById(R.id.edittext);
        this.searchEdit.setText(this.music.getTitle());
        // Selecting the whole title lets the first keystroke replace it.
        Selection.selectAll(this.searchEdit.getText());
        LyricSearchManager.getInstance().search(new LyricSearchTask(this.music), 3, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.searchEdit.requestFocus();
    }
}
