package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.theme.ColorTheme;
import app.util.DensityUtil;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.widget.BaseAppWidget;

import java.util.Collections;
import java.util.List;

import audio.effect.music.equalizer.musicplayer.R;

import widget.WidgetItem;

/**
 * Entry points shared by the list screens: the sort popups, the row height the lists' scroll
 * fraction counts with, and what follows the creation of a playlist.
 */
public class SortPopupHelper {

    /**
     * Height of one song or set row (64dp).
     */
    public static int getItemHeight(Context context) {
        return DensityUtil.dp2px(context, 64);
    }

    /**
     * A playlist made from a list screen is filled right away: the song picker opens for it.
     */
    public static void onSetCreated(Activity activity, MusicSet set) {
        ActivityMusicSelect.start(activity, set);
    }

    public static void showMusicSort(BaseActivity activity, MusicSet set, View anchor) {
        new MusicSetSortMenu(activity, set).show(anchor);
    }

    public static void showFolderSort(BaseActivity activity, View anchor) {
        new VolumeNative(activity).show(anchor);
    }

    /**
     * Navigation bar colour of the edit screens, whose menu bar sits at the bottom.
     */
    public static int getNavigationBarColor(Activity activity, ColorTheme theme) {
        return ((DefaultColorTheme) theme).getOverlayColor();
    }

    /**
     * The home-screen widgets the widget screen offers: the player with its queue.
     */
    public static List<WidgetItem> getWidgetItems() {
        return Collections.singletonList(new WidgetItem(R.drawable.widget_preview, R.string.widget_music, BaseAppWidget.class));
    }
}
