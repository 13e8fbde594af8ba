/*
 * Builds one RemoteViews from AudioController's current song and play state and pushes it to
 * widget ids. update() does this for every placed instance and also makes the queue list reload
 * its rows, while onUpdate redraws only the ids the system passes in. onReceive checks its four
 * actions in turn and gives anything else to AppWidgetProvider, so the system's own widget
 * broadcasts still reach onUpdate. Every button and row intent names this class explicitly, so its
 * broadcasts come back here.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.musicutil.AudioController;
import app.util.ArgumentCache;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.service.WidgetMusicService;

/**
 * The home-screen player widget: the playing song, previous / play-pause / next, and the queue
 * (rows from WidgetMusicService; a tap plays that row). Its buttons and rows broadcast to this
 * receiver, which hands them to AudioController. update() redraws every placed widget.
 */
public class BaseAppWidget extends AppWidgetProvider {
    private static final String ACTION_PREVIOUS = "music_action_previous";
    private static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    private static final String ACTION_NEXT = "music_action_next";
    /**
     * onReceive reads the tapped row's index from the extra "music_action_data", taking 0 when it
     * is absent.
     */
    private static final String ACTION_PLAY_ROW = "music_action_change_music2";

    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BaseAppWidget.class));
        // With no placed widget it returns before building any views.
        if (ids.length == 0) return;
        manager.updateAppWidget(ids, createViews(context));
        // Makes the list query WidgetMusicService again so the queue rows redraw, not only the
        // header.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike update(), this does not tell the list's data to reload; only the ids passed here
        // are redrawn.
        appWidgetManager.updateAppWidget(appWidgetIds, createViews(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AudioController controller = AudioController.getInstance();
        if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.next();
        } else if (ACTION_PLAY_ROW.equals(action)) {
            // The index goes to the controller with a null list.
            controller.setMusicListAt(null, intent.getIntExtra("music_action_data", 0));
        } else {
            // Lets the base class dispatch the standard widget broadcasts, such as the update that
            // leads to onUpdate.
            super.onReceive(context, intent);
        }
    }

    private static RemoteViews createViews(Context context) {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        // TextUtils.isEmpty is also true for null, so a missing or empty title shows the app name.
        views.setTextViewText(R.id.widget_music_title, TextUtils.isEmpty(music.getTitle()) ? context.getString(R.string.app_name) : music.getTitle());
        views.setTextViewText(R.id.widget_music_artist, music.getArtist());
        // The button shows what a tap will do: the pause icon while playing, the play icon
        // otherwise.
        views.setImageViewResource(R.id.widget_play_pause, controller.isPlaying() ? R.drawable.vector_notification_pause : R.drawable.vector_notification_play);
        views.setOnClickPendingIntent(R.id.widget_previous, actionIntent(context, ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play_pause, actionIntent(context, ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_next, actionIntent(context, ACTION_NEXT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // When the package has no launch intent, the song info area gets no click action.
            views.setOnClickPendingIntent(R.id.widget_music_info, PendingIntent.getActivity(context, 0, launch, ArgumentCache.getPendingFlags()));
        }
        views.setRemoteAdapter(R.id.widget_list, new Intent(context, WidgetMusicService.class));
        // The rows fill in the action and the row; the template only names this receiver, and
        // must stay mutable for that.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 (S) a PendingIntent must declare its mutability; earlier versions accept
        // it without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
        views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 0,
                new Intent(context, BaseAppWidget.class), flags));
        return views;
    }

    private static PendingIntent actionIntent(Context context, String action) {
        Intent intent = new Intent(context, BaseAppWidget.class).setAction(action);
        // The request code comes from the action's hash, so each action gets its own code.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, ArgumentCache.getPendingFlags());
    }
}
