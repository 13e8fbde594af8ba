package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.constant.ThemeManager;
import app.dialog2.LyricNetSaveDialog;
import app.lyric.LyricUtil;
import app.lyricsearch.LyricSearchManager;
import app.util.EditTextUtils;
import app.util.LogUtil;
import app.util.ToastUtils;

/**
 * Searches the lyric server for a song's lyrics. A chosen match is downloaded and shown for
 * editing (LyricNetSaveDialog), which hands it back to saveLyric.
 */
public class ActivityLrcNetSearch extends BaseActivity {

    private Music music;
    private EditText input;
    private View progress;
    private TextView message;
    private final ResultAdapter adapter = new ResultAdapter();

    public static void start(Activity activity, Music music, String query) {
        activity.startActivity(new Intent(activity, ActivityLrcNetSearch.class)
                .putExtra("music", music).putExtra("query", query));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = findViewById(R.id.lyric_toolbar);
        toolbar.setTitle(R.string.lyric_search_online);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        input = findViewById(R.id.lrc_search_input);
        input.setText(getIntent().getStringExtra("query"));
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.lrc_search_button).setOnClickListener(v -> search());
        progress = findViewById(R.id.lrc_search_progress);
        message = findViewById(R.id.lrc_search_message);
        RecyclerView recyclerView = findViewById(R.id.lrc_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        search();
    }

    private void search() {
        String query = EditTextUtils.getText(input, true);
        if (TextUtils.isEmpty(query)) {
            ToastUtils.show(this, R.string.equalizer_edit_input_error);
            return;
        }
        adapter.setResults(new ArrayList<>());
        message.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        requestLoad(query);
    }

    /**
     * The results come from the server, not the library: a library change leaves them.
     */
    @Override
    public void onReady() {
    }

    /**
     * A query gives its matches, a match its lyric text; null when the server can't be reached.
     */
    @Override
    protected Object loadData(Object param) {
        try {
            if (param instanceof LyricSearchManager.Result) {
                return LyricSearchManager.getInstance().download(((LyricSearchManager.Result) param).getId());
            }
            return LyricSearchManager.getInstance().query((String) param);
        } catch (Exception e) {
            LogUtil.error("ActivityLrcNetSearch", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object result) {
        progress.setVisibility(View.GONE);
        if (result == null) {
            message.setText(R.string.lyric_search_failed);
            message.setVisibility(View.VISIBLE);
        } else if (param instanceof LyricSearchManager.Result) {
            LyricNetSaveDialog.newInstance((String) result).show(getSupportFragmentManager(), null);
        } else {
            List<LyricSearchManager.Result> results = (List<LyricSearchManager.Result>) result;
            adapter.setResults(results);
            if (results.isEmpty()) {
                message.setText(R.string.lyric_search_empty);
                message.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the (edited) lyric text as the song's lyrics.
     */
    public void saveLyric(String text) {
        if (LyricUtil.saveLyric(music, text) != null) {
            ToastUtils.show(this, R.string.lyric_saved);
            finish();
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<LyricSearchManager.Result> results = new ArrayList<>();

        void setResults(List<LyricSearchManager.Result> list) {
            results.clear();
            results.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_lyric_file_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LyricSearchManager.Result result = results.get(position);
            ((TextView) holder.itemView.findViewById(R.id.lyric_file_name)).setText(result.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.lyric_file_folder)).setText(result.getArtist());
            holder.itemView.setOnClickListener(v -> {
                progress.setVisibility(View.VISIBLE);
                requestLoad(result);
            });
        }
    }
}
