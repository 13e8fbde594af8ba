/*
 * Screen for typing or editing a song's lyrics. initView builds the toolbar, whose one menu item
 * calls save. On a first start it calls refreshData, so loadData reads the song's lyric file in
 * the background and onDataLoaded puts the text in the input box. onReady is left empty, so a
 * library refresh does not reload the text.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.IOException;

import app.lyric.LyricUtil;
import app.util.EditTextUtils;
import app.util.IoUtils;
import app.util.LogUtil;
import app.util.ToastUtils;

import lyric.source.FileLyricResource;

/**
 * Types or edits a song's lyrics; the song's present lyric file is shown to start from. Saving
 * writes them to the app's lyric folder and makes them the song's lyrics.
 */
public class ActivityLyricEdit extends BaseActivity {

    private Music music;
    private EditText input;

    public static void start(Context context, Music music) {
        // The song travels as a Parcelable extra under "music", which initView reads back.
        context.startActivity(new Intent(context, ActivityLyricEdit.class).putExtra("music", music));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getTitle is called on this without a null check, so the extra must be present; start
        // sets it.
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = findViewById(R.id.lyric_toolbar);
        toolbar.setTitle(R.string.lyric_type_in);
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_lyric_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.getMenu().add(R.string.lyric_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        input = findViewById(R.id.lyric_edit_input);
        // After recreation the EditText restores its own text, and a reload would overwrite what
        // was typed.
        if (savedInstanceState == null) {
            refreshData();
        }
    }

    /**
     * The text is read once; a library change keeps what is typed.
     */
    @Override
    public void onReady() {
    }

    @Override
    protected Object loadData(Object param) {
        String path = LyricUtil.findLyricPath(music);
        // No lyric file found: the null result leaves the box empty.
        if (path == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new FileLyricResource(path).open();
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a '\n', so a file of "a" and "b" gives
                // "a\nb\n".
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            LogUtil.error("ActivityLyricEdit", e);
            return null;
        } finally {
            // Runs after the return and after the catch alike.
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (result != null) {
            input.setText((String) result);
        }
    }

    private void save() {
        String text = EditTextUtils.getText(input, true);
        // Empty text is refused with a toast, and the screen stays open.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(this, R.string.equalizer_edit_input_error);
        } else if (LyricUtil.saveLyric(music, text) != null) {
            ToastUtils.show(this, R.string.lyric_saved);
            finish();
        }
    }
}
