/*
 * Keeps one shared EffectGroup as the live effect state, mirrors its changes to the native effect
 * classes and reports them as PlayerStateEvent flags on the EventBus. A setter edits currentGroup
 * and then calls applyChanges. applyChanges turns the group into the custom group (id 1), flips
 * the effects-on flag when needed and schedules a delayed save; then the matching native call runs
 * through runOnPlayerThread. Named groups are stored and loaded through MusicManager, while the
 * selected group id, the effects-on flag and the volume live in EqualizerPreferences. prefs is
 * created only in loadState, which the constructor reaches through initialize when AppHolder
 * supplies a context.
 */
package app.equalizer;

import app.util.AppHolder;
import app.util.LogUtil;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.common.CommonUtils;
import app.musicutil.AudioController;
import app.thread.DelayedTasks;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.TempoEffect;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.bus.EventBus;

import effects.BalanceNative;
import effects.BassBoostNative;
import effects.EqualizerCore;
import effects.LoudnessLevelNative;
import effects.LoudnessNative;
import effects.NativeSettings;
import effects.PitchNative;
import effects.ReverbControlNative;
import effects.ReverbNative;
import effects.StereoNative;
import effects.StereoWidthNative;
import effects.TempoNative;
import effects.VirtualizerNative;
import effects.VolumeNative;

import app.equalizer.core.EffectDefaults;
import app.event.PlayerStateEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the live effect settings in currentGroup and pushes them to the native effects.
 * isEffectsOn() says whether effects are on. While it is false, the player gets an all-off
 * copy, but currentGroup keeps its values.
 */
public class EqualizerDataHelper {

    /**
     * Scratch group that selectActiveGroup fills with an all-off copy of currentGroup when effects
     * are off; it is reused on each such call.
     */
    private final EffectGroup tempGroup;
    /**
     * The live settings object. The final field is never replaced, only overwritten through
     * copyFrom and setters, so references from getCurrentGroup stay current.
     */
    private final EffectGroup currentGroup;
    /**
     * The group id and the effects-on flag are both stored under the key name key_effect_group,
     * one through putInt and one through putBoolean.
     */
    private EqualizerPreferences prefs;

    private EqualizerDataHelper(){
        currentGroup = new EffectGroup(Integer.MIN_VALUE);
        tempGroup = new EffectGroup(Integer.MIN_VALUE);

        // Loads saved state at once when AppHolder has a context; the once-only flag keeps a
        // second initialize from loading again.
        initialize(AppHolder.getInstance().getContext());

    }

    private static EqualizerDataHelper instance;

