/*
 * Pages through a list of color themes, each page showing the theme's background and a top image
 * tinted with the theme's tint color. setThemes copies the given list into the adapter's own list
 * and calls refresh, and getThemes returns that internal list. applyToHolders and
 * refreshHolderColors act only on holders that already exist. The first applies a ScaleTransformer
 * to each page view, and the second re-tints the top images.
 */
package app.adapter;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.effect.music.equalizer.musicplayer.R;

import app.transform.ScaleTransformer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.image.ArtworkLoader;
import app.image.ImageViewUtils;

public class ThemePagerAdapter extends ViewPagerAdapter {

    private final BaseActivity activity;
    private final LayoutInflater inflater;

    /**
     * The list object is final and reused; setThemes clears and refills it rather than replacing
     * it.
     */
    private final List<DefaultColorTheme> themes;

    public ThemePagerAdapter(BaseActivity activity) {
        this.themes = new ArrayList<>();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public boolean needsRebind(PageHolder holder) {
        return themes.get(holder.getPosition()) == ((ThemeHolder) holder).theme;
    }

    @Override
    public void bindHolder(PageHolder holder) {
        ((ThemeHolder) holder).bind(themes.get(holder.getPosition()));
    }

    @Override
    public PageHolder createHolder(int viewType) {
        return new ThemeHolder(inflater.inflate(R.layout.activity_theme_select_item, null, false));
    }

    public List<DefaultColorTheme> getThemes() {
        return themes;
    }

    public void applyToHolders(ScaleTransformer transformer) {
        for (PageHolder item : getHolders()) {
            transformer.applyTo(item.view);
        }
    }

    public void refreshHolderColors() {
        for (PageHolder item : getHolders()) {
            ThemeHolder theme = (ThemeHolder) item;
            theme.refreshTopColor();
        }
    }

    public void setThemes(List<DefaultColorTheme> themes) {
        this.themes.clear();
        // Copying means later changes to the caller's list do not reach the pager until setThemes
        // is called again.
        this.themes.addAll(themes);
        refresh();
    }

    private class ThemeHolder extends PageHolder {

        private DefaultColorTheme theme;

        private ImageView topView, backgroundView;

        public ThemeHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.bg_image);
            topView = itemView.findViewById(R.id.top_image);
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // A null theme is stored, but the views are left as they were.
            if (theme != null) {
                // createBackground may return a Drawable, a color Integer or another model, and
                // each is shown differently. Any other model goes to ArtworkLoader with a default
                // picture.
                Object model = theme.createBackground(2);
                if (model instanceof Drawable) {
                    ImageViewUtils.setDrawable(backgroundView, (Drawable) model);
                } else if (model instanceof Integer) {
                    ImageViewUtils.setColor(backgroundView, (Integer) model);
                } else {
                    ArtworkLoader.load(backgroundView, model, R.drawable.default_pic_v);
                }
                // Multiplying by the tint color recolors the top image; refreshTopColor repeats
                // this step for holders already on screen.
                topView.setColorFilter(new LightingColorFilter(theme.getTintColor(), 1));
            }

        }

        public void refreshTopColor() {
            if (theme != null) {
                // Holders without a theme are skipped, so their top image keeps its last filter.
                topView.setColorFilter(new LightingColorFilter(theme.getTintColor(), 1));
            }
        }
    }
}
