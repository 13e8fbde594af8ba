package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.tagedit.MusicSetTagEditor;
import app.tagedit.MusicTagEditor;
import app.tagedit.TagEditor;
import app.util.StatusBarUtils;

/**
 * Edits the tags of a song, or of an album, artist or genre, in the matching TagEditor. Save
 * writes the changes to the library (the editor then closes the screen); with no changes it just
 * closes.
 */
public class ActivityEditTags extends BaseActivity {
    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";

    private TagEditor editor;

    public static void start(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra(KEY_MUSIC, music));
    }

    public static void startForSet(Activity activity, MusicSet musicSet) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra(KEY_MUSIC_SET, musicSet));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_edit_tags);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_save) {
                save();
            }
            return true;
        });
        Music music = getIntent().getParcelableExtra(KEY_MUSIC);
        MusicSet musicSet = getIntent().getParcelableExtra(KEY_MUSIC_SET);
        if (music != null) {
            editor = new MusicTagEditor(this, music);
        } else if (musicSet != null) {
            editor = MusicSetTagEditor.createEditor(this, musicSet);
        }
        // Only songs, albums, artists and genres have tags to edit.
        if (editor == null) {
            finish();
            return;
        }
        editor.inflate((LinearLayout) findViewById(R.id.edit_tags_container));
    }

    /**
     * hasChanges also copies the fields into the edited copy, which save() writes.
     */
    private void save() {
        if (editor.hasChanges()) {
            editor.save();
        } else {
            finish();
        }
    }

    /**
     * Artwork chosen in the editor's ManageArtworkDialog arrives here as an ArtworkLoadTask.
     */
    @Override
    public void onItemChanged(Object object) {
        super.onItemChanged(object);
        if (editor != null) {
            editor.onArtworkChanged(object);
        }
    }
}
