/*
 * Shows the themes of one ThemeGroup as a grid of thumbnails, marks the one in use, and opens a
 * theme selection screen on tap. initView reads the group from the arguments, sizes the grid and
 * hands the group's theme list to ThemeAdapter, whose ThemeHolder rows draw each picture theme's
 * background. The theme in use is kept in colorTheme and read by every row: applyTheme replaces it
 * and sends an "updateState" payload so rows redraw only their check mark. The column count
 * follows orientation and is recomputed on configuration changes.
 */
package album.fragment;

import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.config.ThemeGroup;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.List;

import decoration.GridSpacingDecoration;
import app.image.ArtworkLoader;
import app.image.ImageViewUtils;

public class ThemeListFragment extends ThemedMusicFragment {
    private RecyclerView recycler;
    private ThemeGroup themeGroup;
    private ThemeAdapter adapter;
    /**
     * Theme in use, read by ThemeHolder.refreshCheck; set in initView and replaced in applyTheme.
     */
    private DefaultColorTheme colorTheme;

    /**
     * initView reads the group back from the "theme_group" key. Without arguments, initView
     * returns before building the list.
     */
    public static ThemedMusicFragment newInstance(ThemeGroup fragment) {
        ThemeListFragment fragment2 = new ThemeListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme_group", fragment);
        fragment2.setArguments(bundle);
        return fragment2;
    }

    // One more column when the wide layout is active.
    private int getColumnCount(Context context, boolean wide) {
        int count;
        // Landscape starts at 4 and portrait at 3; e.g. portrait with wide false gives 3,
        // landscape with wide true gives 5.
        if (ScreenUtils.isLandscape(context)) {
            count = 4;
        } else {
            count = 3;
        }
        return wide ? count + 1 : count;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // The cast requires the current theme to be a DefaultColorTheme.
        colorTheme = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
        themeGroup = arguments.getParcelable("theme_group");
        recycler = rootView.findViewById(R.id.theme_recycler_view);
        // isLandscape is the base class's flag, passed in as the wide argument.
        recycler.setLayoutManager(new GridLayoutManager(activity, getColumnCount(activity, isLandscape)));
        // Grid spacing is taken from the recycler's left padding.
        recycler.addItemDecoration(new GridSpacingDecoration(recycler.getPaddingLeft()));
        // The adapter keeps a reference to the group's list rather than a copy.
        adapter = new ThemeAdapter(themeGroup.getThemes());
        recycler.setAdapter(adapter);
    }

    @Override
    public void applyTheme(ColorTheme colorTheme) {
        super.applyTheme(colorTheme);
        this.colorTheme = (DefaultColorTheme) colorTheme;
        if (adapter != null) {
            // The "updateState" payload reaches the three-argument onBindViewHolder, which only
            // refreshes check marks, so thumbnails are not reloaded; before initView has built the
            // adapter nothing is notified.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
        }
    }

    @Override
    public void onItemChanged(Object fragment) {
        super.onItemChanged(fragment);
    }

    /**
     * Swaps in a new layout manager only when the span count would change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int i = getColumnCount(activity, isLandscape);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recycler.getLayoutManager();
        if (gridLayoutManager == null || gridLayoutManager.getSpanCount() != i) {
            recycler.setLayoutManager(new GridLayoutManager(activity, i));
        }
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView checkView;
        private final ImageView imageView;
        private PictureColorTheme theme;

        public ThemeHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.theme_image);
            checkView = view.findViewById(R.id.theme_check);
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
        }

        /**
         * createBackground(0) can give three kinds of value: a Drawable set directly, an Integer
         * used as a color, or anything else, whose string form ArtworkLoader loads with the
         * default_pic_v placeholder and a 4 dp value in pixels. The check mark is then brought in
         * line with colorTheme.
         */
        public void bindTheme(PictureColorTheme pictureColorTheme) {
            theme = pictureColorTheme;
            Object createBackground = pictureColorTheme.createBackground(0);
            if (createBackground instanceof Drawable) {
                ImageViewUtils.setDrawable(imageView, (Drawable) createBackground);
            } else if (createBackground instanceof Integer) {
                ImageViewUtils.setColor(imageView, (Integer) createBackground);
            } else {
                ArtworkLoader.load(imageView, createBackground.toString(), R.drawable.default_pic_v, DensityUtil.dp2px(activity, 4.0f));
            }
            refreshCheck();
        }

        // Shows a tinted frame on the theme that is currently applied.
        public void refreshCheck() {
            // The check stays hidden whenever the theme in use is custom or not equal to this
            // row's theme; otherwise it is tinted with the theme color over a frame with a 2 dp
            // stroke and 3 dp corners.
            boolean b = colorTheme != null && colorTheme.isCustom();
            if (b || !CommonUtils.isEqual(theme, colorTheme)) {
                ViewUtils.setHidden(checkView, true);
                return;
            }
            ViewUtils.setHidden(checkView, false);
            ImageViewCompat.setImageTintList(checkView, ColorStateList.valueOf(colorTheme.getThemeColor()));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dp2px(activity, 2.0f), colorTheme.getThemeColor());
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(activity, 3.0f));
            checkView.setBackground(gradientDrawable);
        }

        /**
         * Only an ActivityTheme host reacts: its collected themes and the copyAsType(2, false)
         * result go to ActivityThemeSelect.start; under any other host the tap does nothing.
         */
        public void openThemeSelector(PictureColorTheme theme) {
            PictureColorTheme theme2 = (PictureColorTheme) theme.copyAsType(2, false);
            if (activity instanceof ActivityTheme) {
                List<DefaultColorTheme> collectThemes = ((ActivityTheme) activity).collectThemes();
                ActivityThemeSelect.start(activity, collectThemes, theme2);
            }
        }

        public void onClick(View view) {
            // theme is null until bindTheme runs, and rows for entries that are not
            // PictureColorTheme never get one.
            if (view == imageView && theme != null) {
                openThemeSelector(theme);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {
        private List<DefaultColorTheme> themes;

        public ThemeAdapter(List<DefaultColorTheme> list) {
            themes = list;
        }

        @Override
        public void onBindViewHolder(ThemeHolder themeHolder, int i) {
            // Only PictureColorTheme entries are bound; other entries leave the holder as it was.
            DefaultColorTheme defaultColorTheme = themes.get(i);
            if (defaultColorTheme instanceof PictureColorTheme) {
                themeHolder.bindTheme((PictureColorTheme) defaultColorTheme);
            }
        }

        @Override
        public void onBindViewHolder(ThemeHolder themeHolder, int i, List<Object> list) {
            // A payload list holding "updateState" refreshes only the check; any other list,
            // including an empty one, goes to the base method, which calls the two-argument bind.
            if (list.contains("updateState")) {
                themeHolder.refreshCheck();
            } else {
                super.onBindViewHolder(themeHolder, i, list);
            }
        }

        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ThemeHolder(activity.getLayoutInflater().inflate(R.layout.picture_theme_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(themes);
        }
    }
}
