/*
 * Runs the side drawer menu. It turns taps on its entries into activity launches, dialogs, a
 * shuffle-mode switch or a confirmed quit, and keeps the labels in step with player state.
 * initView wires the clicks, reads the drawer from the hosting activity, pushes the current
 * playlist, sleep-timer, hidden-folder and equalizer state into the views, and then registers with
 * the drawer, the sleep-timer manager and the event bus. onDestroyView removes those same three
 * registrations. Later callbacks refresh the shuffle icon, artwork, sleep-time text, equalizer tip
 * and hidden-folders entry.
 */
package album.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;
import app.bus.EventBus;
import app.common.ActionRunner;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.PlaybackUtils;
import app.dialog2.SleepTimerDialog;
import app.equalizer.EqualizerDataHelper;
import app.event.HiddenFoldersEvent;
import app.event.PlayerStateEvent;
import app.gift.GiftManager;
import app.image.ArtworkLoader;
import app.mode.AudioMode;
import app.mode.AudioModes;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.musicutil.SleepTimerManager;
import app.annotation.EventSubscriber;
import app.util.ViewUtils;

import quit.QuitTask;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ActivityRingtoneCutter;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.LocalActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

public class SlidingMenuFragment extends ThemedMusicFragment implements
        View.OnClickListener, SleepTimerManager.Listener,
        DrawerLayout.DrawerListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    private ImageView albumView;
    private ImageView shuffleIcon;
    private TextView sleepTimeText;
    /**
     * Plays its animation each time the drawer finishes opening.
     */
    private AppWallSidebarAnimLayout giftAnimLayout;

    /**
     * Kept so that onDestroyView can remove the same listener that initView added.
     */
    private DrawerLayout drawerLayout;

    private TextView equalizerTips;

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_ringtone_cutter).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_top_rated).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        albumView = rootView.findViewById(R.id.slidingmenu_album);
        shuffleIcon = rootView.findViewById(R.id.slidingmenu_shuffle_image);
        sleepTimeText = rootView.findViewById(R.id.slidingmenu_sleep_surplus_time);
        equalizerTips = rootView.findViewById(R.id.sliding_menu_equalizer_tips);
        giftAnimLayout = rootView.findViewById(R.id.slidingmenu_gift_anim);
        // The host activity must be a LocalActivity; any other host makes this cast throw
        // ClassCastException.
        drawerLayout = ((LocalActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        // These direct calls fill the views with current state, so the menu is correct before any
        // listener or event has fired.
        onPlaylistChanged();
        SleepTimerManager.getInstance().addListener(this);
        onSleepStateChanged(SleepTimerManager.getInstance().getType(), SleepTimerManager.getInstance().getRemainingTime());
        boolean showHidden = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        // The "show_hidden_folders" preference defaults to true and is routed through
        // onItemChanged, so the first load and later events share one path for showing or hiding
        // the entry.
        onItemChanged(new HiddenFoldersEvent(showHidden));
        // FLAG_ALL matches the check in onEffectGroupChanged, so the equalizer tip is filled on
        // first show.
        onEffectGroupChanged(new PlayerStateEvent(PlayerStateEvent.FLAG_ALL));
        // Registration comes last, after the views it updates are bound.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onSleepStateChanged(int type, long remainingTime) {
        // Type 2 clears the text, type 0 shows the remaining time formatted by MusicListUtil, and
        // type 1 shows a stop or exit message. Any other type leaves the previous text in place.
        switch (type) {
            case 2:
                sleepTimeText.setText("");
                break;
            case 0:
                sleepTimeText.setText(MusicListUtil.formatTime(remainingTime));
                break;
            case 1:
                // An after-timer operation of 0 shows the "stop" string; any other value shows the
                // "exit" string.
                sleepTimeText.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                break;
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        // The null check covers a layout that has no gift animation view.
        if (giftAnimLayout != null) {
            giftAnimLayout.playAnimation();
        }
    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onItemChanged(Object o) {
        super.onItemChanged(o);
        // The entry is hidden when the event's show flag is false. The rootView check skips the
        // update if the fragment has no view yet.
        if (o instanceof HiddenFoldersEvent) {
            if (rootView != null) {
                ViewUtils.setHidden(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFoldersEvent) o).isShow());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_queue:
                // Opening the queue, top-rated list and hidden folders is passed through
                // ActionRunner.runSafely with the activity and true, instead of being started
                // directly.
                ActionRunner.runSafely(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlayQueue.startPlayQueue(activity);
                    }
                });
                break;
            case R.id.slidingmenu_ringtone_cutter:
                AndroidUtil.start(activity, ActivityRingtoneCutter.class);
                break;
            case R.id.slidingmenu_top_rated:
                // The top-rated set is built right away on the click, and the Runnable captures
                // that same final instance.
                final MusicSet musicSet = MusicSetUtil.topRatedSet(activity);
                ActionRunner.runSafely(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistMusic.start(activity, musicSet);
                    }
                });
                break;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_theme:
                AndroidUtil.start(activity, ActivityTheme.class);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, ActivitySetting.class);
                break;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;
            case R.id.slidingmenu_shuffle:
                // This only sets the controller's audio mode. The shuffle icon changes through the
                // onPlaylistChanged callback, not here.
                AudioMode shuffle = AudioModes.getShuffleMode();
                AudioController.getInstance().setAudioMode(shuffle);
                break;
            case R.id.slidingmenu_scan:
                ScanMusicActivity.start(activity, true);
                break;
            case R.id.slidingmenu_sleep:
                // The sleep timer dialog is shown on the host fragment manager, with no tag.
                SleepTimerDialog.newInstance().show(getHostFragmentManager(), null);
                break;
            case R.id.slidingmenu_giftwall:
                GiftManager.getInstance().openGiftWall(getContext());
                break;
            case R.id.slidingmenu_hidden_folders:
                ActionRunner.runSafely(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.slidingmenu_quit:
                // The app quits only from the confirm callback, so dismissing the dialog keeps it
                // running.
                PlaybackUtils.showExitConfirm(activity, new Runnable() {
                    @Override
                    public void run() {
                        new QuitTask().quit();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Each line undoes one of the three registrations made in initView, before the base
        // teardown runs.
        EventBus.getInstance().unregister(this);
        drawerLayout.removeDrawerListener(this);
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @EventSubscriber
    public void onEffectGroupChanged(PlayerStateEvent event) {
        // The tip refreshes on a full-state event or on any enable, group, equalizer or all flag.
        // Other event types leave it as it is.
        if (event.isAll() || event.hasAnyFlag(PlayerStateEvent.FLAG_ALL | PlayerStateEvent.ENABLE_CHANGED | PlayerStateEvent.GROUP_CHANGED | PlayerStateEvent.EQUALIZER_CHANGED)) {
            boolean effectGroupSaved = EqualizerDataHelper.getInstance().isEffectsOn();
            boolean enabled = EqualizerDataHelper.getInstance().isEqualizerEnabled();
            // The effect's display name is shown only when the effects group is on and the
            // equalizer is enabled. If either is off, the tip is cleared.
            if (effectGroupSaved && enabled) {
                EqualizerEffect equalizerEffect = EqualizerDataHelper.getInstance().getEqualizerEffect();
                equalizerTips.setText(equalizerEffect.getDisplayName(activity));
            } else {
                equalizerTips.setText("");
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        AudioMode<Music> audioMode = AudioController.getInstance().getAudioMode();
        // The icon comes from AudioModes for the current mode, so it tracks shuffle changes made
        // anywhere, including the shuffle entry in this menu.
        shuffleIcon.setImageResource(AudioModes.getModeIcon(audioMode));
    }

    @Override
    public void onCurrentMusicChanged(final Music music) {
        // Uses the middle-size placeholder drawable for tracks without artwork.
        ArtworkLoader.load(albumView, music, R.drawable.th_music_middle);
    }
}
