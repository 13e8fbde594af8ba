/*
 * Supplies the rows of a home-screen widget list: onGetViewFactory hands out a factory that
 * snapshots the play list and the row colors in onDataSetChanged, and getViewAt builds one row per
 * index from that snapshot. The factory's fields are the shared state; onCreate fills them once
 * and each later refresh overwrites them, so rows always reflect the last refresh. The row whose
 * index equals the controller's current index is tinted with the theme color. Each row carries a
 * fill-in intent with its position, which the platform merges into the list's pending-intent
 * template on tap.
 */
package com.prisario.music.service;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

import effect.ReverbControlNative;

import java.util.List;

import app.musicutil.AudioController;

import app.constant.ThemeManager;

/**
 * 服务
 */
public class WidgetMusicService extends RemoteViewsService {

    /**
     * 适配器
     */
    private class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        /**
         * Null until the first refresh, and possibly null afterwards; getCount reports 0 in that
         * case.
         */
        private List<Music> musicList;
        private int themeColor;
        private int titleColor;
        private int extraColor;
        private int backgroundColor;

        @Override
        public int getCount() {
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public long getItemId(int pos) {
            // Ids are the positions themselves, and hasStableIds returning true tells the host to
            // treat a position as a row's identity.
            return pos;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(getPackageName(), R.layout.widget_list_item);
        }

        @Override
        public RemoteViews getViewAt(int pos) {
            RemoteViews remote = new RemoteViews(getPackageName(), R.layout.widget_list_item);
            Music mp3Info;
            // Any failure reading this position, such as a null list or an index past the end
            // after the list shrank, falls back to a placeholder row titled "unknown" so the host
            // still gets a view.
            try {
                mp3Info = (musicList).get(pos);
            } catch (Exception e) {
                mp3Info = Music.empty();
                mp3Info.setTitle("unknown");
                mp3Info.setArtist("unknown");
            }
            remote.setInt(R.id.widget_linear, "setBackgroundColor", backgroundColor);
            // Shown numbering is 1-based: position 0 displays "1".
            remote.setTextViewText(R.id.music_item_position, Integer.toString(pos + 1));
            remote.setTextViewText(R.id.music_item_title, mp3Info.getTitle());
            remote.setTextViewText(R.id.music_item_extra, mp3Info.getArtist());
            int color;
            // For the current track, color stays themeColor, so the artist line is tinted too;
            // other rows use titleColor for number and title, then switch color to extraColor for
            // the artist line.
            if (pos == AudioController.getInstance().getCurrentIndex()) {
                color = themeColor;
                remote.setTextColor(R.id.music_item_position, this.themeColor);
                remote.setTextColor(R.id.music_item_title, this.themeColor);
            } else {
                color = titleColor;
                remote.setTextColor(R.id.music_item_position, color);
                remote.setTextColor(R.id.music_item_title, color);
                color = extraColor;
            }
            remote.setTextColor(R.id.music_item_extra, color);
            Intent intent = new Intent();
            intent.setAction("music_action_change_music2");
            intent.putExtra("music_action_data", pos);
            // Lets a broadcast built from this intent also reach applications in the stopped
            // state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            remote.setOnClickFillInIntent(R.id.widget_list_item, intent);
            return remote;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            // Running the refresh here fills every field before the host first calls getCount or
            // getViewAt.
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            // 重写 onDataSetChanged 更新 Widget ListView 显示
            // 第一次启动 widget 时, 会在 onCreate 中调用 onDataSetChanged 刷新显示
            themeColor = ThemeManager.getInstance().getTheme().getThemeColor();
            musicList = AudioController.getInstance().getMusicList(true);
            // Background, title and artist colors come from the widget style lookup, while the
            // theme color is read separately from the theme manager.
            ReverbControlNative.WidgetColors themeItem = ReverbControlNative.getWidgetColors(6, ReverbControlNative.getWidgetStyle(6));
            backgroundColor = themeItem.backgroundColor;
            titleColor = themeItem.titleColor;
            extraColor = themeItem.extraColor;
        }

        @Override
        public void onDestroy() {

        }
    }

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call gets a fresh factory with its own snapshot.
        return new WidgetViewsFactory();
    }

}
