/*
 * Base activity for the music screens: it connects each screen to shared singletons for locale,
 * theme, playback and volume, and gives empty default bodies for the listener callbacks that
 * subclasses override. In onInit it handles the launching intent and, guarded by a shared
 * AppHolder flag, runs one-time setup of the player, theme listener, interstitial ad and music
 * loading. Registrations made in onInit and onBindPlayer are removed in onDestroy before
 * super.onDestroy runs. Hardware media and volume keys are consumed on both key-down and key-up
 * and sent to the audio and volume controllers. Subclasses adjust status bar, navigation bar and
 * fullscreen behaviour through the protected hook methods.
 */
package com.prisario.music.activity.base;

import app.util.AppHolder;
import app.util.StatusBarUtils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.MusicViewListener;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import ads.AdManager;

import app.module.music.util.ActivityHelper;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

import app.dialog2.ResumePlayDialog;
import app.dialog2.ManageArtworkDialog;

import app.common.PlaybackUtils;
import app.common.RingtoneHelper;

import java.util.List;

import app.musicutil.AudioController;
import app.musicutil.VolumeController;

import startup.AppInitializer;
import permission.PermissionHelper;
import app.loader.MusicLoader;
import state.PlayStateHelper;

import app.locale.LocaleUtils;

public abstract class BMusicActivity extends BActivity implements SkinApplyListener, MusicViewListener, PermissionHelper.PermissionCallback {

    @Override
    protected boolean onInit(Bundle savedInstanceState) {
        LocaleUtils.init(this, savedInstanceState);
        // The launching intent is handled on every creation, even when the one-time setup below is
        // skipped; intents that arrive later come through onNewIntent.
        PlaybackUtils.handleIntent(getIntent());
        // 仅初始化一次
        if (!isFromLauncher() && !AppHolder.getInstance().isInitialized()) {
            AppHolder.getInstance().setInitialized(true);
            ThemeManager.getInstance().getThemeProvider().addSkinApplyListener(this);
            PlaybackUtils.initPlayer(getApplicationContext());
            AdManager.getInstance().showInterstitial(this, true);
            MusicLoader.getInstance().loadMusic();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity resolve through the context returned by
        // LocaleUtils.wrapContext instead of the raw base context.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object value, View targetView) {
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void finish() {
        super.finish();
        // The same pair of transition animations is used in startActivityForResult, so entering
        // and leaving screens animate alike.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public void onReady() {
    }

    @Override
    protected void onBindPlayer() {
        // This registration is removed again in onDestroy.
        AudioController.getInstance().addListener(this);
    }

    @Override
    public boolean isDestroyed() {
        // A finishing activity also reports itself as destroyed, so callers that check this skip
        // work for a screen that is closing.
        return super.isDestroyed() || isFinishing();
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        // The status bar colour is passed as 0, while navigation bar lightness and colour come
        // from the overridable hooks.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        if (isStatusBarEnabled()) {
            StatusBarUtils.applyStatusBar(this, isStatusBarLight(theme),
                    0, isNavigationBarLight(theme), getNavigationBarColor(theme));
        }
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
    }

    @Override
    public void onItemChanged(Object object) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the artwork dialog can match a crop result by its request code.
        ManageArtworkDialog.handleCropResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Super receives the configuration as returned by LocaleUtils rather than the raw one, and
        // only then is the activity refreshed.
        super.onConfigurationChanged(LocaleUtils.updateConfiguration(this, newConfig));
        ActivityHelper.refresh(this);
    }

    @Override
    public void onCurrentMusicChanged(Music music) {

    }

    @Override
    protected void onDestroy() {
        // All unregistering happens before super.onDestroy, so no shared controller keeps a
        // reference to a destroyed activity.
        ActivityHelper.refresh(this);
        LocaleUtils.release(this);
        AudioController.getInstance().removeListener(this);
        ThemeManager.getInstance().getThemeProvider().removeSkinApplyListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default handling does not also act on it; for
        // example, volume up changes volume only through VolumeController.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                VolumeController.getInstance().adjustVolume(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VolumeController.getInstance().adjustVolume(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                MediaButtonReceiver.handleMediaButton();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play starts only once PlayStateHelper reports ready, but the key is consumed
                // either way.
                if (PlayStateHelper.getInstance().isReady()) {
                    AudioController.getInstance().play();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events for the same keys are consumed too, so the base class never sees only half
        // of a press; volume keys also tell the controller that the press ended.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VolumeController.getInstance().onVolumeKeyUp();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance goes through the same handler as the
        // launching intent in onInit.
        PlaybackUtils.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is passed as the PermissionCallback; the empty onPermissionsGranted and
        // onPermissionsDenied here are for subclasses to override.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onPostInit(Bundle savedInstanceState) {
        // Fullscreen is applied whenever isFullScreenMode is true; the status bar style is set
        // only when the status bar is enabled.
        if (isStatusBarEnabled()) {
            StatusBarUtils.applyStatusBarStyle(this, false, true);
            if (isFullScreenMode()) StatusBarUtils.setFullScreen(this);
        } else if (isFullScreenMode()) StatusBarUtils.setFullScreen(this);
    }

    @Override
    public void onProgressChanged(int current) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    protected int getNavigationBarColor(ColorTheme theme) {
        return 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RingtoneHelper.resumePendingRingtone();
    }

    public boolean isFullScreenMode() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleUtils.resume(this);
        // The pending flag is cleared before the dialog is shown, so it appears once per request;
        // when the activity is opened from the launcher the flag stays set for a later resume.
        if (!isFromLauncher() && VolumeController.getInstance().isResumePending()) {
            VolumeController.getInstance().setResumePending(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void attachApplication(Application application) {
        super.attachApplication(application);
        // 初始化
        new AppInitializer().attach(application);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again each time the window regains focus.
        if (hasFocus && isFullScreenMode()) StatusBarUtils.setFullScreen(this);
    }

    /**
     * Both bar-lightness hooks default to the theme's adaptive flag, so an adaptive theme makes
     * applyTheme request light status and navigation bars.
     */
    protected boolean isNavigationBarLight(ColorTheme theme) {
        return theme.isAdaptive();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    protected boolean isStatusBarLight(ColorTheme theme) {
        return theme.isAdaptive();
    }
}
