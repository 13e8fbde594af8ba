/*
 * Swaps a host view for placeholder content, tied to one MusicSet, that is inflated only when
 * first shown. A spinner appears only if loading runs past a delay. Subclasses fill in the
 * inflated view through bindContent, which runs once on the first show. show and hide toggle the
 * content, and they toggle the host view the opposite way unless the set id is -2. loadImage
 * themes the content and remembers the theme, so a later first show reuses it.
 */
package app.empty;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

public abstract class LoadingPlaceholder {
    protected View contentView;
    private View hostView;
    private MusicSet musicSet;
    private ViewStub stub;
    private ColorTheme loadRequest;
    private ProgressBar progressBar;

    // 避免快速加载情况下的转圈圈.(只有大于1000ms才显示转圈)
    private final Runnable showProgressRunnable = new Runnable() {
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    protected abstract void bindContent(View contentView, MusicSet musicSet);

    public LoadingPlaceholder(View hostView, MusicSet musicSet, ViewStub stub) {
        this.hostView = hostView;
        this.musicSet = musicSet;
        this.stub = stub;
        // The spinner is looked up in the host's parent. A host with no parent yet gets no
        // spinner, and setLoading then does nothing.
        View parent = (View) hostView.getParent();
        if (parent != null) {
            progressBar = parent.findViewById(R.id.loading_progress_bar);
            if (progressBar != null) {
                Drawable wrapDrawable = progressBar.getIndeterminateDrawable();
                if (wrapDrawable != null) {
                    DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_ATOP);
                    // Tints the spinner's drawable opaque white, and SRC_ATOP limits the color to
                    // the pixels the drawable already paints.
                    DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(0xFFFFFFFF));
                }
            }
        }
    }

    public void hide() {
        // Does nothing before the first show, because no content exists yet.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            if (musicSet.getId() != -2) {
                hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadImage(ColorTheme theme) {
        loadRequest = theme;
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, new SkinApplyListener() {
                @Override
                public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
                    return false;
                }
            });
        }
    }

    public void setLoading(boolean loading) {
        if (progressBar != null) {
            // Any pending delayed show is removed first, so calls never stack. A second
            // setLoading(true) restarts the 1000 ms wait.
            progressBar.removeCallbacks(showProgressRunnable);
            if (loading) {
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                // Dropping the reference makes the first false final, and later setLoading calls
                // do nothing.
                progressBar = null;
            }
        }
    }

    public void show() {
        if (contentView == null) {
            // ViewStub.inflate replaces the stub and works only once. The null check guarantees it
            // runs a single time.
            contentView = stub.inflate();
            bindContent(contentView, musicSet);
        }
        contentView.setVisibility(View.VISIBLE);
        if (musicSet.getId() != -2) {
            hostView.setVisibility(View.GONE);

        }
        // Reapplies the last requested theme, or the current one if loadImage was never called.
        loadImage(loadRequest != null ? loadRequest : ThemeManager.getInstance().getTheme());
    }
}
