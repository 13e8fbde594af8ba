/*
 * Shows the desktop-lyrics and status-bar-lyrics rows. On show it requests overlay permission with
 * code 20 and turns desk lyrics on only if permission is granted. On each refresh the desk row
 * rechecks overlay permission and the status-bar row's tip reflects ConfigChangeManager's enabled
 * state. A tap on the status-bar row opens ActivityStatusBarLyrics.
 */
package preference;

import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import app.lyrics.DeskLrcManager;

import app.config.ConfigChangeManager;
import config.ConfigState;

import app.permission.OverlayPermissionUtils;

public class StatusBarLyricsPage extends BasePreferencePage implements View.OnClickListener {

    private final PreferenceDeskLrcItemView deskLrcItem;
    private final PreferenceItemView statusBarLyricsItem;

    public StatusBarLyricsPage(BaseActivity activity) {
        super(activity);
        deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyricsItem = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyricsItem.setOnClickListener(this);
    }

    /**
     * A false result is ignored, so a refusal never turns desk lyrics off.
     */
    private static void setDeskLrcEnabled(boolean enabled) {
        if (enabled) {
            DeskLrcManager.getInstance().setDeskLrcEnabled(true);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        OverlayPermissionUtils.requestPermission(activity, 20, enabled ->
                setDeskLrcEnabled(enabled));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        deskLrcItem.checkOverlayPermission();
        ConfigState state = ConfigChangeManager.getInstance().getState();
        // For example, an enabled state shows sbar_lyric_opened and a disabled one shows
        // sbar_lyric_closed.
        statusBarLyricsItem.setTips(state.isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
