/*
 * Shows a grid of cover-image URLs found online for one album and saves the tapped image as that
 * album's cover. initView takes the AlbumData, fills in the description link and shows a loading
 * dialog. It then starts AlbumLoadTask on the network executor. The task searches off the main
 * thread and hands the list to showResults on the UI thread. showResults dismisses the dialog and
 * fills AlbumUrlAdapter. albumData is shared with AlbumUrlHolder, whose tap saves the image under
 * that album and goes back.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.AlbumImageSearcher;
import image.ImageLoader;
import com.prisario.music.model.image.ImageSource;
import app.util.ArgumentCache;
import app.util.DensityUtil;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.loading.DialogUtils;
import loading.LoadingDialog;
import app.thread.ThreadPools;

import app.constant.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists cover images found online for the album held in ArgumentCache. Tapping one saves it as that
 * album's cover and leaves the screen.
 */
public class ActivityAlbumGetter extends BaseActivity {
    private AlbumData albumData;
    private RecyclerView recyclerView;
    private AlbumUrlAdapter adapter;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    /**
     * Only part2 becomes a link, to the search page for this artist and album. If part1 has 10
     * characters and part2 has 5, the span covers 10 to 15. When albumData is null, the text is
     * returned with no link.
     */
    private CharSequence buildDescription() {
        String part1 = getString(R.string.net_picture_description_1);
        String part2 = getString(R.string.net_picture_description_2);
        SpannableString spanStr = new SpannableString(part1 + part2);
        if (albumData == null) {
            return spanStr;
        }
        ImageSource albumImageRequest = AlbumImageSearcher.getImageSource(this);
        spanStr.setSpan(new URLSpan(albumImageRequest.getSearchUrl(albumData.artist, albumData.album)), part1.length(), part1.length() + part2.length(), 33);
        return spanStr;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.album_from_net);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        albumData = (AlbumData) ArgumentCache.get("AlbumData", false);
        recyclerView = findViewById(R.id.recycler_view);
        // Four columns in portrait and six otherwise.
        int count = ScreenUtils.isPortrait(this) ? 4 : 6;
        GridLayoutManager layoutManager = new GridLayoutManager(this, count);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumUrlAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyText = findViewById(R.id.empty_text);

        // The description is set before the null check, which is why buildDescription handles a
        // null albumData. Without album data the screen closes and no search starts.
        TextView textView = findViewById(R.id.album_getter_description);
        textView.setText(buildDescription());
        textView.setLinkTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (albumData == null) {
            finish();
            return;
        }
        showSearchingDialog();
        ThreadPools.getNetworkExecutor().execute(new AlbumLoadTask(this, albumData.artist, albumData.album));
    }

    /**
     * The activity is held weakly so that a slow search does not keep a closed screen alive.
     * Artist and album are copied in as strings so the task never reads activity fields from its
     * worker thread.
     */
    private static class AlbumLoadTask implements Runnable {
        private WeakReference<ActivityAlbumGetter> activityRef;
        private String albumName;
        private String artistName;

        AlbumLoadTask(ActivityAlbumGetter getter, String artistName, String albumName) {
            this.activityRef = new WeakReference<>(getter);
            this.artistName = artistName;
            this.albumName = albumName;
        }

        @Override
        public void run() {
            if (activityRef.get() == null) {
                return;
            }
            final List<String> urls = AlbumImageSearcher.searchImages(artistName, albumName);
            // The activity is looked up again after the search, because it may have been closed or
            // destroyed while the search ran.
            final ActivityAlbumGetter activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showResults(urls);
                    }
                });
            }
        }
    }

    /**
     * Dialogs are dismissed whether the search worked or not. A null list means the search failed:
     * a toast is shown and the adapter keeps what it had. The empty text shows whenever the
     * adapter holds no URLs, after a failure or an empty result alike.
     */
    public void showResults(List<String> urls) {
        if (adapter == null || isDestroyed()) {
            return;
        }
        DialogUtils.dismissAll();
        if (urls == null) {
            Toast.makeText(ActivityAlbumGetter.this, R.string.get_net_data_failed, Toast.LENGTH_SHORT).show();
        } else {
            adapter.setUrls(urls);
        }
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity.
        DialogUtils.dismissAll();
        super.onDestroy();
    }

    private void showSearchingDialog() {
        LoadingDialog.Params searchingDialogBuilder = LoadingDialog.Params.create(this);
        searchingDialogBuilder.message = getString(R.string.searching);
        searchingDialogBuilder.messageTextSize = DensityUtil.dp2px(this, 16);
        searchingDialogBuilder.cancelable = true;
        searchingDialogBuilder.canceledOnTouchOutside = true;
        searchingDialogBuilder.dimBehind = false;
        // Back pressed inside the dialog is consumed and passed to the activity, so it leaves the
        // screen instead of only closing the dialog.
        searchingDialogBuilder.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        };
        LoadingDialog.show(ActivityAlbumGetter.this, searchingDialogBuilder);
    }

    private class AlbumUrlHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private String url;

        AlbumUrlHolder(View itemView) {
            super(itemView);
            // The cast requires item_album_getter's root view to be an ImageView.
            image = (ImageView) itemView;
            image.setOnClickListener(this);
        }

        /**
         * The URL is kept so that a tap saves the image this cell is showing.
         */
        void bind(String url) {
            this.url = url;
            ImageLoader.loadImage(image, url, R.drawable.vector_default_music, true);
        }

        @Override
        public void onClick(View v) {
            ImageLoader.saveAlbumImage(albumData, url);
            onBackPressed();
        }
    }

    private class AlbumUrlAdapter extends RecyclerView.Adapter<AlbumUrlHolder> {
        private LayoutInflater inflater;
        private List<String> urls;

        AlbumUrlAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * The list is replaced as a whole and every cell is rebound.
         */
        void setUrls(List<String> urls) {
            this.urls = urls;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AlbumUrlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumUrlHolder(inflater.inflate(R.layout.item_album_getter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumUrlHolder holder, int position) {
            holder.bind(urls.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first list arrives.
            return urls == null ? 0 : urls.size();
        }
    }
}
