/*
 * Stores the selected theme as a set of preference keys, where theme_type_2 picks the kind. A
 * value of 0 rebuilds a three-color gradient theme, 99 a dark theme, and any other value,
 * including the default 2, a picture theme. setTheme and toggleDarkTheme write those keys before
 * announcing the change, while getTheme rebuilds the theme lazily with loadSavedTheme. Custom
 * picture skins are kept as one "&&"-joined string of paths. Remote theme lists are fetched
 * through RequestManager under a tag derived from the calling context.
 */
package app.constant;

import app.common.CommonUtils;
import app.util.ListUtils;
import app.util.MainHandler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.MusicViewListener;
import app.musicutil.AudioController;
import app.thread.ThreadPools;

import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.config.ThemeGroup;

import config.remote.MinVersionFilter;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import skincore.ThemeProvider;

import theme.MusicTheme;
import theme.MusicThemeProvider;
import theme.ThemeConfigHandler;
import theme.ThemeVersionFetcher;
import theme.ThemeVersionStore;

import request.LoadListener;
import request.LoadRequest;
import request.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import preference.PreferenceSource;
import app.preference.PreferenceStore;

/**
 * Singleton ThemeProvider. It persists the chosen theme in preferences, keeps the current instance
 * and pushes changes to the player's listeners and widget. It also colours view trees by their tags
 * (applyTheme), so screens reach the current theme and its colouring through this one object.
 */
public class ThemeManager implements ThemeProvider, MusicThemeProvider {

    public static final int[] presetColors = new int[]{
            -15150244, -9710597, -2064142, -12918103,
            -1815553, -7514113, -555670, -125117,
            -556122, -29952, -7862, -12756226,
            -15058, -11214110, -639340,
    };

    private static ThemeManager instance;

    private final PreferenceStore preferences = new PreferenceStore(new PreferenceSource());
    private final ThemeViewApplier viewApplier = new ThemeViewApplier();
    private final List<SkinApplyListener> skinApplyListeners = new ArrayList<>();
    /**
     * Cached theme that stays null until getTheme, setTheme or a dark-mode toggle fills it.
     * notifyThemeChanged sends this field as it is.
     */
    private ColorTheme currentTheme;

    private ThemeManager() {}

    /**
     * Double-checked creation: the unlocked test skips locking once the instance exists, and the
     * second test inside the lock stops two threads from both creating one.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    @Override
    public SkinApplyListener getSkinApplyListener() {
        return viewApplier;
    }

    @Override
    public void setTheme(ColorTheme theme) {
        this.currentTheme = theme;
        // Any ColorTheme passed here must be a DefaultColorTheme, or this cast throws.
        DefaultColorTheme defaultTheme = (DefaultColorTheme) theme;
        Map<String, Object> settings = new HashMap<>();
        settings.put("theme_type_2", defaultTheme.getType());
        settings.put("theme_color", defaultTheme.getThemeColor());
        settings.put("preset_theme_color", defaultTheme.getTintColor());

        if (defaultTheme instanceof DarkTheme) {
            // Read before putAll below, so this is still the previously saved type. Storing it as
            // theme_last_type lets toggleDarkTheme(false) return to it.
            int lastType = preferences.getInt("theme_type_2", 2);
            if (lastType != theme.getType()) {
                settings.put("theme_last_type", lastType);
            }
        } else if (defaultTheme instanceof PictureColorTheme) {
            PictureColorTheme pictureTheme = (PictureColorTheme) defaultTheme;
            settings.put("theme_url", pictureTheme.getPicturePath());
            settings.put("theme_blur", pictureTheme.getSampleSize());
            settings.put("theme_overlay_color", pictureTheme.getMaskColor());
            settings.put("theme_picture_color", pictureTheme.getCustomColor());
        } else {
            settings.put("theme_top_color", defaultTheme.getMainColor());
            settings.put("theme_center_color", defaultTheme.getMiddleColor());
            settings.put("theme_bottom_color", defaultTheme.getEndColor());
        }

        // Keys are written before listeners run, so anything reloading from preferences during
        // notification sees the new theme.
        preferences.putAll(settings);
        notifyThemeChanged();
    }

    @Override
    public ColorTheme getTheme() {
        // Built from preferences on first use, then reused until setTheme or updateCurrentTheme
        // replaces it.
        if (currentTheme == null) {
            currentTheme = loadSavedTheme();
        }
        return currentTheme;
    }

    /**
     * The theme guide's built-in themes: two dark backgrounds and a light one.
     */
    @Override
    public List<MusicTheme> getThemes() {
        List<MusicTheme> themes = new ArrayList<>();
        themes.add(new MusicTheme("theme_one", R.string.theme_guide_night, R.drawable.theme_guide_bg_night,
                0xFF141E30, 0xFF243B55, 0xFFFED800, false));
        themes.add(new MusicTheme("theme_two", R.string.theme_guide_ocean, R.drawable.theme_guide_bg_ocean,
                0xFF0A1E65, 0xFF58F0D0, 0xFFFFFFFF, false));
        themes.add(new MusicTheme("theme_three", R.string.theme_guide_morning, R.drawable.theme_guide_bg_morning,
                0xFFFFF3C4, 0xFFFFD3A5, 0xFFFF6D00, true));
        return themes;
    }