    /**
     * Builds the single instance on first use, which also runs loadState through the constructor.
     */
    public static EqualizerDataHelper getInstance() {
        if (instance == null) {
            synchronized (EqualizerDataHelper.class) {
                if (instance == null) {
                    instance = new EqualizerDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Loudness is kept in the group's reverse fields, stereo in the rotate fields and reverb in
     * the sample-rate fields; the getters and setters below map them the same way.
     */
    public boolean isLoudnessEnabled() {
        return currentGroup.isReverseEnable();
    }

    public boolean isStereoEnabled() {
        return currentGroup.isRotateEnable();
    }

    public boolean isReverbEnabled() {
        return currentGroup.isSampleRateEnable();
    }

    public boolean isTempoEnabled() {
        return currentGroup.isTempoEnable();
    }

    /**
     * True for any stored volume above zero; setVolumeBoost stores 0.6 for on and 0.0 for off.
     */
    public boolean isVolumeBoosted() {
        return getVolume() > 0.0f;
    }

    /**
     * Listeners receive the flags as one bit set, so several changes can be combined with | in a
     * single post.
     */
    public void postUpdate(int flags) {
        EventBus.getInstance().post(new PlayerStateEvent(flags));
    }

    public void onReleased() {

    }

    /**
     * The name is set on the passed object before storage is asked, so the object keeps the new
     * name even when renameEffectGroup fails.
     */
    public void renameGroup(Context context, EffectGroup group, String name) {
        group.setName(name);
        int message;
        if (MusicManager.getInstance().renameEffectGroup(group.getGroupId(), name)) {
            int flags = PlayerStateEvent.GROUP_LIST_CHANGED;
            // currentGroup is a separate object, so it needs its own name update when it equals
            // the renamed group; GROUP_CHANGED is added only in that case.
            if (currentGroup.equals(group)) {
                currentGroup.setName(name);
                flags |= PlayerStateEvent.GROUP_CHANGED;
            }
            postUpdate(flags);
            message = R.string.rename_success;
        } else {
            message = R.string.failed;
        }
        ToastUtils.show(context, message);
    }

    /**
     * Resets values to neutral: flat bands, every index -1, balance and sample-rate level 0.5,
     * default tempo. Only the reverse switch is cleared here; the other enable flags keep their
     * values.
     */
    public void initDefaultGroup(Context context) {
        currentGroup.setEqualizer(app.equalizer.core.EqualizerCore.getFlat(context));
        currentGroup.setReverbIndex(-1);
        currentGroup.setRotate(0.0f);
        currentGroup.setReverseEnable(false);
        currentGroup.setReverse(0.0f);
        currentGroup.setBalance(0.5f);
        currentGroup.setSampleRate(0.5f);
        currentGroup.setTempo(EffectDefaults.getTempo(context, 1));
        currentGroup.setCompressorIndex(-1);
        currentGroup.setAutoWahIndex(-1);
        currentGroup.setDistortionIndex(-1);
        currentGroup.setPhaserIndex(-1);
        currentGroup.setChorusIndex(-1);

        // Turns the result into the custom group, id 1, so that scheduleSave writes it.
        ensureCustomGroup();

        // Pushes currentGroup itself, not an all-off copy, whatever isEffectsOn returns.
        applyGroupToPlayer(currentGroup);
        postUpdate(PlayerStateEvent.EFFECTS_RESET | PlayerStateEvent.GROUP_CHANGED);

        scheduleSave();
    }

    /**
     * Only calls from the main thread are handed to AudioController's player thread; a call from
     * any other thread runs at once on that thread.
     */
    public void runOnPlayerThread(Runnable runnable) {
        if (CommonUtils.isMainThread()) {
            AudioController.getInstance().runOnPlayerThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Stores the current settings as a new named group and makes it current. If effects are off,
     * the copy is reset first, so the stored group has every effect off, and after a successful
     * save so does currentGroup.
     */
    public void saveNewGroup(final Activity activity, String name, boolean gotoEffectGroupActivity) {
        EffectGroup effectGroup = currentGroup.copy();
        effectGroup.setName(name);
        // Category 0 replaces the custom category set by ensureCustomGroup, so the group lists
        // under its name.
        effectGroup.setCategory(0);
        if (!isEffectsOn()) {
            resetGroup(effectGroup);
        }
        if (MusicManager.getInstance().insertEffectGroup(effectGroup)) {
            // On success the new group becomes current and its id is persisted.
            currentGroup.copyFrom(effectGroup);
            currentGroup.setCategory(0);
            prefs.putInt("key_effect_group", currentGroup.getGroupId());
            postUpdate(PlayerStateEvent.GROUP_CHANGED | PlayerStateEvent.GROUP_LIST_CHANGED);
            ToastUtils.show(activity, R.string.save_success);
            // Leaves the screen the save was started from before the group list is optionally
            // opened.
            activity.onBackPressed();
            if (gotoEffectGroupActivity) {
                ActivityEffectGroup.start(activity);
            }
        } else {
            ToastUtils.show(activity, R.string.failed);
        }
    }

    /**
     * Switch and index setters share one pattern. When effects are off, all effects in
     * currentGroup are cleared first, so that only this one ends up on. applyChanges then runs,
     * and it may fall back to all-off only when this call turns the effect off (index -1). The
     * native call follows. Example: effects are off and the index is 2, so the group is reset,
     * auto-wah becomes 2, and applyChanges stores effects as on, pushes the group and posts
     * ENABLE_CHANGED.
     */
    public void setAutoWahIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setAutoWahIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // The auto-wah index goes to ReverbNative.
                ReverbNative.setIndex(index);
            }
        });
    }

    public void setBalanceEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setBalanceEnabled(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                BalanceNative.setEnabled(enabled);
            }
        });
    }

    /**
     * Slider setters skip resetGroup and pass false. If effects were off, they come back on with
     * the group's stored switches, and a slider change never turns them off.
     */
    public void setBalance(final float balance) {
        currentGroup.setBalance(balance);
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // Maps stored balance b to 2b - 1: 0.5 gives 0, 0.25 gives -0.5 and 1 gives 1.
                BalanceNative.setValue(balance * 2.0f - 1.0f);
            }
        });
    }

    public void setChorusIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setChorusIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // The chorus index goes to VirtualizerNative.
                VirtualizerNative.setIndex(index);
            }
        });
    }

    public void setCompressorIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setCompressorIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // The compressor index goes to LoudnessLevelNative.
                LoudnessLevelNative.setIndex(index);
            }
        });
    }

    public void setDistortionIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setDistortionIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // The distortion index goes to PitchNative.
                PitchNative.setIndex(index);
            }
        });
    }

    /**
     * Copies the group only when it differs from currentGroup. The player is not updated here, so
     * callers follow with selectActiveGroup, as loadState does. The id is stored and GROUP_CHANGED
     * posted only when save is true.
     */
    public void switchGroup(EffectGroup effectGroup, boolean save) {
        if (!currentGroup.equals(effectGroup)) {
            currentGroup.copyFrom(effectGroup);
            if (save) {
                prefs.putInt("key_effect_group", currentGroup.getGroupId());
                postUpdate(PlayerStateEvent.GROUP_CHANGED);
            }

        }
    }

    /**
     * forceCurrent true pushes currentGroup; false pushes tempGroup, an all-off copy that keeps
     * currentGroup's levels. With save, forceCurrent is stored as the effects-on flag and
     * ENABLE_CHANGED is posted.
     */
    public void selectActiveGroup(boolean forceCurrent, boolean save) {
        EffectGroup selected;
        if (forceCurrent) {
            selected = currentGroup;
        } else {
            tempGroup.copyFrom(currentGroup);
            resetGroup(tempGroup);
            selected = tempGroup;
        }
        applyGroupToPlayer(selected);
        if (save) {
            prefs.putBoolean("key_effect_group", forceCurrent);
            postUpdate(PlayerStateEvent.ENABLE_CHANGED);
        }
    }

    /**
     * Any band edit marks the equalizer as user-defined preset 1. EQUALIZER_CHANGED is posted only
     * on the edit that leaves another preset; later edits only change the gain.
     */
    public void setBandGain(Context context, final int band, final float gain) {
        EqualizerEffect equalizerEffect = currentGroup.getEqualizer();
        equalizerEffect.setBandGain(band, gain);
        if (equalizerEffect.getPresetId() != 1) {
            equalizerEffect.setPresetId(1);
            equalizerEffect.setPresetName(context.getString(R.string.equalizer_effect_user_defined));
            postUpdate(PlayerStateEvent.EQUALIZER_CHANGED);
        }
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                EqualizerCore.setBandGain(band, gain);
            }
        });
    }

    /**
     * Copies the preset into the live equalizer; the native side gets its gains from the passed
     * object.
     */
    public void applyEqualizerEffect(final EqualizerEffect equalizerEffect) {
        currentGroup.getEqualizer().copyFrom(equalizerEffect);
        applyChanges(false);
        postUpdate(PlayerStateEvent.EQUALIZER_CHANGED);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                EqualizerCore.setBandGains(equalizerEffect.getBandGains());
            }
        });
    }

    public void setEqualizerEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setEqualizerEnable(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                EqualizerCore.setEnabled(enabled);
            }
        });
    }

    /**
     * The phaser index goes to StereoWidthNative.
     */
    public void setPhaserIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setPhaserIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                StereoWidthNative.setIndex(index);
            }
        });
    }

    /**
     * Calls reset with the same argument on all fourteen native classes, on the caller's thread
     * rather than through runOnPlayerThread; currentGroup is left as it is.
     */
    public void resetNativeEffects(int reverbIndex) {
        EqualizerCore.reset(reverbIndex);
        StereoNative.reset(reverbIndex);
        ReverbNative.reset(reverbIndex);
        VolumeNative.reset(reverbIndex);
        BassBoostNative.reset(reverbIndex);
        VirtualizerNative.reset(reverbIndex);
        BalanceNative.reset(reverbIndex);
        StereoWidthNative.reset(reverbIndex);
        TempoNative.reset(reverbIndex);
        LoudnessLevelNative.reset(reverbIndex);
        PitchNative.reset(reverbIndex);
        LoudnessNative.reset(reverbIndex);
        ReverbControlNative.reset(reverbIndex);
        NativeSettings.reset(reverbIndex);
    }

    public void setReverbIndex(final int index) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setReverbIndex(index);
        applyChanges(index == -1);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // The reverb index goes to BassBoostNative.
                BassBoostNative.setIndex(index);
            }
        });
    }

    /**
     * Also stores the volume, so isVolumeBoosted reflects it after a restart.
     */
    public void setVolumeBoost(boolean enabled) {
        setVolume(enabled ? 0.6f : 0.0f, true);
    }

    public void setLoudnessEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setReverseEnable(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                LoudnessNative.setEnabled(enabled);
            }
        });
    }

    public void setLoudnessGain(final float gain) {
        currentGroup.setReverse(gain);
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                LoudnessNative.setValue(gain);
            }
        });
    }

    /**
     * When the deleted group was current, currentGroup keeps its settings but becomes the custom
     * group. Effects are then stored as off, the player gets an all-off copy, and the custom group
     * is saved after the usual delay.
     */
    public void deleteGroup(Context context, EffectGroup effectGroup) {
        int message;
        if (MusicManager.getInstance().deleteEffectGroup(effectGroup)) {
            int flags = PlayerStateEvent.GROUP_LIST_CHANGED;
            if (currentGroup.equals(effectGroup)) {
                ensureCustomGroup();
                selectActiveGroup(false, false);
                flags |= PlayerStateEvent.GROUP_CHANGED | PlayerStateEvent.ENABLE_CHANGED;
                prefs.putBoolean("key_effect_group", false);
                scheduleSave();
            }
            postUpdate(flags);
            message = R.string.delete_success;
        } else {
            message = R.string.delete_failed;
        }
        ToastUtils.show(context, message);
    }

    public void setStereoEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setRotateEnable(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                StereoNative.setEnabled(enabled);
            }
        });
    }

    public void setStereoWidth(final float width) {
        currentGroup.setRotate(width);
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                StereoNative.setValue(width);
            }
        });
    }

    public void setReverbEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setSampleRateEnable(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                ReverbControlNative.setEnabled(enabled);
            }
        });
    }

    public int getAutoWahIndex() {
        return currentGroup.getAutoWahIndex();
    }

    public void setReverbLevel(final float level) {
        currentGroup.setSampleRate(level);
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                ReverbControlNative.setValue(level);
            }
        });
    }

    public float getBalance() {
        return currentGroup.getBalance();
    }

    /**
     * Tempo and pitch are set together. When the tempo effect's id is not 1, it is marked
     * user-defined and TEMPO_CHANGED is posted.
     */
    public void setTempo(Context context, final float tempo, final float pitch) {
        TempoEffect tempoEffect = currentGroup.getTempo();
        tempoEffect.setTempo(tempo);
        tempoEffect.setPitch(pitch);
        if (tempoEffect.getId() != 1) {
            tempoEffect.setPresetId(1);
            tempoEffect.setName(context.getString(R.string.equalizer_effect_user_defined));
            postUpdate(PlayerStateEvent.TEMPO_CHANGED);
        }
        applyChanges(false);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                TempoNative.setTempoAndPitch(tempo, pitch);
            }
        });
    }

    public int getChorusIndex() {
        return currentGroup.getChorusIndex();
    }

    /**
     * Works like applyEqualizerEffect for tempo: the live tempo copies the preset, and the native
     * side gets its values from the passed object.
     */
    public void applyTempoEffect(final TempoEffect tempoEffect) {
        currentGroup.getTempo().copyFrom(tempoEffect);
        applyChanges(false);
        postUpdate(PlayerStateEvent.TEMPO_CHANGED);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                TempoNative.setTempoAndPitch(tempoEffect.getTempo(), tempoEffect.getPitch());
            }
        });
    }

    public int getCompressorIndex() {
        return currentGroup.getCompressorIndex();
    }

    public void setTempoEnabled(final boolean enabled) {
        if (!isEffectsOn()) {
            resetGroup(currentGroup);
        }
        currentGroup.setTempoEnable(enabled);
        applyChanges(!enabled);
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                TempoNative.setEnabled(enabled);
            }
        });
    }

    public int getDistortionIndex() {
        return currentGroup.getDistortionIndex();
    }

    /**
     * Volume is kept only in prefs, outside any group, so resetGroup and switching effects off
     * never change it. With save false, the value reaches the player without being stored.
     */
    public void setVolume(final float volume, boolean save) {
        if (save) {
            prefs.putFloat("volume", volume);
        }
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                VolumeNative.setVolume(volume);
            }
        });
    }

    /**
     * Returns the live object itself, so changes made through it skip the native calls and the
     * events.
     */
    public EffectGroup getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Overwrites the chosen stored group with the current settings while keeping that group's id
     * and name. On success currentGroup takes that id, so it is no longer the custom group (id 1)
     * and scheduleSave stops writing it.
     */
    public void updateGroup(Activity activity, EffectGroup effectGroup) {
        EffectGroup copy = currentGroup.copy();
        copy.setGroupId(effectGroup.getGroupId());
        copy.setName(effectGroup.getName());
        int message;
        if (MusicManager.getInstance().updateEffectGroup(copy)) {
            currentGroup.copyFrom(copy);
            prefs.putInt("key_effect_group", currentGroup.getGroupId());
            postUpdate(PlayerStateEvent.GROUP_CHANGED | PlayerStateEvent.GROUP_LIST_CHANGED);
            activity.onBackPressed();
            message = R.string.succeed;
        } else {
            message = R.string.failed;
        }
        ToastUtils.show(activity, message);
    }

    public EqualizerEffect getEqualizerEffect() {
        return currentGroup.getEqualizer();
    }

    /**
     * Waits 1000 ms under a fixed key, so a burst of slider changes ends in one write. Whether the
     * group is custom, id 1, is checked when the delay ends. The write runs on a background thread
     * and uses a copy of currentGroup taken when the delay ends.
     */
    public void scheduleSave() {
        DelayedTasks.postReplacing("saveCustomEffectGroup", new Runnable() {
            @Override
            public void run() {
                // The copy is taken before the hand-off, so edits made after this point do not
                // reach the write in progress.
                if (currentGroup.getGroupId() == 1) {
                    final EffectGroup snapshot = currentGroup.copy();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            MusicManager.getInstance().updateEffectGroup(snapshot);
                        }
                    });
                }
            }
        }, 1000L);
    }

    public String getBandLabel(int band) {
        return EqualizerCore.getBandLabel(band);
    }

    public int getPhaserIndex() {
        return currentGroup.getPhaserIndex();
    }

    public int getReverbIndex() {
        return currentGroup.getReverbIndex();
    }

    public float getLoudnessGain() {
        return currentGroup.getReverse();
    }

    public float getStereoWidth() {
        return currentGroup.getRotate();
    }

    public float getReverbLevel() {
        return currentGroup.getSampleRate();
    }

    public TempoEffect getTempoEffect() {
        return currentGroup.getTempo();
    }

    /**
     * The default of 0.0 means no boost until a volume has been stored.
     */
    public float getVolume() {
        return prefs.getFloat("volume", 0.0f);
    }

    /**
     * A null context skips loading without setting the once-only flag, so a later call with a
     * context still loads.
     */
    public void initialize(Context context) {
        if (context != null && !initialized.getAndSet(true)) {
            loadState(context);
        }
    }

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Order matters here. prefs is created first because every later step reads it; the group is
     * resolved and copied into currentGroup, and only then pushed to the player.
     */
    public void loadState(Context context) {
        if (LogUtil.DEBUG) {
            Log.i("EqualizerDataHelper", "initialize");
        }
        prefs = new EqualizerPreferences();
        int savedGroupId = prefs.getInt("key_effect_group", -1);
        EffectGroup group;
        // Ids of zero and below, including the -1 default when nothing was saved, are built by
        // EffectGroupFactory; positive ids are loaded from storage.
        if (savedGroupId <= 0) {
            group = EffectGroupFactory.createGroupForType(context, savedGroupId);
        } else {
            group = MusicManager.getInstance().getEffectGroup(savedGroupId);
        }
        // A missing stored group falls back to the type -1 group, and effects are stored as off.
        // This selectActiveGroup still pushes the old currentGroup, which the later
        // selectActiveGroup call replaces.
        if (group == null) {
            group = EffectGroupFactory.createGroupForType(context, -1);
            selectActiveGroup(false, true);
        }

        switchGroup(group, false);
        selectActiveGroup(isEffectsOn(), false);

        // Volume is enabled natively and restored from prefs without being written back.
        VolumeNative.setEnabled(true);
        setVolume(getVolume(), false);
    }

    public boolean isBalanceEnabled() {
        return currentGroup.isBalanceEnabled();
    }

    /**
     * Reads the boolean kept under key_effect_group, which is false when none is stored.
     */
    public boolean isEffectsOn() {
        return prefs.getBoolean("key_effect_group", false);
    }

    public boolean isEqualizerEnabled() {
        return currentGroup.isEqualizerEnable();
    }


    // Turning an effect off disables the group once no effect is left enabled.
    private void applyChanges(boolean allowFallbackIfDisabled) {
        // Any edit turns a loaded named group into the custom group (id 1) and posts
        // GROUP_CHANGED; the stored named group itself is not changed.
        boolean customCreated = ensureCustomGroup();
        int flags = customCreated ? PlayerStateEvent.GROUP_CHANGED : 0;
        if (prefs.getBoolean("key_effect_group", false)) {
            // Example: only the equalizer is on, and setEqualizerEnabled(false) passes true. No
            // effect is left, so the group is reset and pushed, effects are stored as off and
            // ENABLE_CHANGED is set.
            if (allowFallbackIfDisabled && !EffectGroupValidator.hasEnabledEffect(currentGroup)) {
                flags |= PlayerStateEvent.ENABLE_CHANGED;
                resetGroup(currentGroup);
                applyGroupToPlayer(currentGroup);
                prefs.putBoolean("key_effect_group", false);
            }
        } else {
            flags |= PlayerStateEvent.ENABLE_CHANGED;
            applyGroupToPlayer(currentGroup);
            prefs.putBoolean("key_effect_group", true);
        }
        if (flags != 0) {
            postUpdate(flags);
        }
        // Runs on every call, so each edit restarts the 1000 ms delay.
        scheduleSave();
    }

    /**
     * Returns true only when the id actually changes, which applyChanges turns into GROUP_CHANGED.
     * The category is set to the R.string.custom resource id.
     */
    private boolean ensureCustomGroup() {
        if (currentGroup.getGroupId() != 1) {
            currentGroup.setGroupId(1);
            currentGroup.setCategory(R.string.custom);
            prefs.putInt("key_effect_group", 1);
            return true;
        }
        return false;
    }

    /**
     * The runnable reads the group's fields when it runs, not when it is posted, and it sets every
     * native effect, so the player matches the group as a whole.
     */
    private void applyGroupToPlayer(final EffectGroup group) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                EqualizerCore.setEnabled(group.isEqualizerEnable());
                EqualizerCore.setBandGains(group.getEqualizer().getBandGains());
                BassBoostNative.setIndex(group.getReverbIndex());
                StereoNative.setEnabled(group.isRotateEnable());
                StereoNative.setValue(group.getRotate());
                LoudnessNative.setEnabled(group.isReverseEnable());
                LoudnessNative.setValue(group.getReverse());
                BalanceNative.setEnabled(group.isBalanceEnabled());
                BalanceNative.setValue(group.getBalance() * 2.0f - 1.0f);
                ReverbControlNative.setEnabled(group.isSampleRateEnable());
                ReverbControlNative.setValue(group.getSampleRate());
                TempoNative.setEnabled(group.isTempoEnable());
                TempoNative.setTempoAndPitch(group.getTempo().getTempo(), group.getTempo().getPitch());
                LoudnessLevelNative.setIndex(group.getCompressorIndex());
                ReverbNative.setIndex(group.getAutoWahIndex());
                PitchNative.setIndex(group.getDistortionIndex());
                StereoWidthNative.setIndex(group.getPhaserIndex());
                VirtualizerNative.setIndex(group.getChorusIndex());
            }
        });
    }

    /**
     * Clears every switch and sets every index to -1 but keeps levels, gains, balance and tempo,
     * so turning an effect back on restores its values. After this,
     * EffectGroupValidator.hasEnabledEffect returns false.
     */
    private void resetGroup(EffectGroup group) {
        group.setEqualizerEnable(false);
        group.setReverbIndex(-1);
        group.setRotateEnable(false);
        group.setReverseEnable(false);
        group.setBalanceEnabled(false);
        group.setSampleRateEnable(false);
        group.setTempoEnable(false);
        group.setCompressorIndex(-1);
        group.setAutoWahIndex(-1);
        group.setDistortionIndex(-1);
        group.setPhaserIndex(-1);
        group.setChorusIndex(-1);
    }

}