    /**
     * This object itself: the store and the view colouring are one.
     */
    public ThemeManager getThemeProvider() {
        return this;
    }

    /**
     * The listener is asked about every tagged view from now on, before ThemeViewApplier.
     */
    public void addSkinApplyListener(SkinApplyListener listener) {
        skinApplyListeners.add(listener);
    }

    public void removeSkinApplyListener(SkinApplyListener listener) {
        skinApplyListeners.remove(listener);
    }

    public void applyTheme(View view) {
        applyTheme(view, getTheme(), null);
    }

    public void applyTheme(View view, SkinApplyListener listener) {
        applyTheme(view, getTheme(), listener);
    }

    /**
     * Colours every tagged view in the tree under view, view included.
     */
    public void applyTheme(View view, ColorTheme theme, SkinApplyListener listener) {
        // The view is themed before its children, and children of a tagged view are still visited,
        // unlike in ThemeViewApplier.tintChildren.
        Object tag = view.getTag();
        if (tag != null) {
            applyTheme(view, theme, listener, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, listener);
            }
        }
    }

    public void applyTheme(View view, SkinApplyListener listener, Object tag) {
        applyTheme(view, getTheme(), listener, tag);
    }

    /**
     * Colours the one view as the tag says. The given listener goes first, then the added
     * listeners, then ThemeViewApplier; the first that handles the tag wins.
     */
    public void applyTheme(View view, ColorTheme theme, SkinApplyListener listener, Object tag) {
        // A true result means the tag was handled and nothing after it runs; false passes the view
        // on to the next handler.
        if (listener != null && listener.applyThemeToView(theme, tag, view)) {
            return;
        }
        for (SkinApplyListener skinApplyListener : skinApplyListeners) {
            if (skinApplyListener.applyThemeToView(theme, tag, view)) {
                return;
            }
        }
        // The applier's own result is ignored since nothing follows it.
        viewApplier.applyThemeToView(theme, tag, view);
    }

    public void cancelLoadThemes(Context context) {
        // The tag is built exactly as in loadThemes, so this cancels the request started with a
        // context of the same hashCode.
        RequestManager.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    public void resetDefaultSkin(ColorTheme theme) {
        int type = preferences.getInt("theme_type_2", 2);
        // Acts only when the saved type is 99 and the given theme is a picture theme. Anything
        // else, including null, returns early.
        if (theme == null || type != 99 || !(theme instanceof PictureColorTheme)) {
            return;
        }
        String path = ((PictureColorTheme) theme).getPicturePath();
        String currentUrl = preferences.getString("theme_url", "skin/default_skin.webp");
        // Removing the key makes loadSavedTheme fall back to the bundled default skin path.
        if (currentUrl.equals(path)) {
            preferences.remove("theme_url");
        }
    }

    public DefaultColorTheme createDefaultTheme() {
        PictureColorTheme theme = new PictureColorTheme();
        // The theme color, path, blur and mask equal the defaults loadSavedTheme uses for a
        // picture theme when no keys are saved.
        theme.setThemeColor(-75776);
        theme.setTintColor(-75776);
        theme.setAccentColor(R.string.accent_color_default);
        theme.setPath("skin/default_skin.webp");
        theme.setSampleSize(0);
        theme.setMaskColor(855638016);
        return theme;
    }

    public void loadThemes(Context context, boolean needDownload, LoadListener<List<ThemeGroup>> listener) {
        // The tag includes the context's hash so cancelLoadThemes on the same context can find
        // this request.
        LoadRequest.Builder request = new LoadRequest.Builder<List<ThemeGroup>>()
                .setTag("loadThemes_" + context.hashCode())
                .setHandler(new ThemeConfigHandler())
                .setFetcher(new ThemeVersionFetcher())
                .setStore(new ThemeVersionStore())
                .setNeedDownload(needDownload)
                .setFilter(new MinVersionFilter(551))
                .setListener(listener);
        RequestManager.getInstance().submit(request.build());
    }

    public DefaultColorTheme loadSavedTheme() {
        // A missing type reads as 2, so with nothing saved this builds a picture theme from the
        // default skin.
        int type = preferences.getInt("theme_type_2", 2);
        int themeColor = preferences.getInt("theme_color", -75776);
        // Falls back to the theme color, so the tint equals the theme color until a preset tint
        // has been saved.
        int presetColor = preferences.getInt("preset_theme_color", themeColor);
        DefaultColorTheme theme;
        if (type == 0) {
            theme = new DefaultColorTheme();
            theme.setStartColor(preferences.getInt("theme_top_color", -16114331));
            theme.setMiddleColor(preferences.getInt("theme_center_color", 0));
            theme.setEndColor(preferences.getInt("theme_bottom_color", -10940400));
        } else if (type == 99) {
            theme = new DarkTheme();
        } else {
            PictureColorTheme pictureTheme = new PictureColorTheme();
            theme = pictureTheme;
            pictureTheme.setPath(preferences.getString("theme_url", "skin/default_skin.webp"));
            pictureTheme.setSampleSize(preferences.getInt("theme_blur", 0));
            pictureTheme.setMaskColor(preferences.getInt("theme_overlay_color", 855638016));
            pictureTheme.setCustomColor(preferences.getInt("theme_picture_color", 0));
        }
        // Applied after the branch so each kind of theme gets the same saved tint and theme color.
        theme.setTintColor(presetColor);
        theme.setThemeColor(themeColor);
        return theme;
    }

    public List<PictureColorTheme> loadCustomSkins() {
        List<PictureColorTheme> skins = new ArrayList<>();
        String uris = preferences.getString("skin_uris", null);
        if (!TextUtils.isEmpty(uris)) {
            // Empty pieces and paths not starting with "/" are skipped. Example:
            // "/a.jpg&&skin/b&&/c.png" yields two skins, /a.jpg and /c.png; a null or empty value
            // yields an empty list.
            String[] paths = uris.split("&&");
            for (String path : paths) {
                if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
                    continue;
                }
                PictureColorTheme skin = new PictureColorTheme();
                skin.setThemeColor(-75776);
                skin.setTintColor(-75776);
                skin.setPath(path);
                skins.add(skin);
            }
        }
        return skins;
    }

    public void notifyThemeChanged() {
        // Passes the cached field, not getTheme(), so callers must set currentTheme first, as
        // setTheme and updateCurrentTheme do. Null entries in the listener list are skipped.
        for (MusicViewListener listener : AudioController.getInstance().getListeners()) {
            if (listener != null) {
                listener.applyTheme(currentTheme);
            }
        }
        AudioController.getInstance().updateWidget();
    }

    public void replaceSkin(PictureColorTheme oldTheme, PictureColorTheme newTheme) {
        List<PictureColorTheme> skins = loadCustomSkins();
        // Matched by picture path. A match has its path replaced in place; otherwise the new skin
        // goes to the front of the list.
        PictureColorTheme existing = ListUtils.find(skins, skin -> isSameSkin(oldTheme, skin));
        if (existing != null) {
            existing.setPath(newTheme.getPicturePath());
        } else {
            skins.add(0, newTheme);
        }
        // Only skins of TYPE_LOCAL are written, so a newTheme of another type is not kept.
        saveSkinList(skins);
    }

    public void saveSkinList(List<PictureColorTheme> skins) {
        if (skins == null) {
            return;
        }
        StringBuilder paths = new StringBuilder();
        for (PictureColorTheme skin : skins) {
            if (skin.getType() == PictureColorTheme.TYPE_LOCAL) {
                paths.append(skin.getPicturePath()).append("&&");
            }
        }
        int length = paths.length();
        // Drops the trailing separator. Example: "/a" and "/b" build "/a&&/b&&", length 8, and
        // deleting 6..8 leaves "/a&&/b". An empty list stores an empty string, which
        // loadCustomSkins reads as no skins.
        if (length > 2) {
            paths.delete(length - 2, length);
        }
        preferences.putString("skin_uris", paths.toString());
    }

    public void toggleDarkTheme(Context context, boolean isDark) {
        HashMap<String, Object> settings = new HashMap<>();
        if (isDark) {
            int currentType = preferences.getInt("theme_type_2", 2);
            // Remembers the type being left unless it is already dark, so toggling off returns to
            // it. With no remembered type, toggling off returns to 2.
            if (currentType != 99) {
                settings.put("theme_last_type", currentType);
            }
            settings.put("theme_type_2", 99);
        } else {
            settings.put("theme_type_2", preferences.getInt("theme_last_type", 2));
        }
        preferences.putAll(settings);
        // Preferences are saved first so loadSavedTheme builds the newly chosen theme.
        DefaultColorTheme theme = loadSavedTheme();
        // initAsync runs on the IO pool. The result is then posted to the main thread before it
        // becomes current and listeners hear of it.
        ThreadPools.getIoExecutor().execute(() -> applyThemeAsync(theme, context));
    }

    private void applyThemeAsync(DefaultColorTheme theme, Context context) {
        theme.initAsync(context);
        MainHandler.getInstance().post(() -> updateCurrentTheme(theme));
    }

    private void updateCurrentTheme(DefaultColorTheme theme) {
        // Uses the same lock as getInstance.
        synchronized (ThemeManager.class) {
            this.currentTheme = theme;
        }
        notifyThemeChanged();
    }

    public void setThemeColor(int color) {
        DefaultColorTheme currentTheme = (DefaultColorTheme) getTheme();
        // Copies the current theme keeping its type, changes only the color, and saves through
        // setTheme, which persists the theme and notifies listeners.
        DefaultColorTheme newTheme = currentTheme.copyAsType(currentTheme.getType(), true);
        newTheme.setThemeColor(color);
        setTheme(newTheme);
    }

    private static boolean isSameSkin(PictureColorTheme existing, PictureColorTheme newSkin) {
        return CommonUtils.isEqual(newSkin.getPicturePath(), existing.getPicturePath());
    }
}
