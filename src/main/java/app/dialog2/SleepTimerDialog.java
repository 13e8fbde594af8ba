/*
 * Sleep timer sheet with preset durations, an off item, a custom entry and settings for what
 * happens when the timer ends. The sleepMinutes field decides which row shows its check mark, and
 * refreshSelection redraws the rows from it after a click or a timer update. Preset clicks start
 * the timer through SleepTimerManager and close the sheet. The dialog listens to the manager from
 * onCreateContentView until onDestroyView, which keeps the countdown and selection current. The
 * skipNextUpdate flag lets the sheet ignore one manager callback after the end-of-timer action
 * changes.
 */
package app.dialog2;

import app.util.DensityUtil;
import app.util.ViewUtils;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseDialog;
import app.common.DialogBuilders;
import app.common.MusicPreferences;
import app.dialog.ListDialogBuilder;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.musicutil.SleepTimerManager;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.sleep.SleepStopMode;

public class SleepTimerDialog extends BaseDialog implements View.OnClickListener, SleepTimerManager.Listener {
    private ImageView closeCheck;
    private TextView closeText;
    private TextView customText1;
    private TextView customText2;
    private ImageView customCheck;
    private TextView operationText;
    private ImageView operationCheck;
    private TextView text10;
    private TextView text20;
    private TextView text45;
    private TextView text60;
    private TextView text30;
    private TextView timeText;
    private ImageView sleep10Check;
    private ImageView sleep20Check;
    private ImageView sleep30Check;
    private ImageView sleep45Check;
    private ImageView sleep60Check;
    /**
     * Minutes used to pick the checked row: 0 or less selects the off row, 10, 20, 30, 45 and 60
     * select their presets, and any other value selects the custom row.
     */
    private int sleepMinutes;
    /**
     * The end-action menu sets this, so the next onSleepStateChanged call returns without touching
     * the views; that call then clears it.
     */
    private boolean skipNextUpdate;

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    private void refreshSelection() {
        // Clears every check and colour first, so exactly one row ends up marked.
        resetCheckVisibility();
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        TextView selectedTabView;
        if (this.sleepMinutes <= 0) {
            this.closeCheck.setVisibility(View.VISIBLE);
            selectedTabView = this.closeText;
        } else if (this.sleepMinutes == 10) {
            this.sleep10Check.setVisibility(View.VISIBLE);
            selectedTabView = this.text10;
        } else if (this.sleepMinutes == 20) {
            this.sleep20Check.setVisibility(View.VISIBLE);
            selectedTabView = this.text20;
        } else if (this.sleepMinutes == 30) {
            this.sleep30Check.setVisibility(View.VISIBLE);
            selectedTabView = this.text30;
        } else if (this.sleepMinutes == 45) {
            this.sleep45Check.setVisibility(View.VISIBLE);
            selectedTabView = this.text45;
        } else if (this.sleepMinutes == 60) {
            this.sleep60Check.setVisibility(View.VISIBLE);
            selectedTabView = this.text60;
        } else {
            // Any other value counts as custom. For example, 25 minutes shows the custom row with
            // its second line formatted from 25 * 60 * 1000 = 1,500,000 ms; the 1000L makes the
            // multiplication run in long.
            this.customCheck.setVisibility(View.VISIBLE);
            this.customText2.setVisibility(View.VISIBLE);
            this.customText2.setText(MusicListUtil.formatTime(this.sleepMinutes * 60 * 1000L));
            selectedTabView = this.customText1;
        }
        // Only the chosen row's label takes the theme colour; resetCheckVisibility gave the rest
        // the normal text colour.
        selectedTabView.setTextColor(theme.getThemeColor());
    }

    private void updateOperationText() {
        int tabIndex;
        TextView selectedTabView = this.operationText;
        // Preference 0 means stop playing and any other value means exit the player, matching the
        // list positions in showSleepMenu.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            tabIndex = R.string.sleep_stop_playing;
        } else {
            tabIndex = R.string.sleep_exit_player;
        }
        selectedTabView.setText(tabIndex);
    }

    private void showSleepMenu() {
        List<String> menuItems = new ArrayList<>(2);
        menuItems.add(getString(R.string.sleep_stop_playing));
        menuItems.add(getString(R.string.sleep_exit_player));
        ListDialogBuilder.DialogView builder = DialogBuilders.createListDialog(this.activity);
        builder.items = menuItems;
        // The stored value doubles as the list index, so position 0 is stop playing and 1 is exit
        // player.
        builder.checkedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes every open dialog managed by app.dialog.BaseDialog before saving the
                // choice.
                app.dialog.BaseDialog.dismissAll();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                SleepTimerDialog.this.updateOperationText();
                // The flag is raised before refresh, so the next state callback is skipped
                // whenever it comes.
                SleepTimerDialog.this.skipNextUpdate = true;
                SleepTimerManager.getInstance().refresh();
            }
        };
        builder.accentColor = ThemeManager.getInstance().getTheme().getThemeColor();
        ListDialogBuilder.show(this.activity, builder);
    }

    private void resetCheckVisibility() {
        // Also hides the custom row's second line, which only the custom branch of
        // refreshSelection shows.
        this.closeCheck.setVisibility(View.GONE);
        this.sleep10Check.setVisibility(View.GONE);
        this.sleep20Check.setVisibility(View.GONE);
        this.sleep30Check.setVisibility(View.GONE);
        this.sleep45Check.setVisibility(View.GONE);
        this.sleep60Check.setVisibility(View.GONE);
        this.customCheck.setVisibility(View.GONE);
        this.customText2.setVisibility(View.GONE);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        this.closeText.setTextColor(theme.getTextColor());
        this.text10.setTextColor(theme.getTextColor());
        this.text20.setTextColor(theme.getTextColor());
        this.text30.setTextColor(theme.getTextColor());
        this.text45.setTextColor(theme.getTextColor());
        this.text60.setTextColor(theme.getTextColor());
        this.customText1.setTextColor(theme.getTextColor());
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        // Only the "sleepContent" view gets a filled background with rounded corners; other tags
        // use the base theming.
        if (!"sleepContent".equals(obj)) {
            return super.applyThemeToView(colorTheme, obj, view);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(234881023);
        // dp2px converts 8 dp to pixels for the activity's screen density.
        drawable.setCornerRadius(DensityUtil.dp2px(this.activity, 8.0f));
        ViewUtils.setBackground(view, drawable);
        return true;
    }

    @Override
    public void onSleepStateChanged(int sleepState, long remainingTimeMillis) {
        // One callback is swallowed after the end action changes; see showSleepMenu.
        if (this.skipNextUpdate) {
            this.skipNextUpdate = false;
            return;
        }
        switch (sleepState) {
            // State 0 also updates the countdown text, state 1 only re-reads the remaining
            // minutes, and state 2 clears the text and selects the off row; other states change
            // nothing.
            case 0:
                // remainingTimeMillis is formatted with the same helper the custom row uses.
                this.timeText.setText(MusicListUtil.formatTime(remainingTimeMillis));
                this.sleepMinutes = SleepTimerManager.getInstance().getRemainingMinutes();
                refreshSelection();
                return;
            case 1:
                this.sleepMinutes = SleepTimerManager.getInstance().getRemainingMinutes();
                refreshSelection();
                return;
            case 2:
                this.timeText.setText("");
                this.sleepMinutes = 0;
                refreshSelection();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreateContentView, so no callback reaches a closed dialog.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes the sheet without changing the timer.
            case R.id.close_image:
                dismiss();
                return;
            // Each preset sets the minutes, redraws, starts the timer and closes the sheet.
            case R.id.sleep_item_10:
                this.sleepMinutes = 10;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 10L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                dismiss();
                return;
            case R.id.sleep_item_20:
                this.sleepMinutes = 20;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 20L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                dismiss();
                return;
            case R.id.sleep_item_30:
                this.sleepMinutes = 30;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 30L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                dismiss();
                return;
            case R.id.sleep_item_45:
                this.sleepMinutes = 45;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 45L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                dismiss();
                return;
            case R.id.sleep_item_60:
                this.sleepMinutes = 60;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 60L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                dismiss();
                return;
            case R.id.sleep_item_close:
                // Unlike the presets, the off item starts the timer with 0 minutes and leaves the
                // sheet open, so the off check stays visible.
                this.sleepMinutes = 0;
                refreshSelection();
                SleepTimerManager.getInstance().start(this.activity, 0L, TimeUnit.MINUTES, SleepStopMode.DEFAULT);
                return;
            case R.id.sleep_item_custom:
                // The custom duration is chosen in SleepTimerDialog2, which is shown on the host
                // fragment manager after this sheet closes.
                dismiss();
                SleepTimerDialog2.create().show(getHostFragmentManager(), null);
                return;
            case R.id.sleep_item_operation_1:
                showSleepMenu();
                return;
            case R.id.sleep_item_operation_2:
                // Toggles the checkbox and stores the new value; turning it off also cancels the
                // sleep timer in AudioController.
                boolean isTimerAfterPlay = !this.operationCheck.isSelected();
                this.operationCheck.setSelected(isTimerAfterPlay);
                MusicPreferences.getInstance().setTimerAfterPlay(isTimerAfterPlay);
                if (!isTimerAfterPlay) {
                    AudioController.getInstance().cancelSleepTimer();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values: the first four are set to 16 dp and the rest stay at 0.
        float[] radiis = new float[8];
        Arrays.fill(radiis, 0, 4, DensityUtil.dp2px(this.activity, 16.0f));
        return radiis;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sleep, null);
        // Read before the rows are bound, so refreshSelection below marks the current timer.
        this.sleepMinutes = SleepTimerManager.getInstance().getRemainingMinutes();
        this.timeText = rootView.findViewById(R.id.sleep_time_text);
        View closeItem = rootView.findViewById(R.id.sleep_item_close);
        this.closeCheck = closeItem.findViewById(R.id.sleep_item_close_check);
        this.closeText = closeItem.findViewById(R.id.sleep_item_close_text);
        closeItem.setOnClickListener(this);
        View sleep10Item = rootView.findViewById(R.id.sleep_item_10);
        this.sleep10Check = sleep10Item.findViewById(R.id.sleep_item_10_check);
        this.text10 = sleep10Item.findViewById(R.id.sleep_item_10_text);
        sleep10Item.setOnClickListener(this);
        View sleep20Item = rootView.findViewById(R.id.sleep_item_20);
        this.sleep20Check = sleep20Item.findViewById(R.id.sleep_item_20_check);
        this.text20 = sleep20Item.findViewById(R.id.sleep_item_20_text);
        sleep20Item.setOnClickListener(this);
        View sleep30Item = rootView.findViewById(R.id.sleep_item_30);
        this.sleep30Check = sleep30Item.findViewById(R.id.sleep_item_30_check);
        this.text30 = sleep30Item.findViewById(R.id.sleep_item_30_text);
        sleep30Item.setOnClickListener(this);
        View sleep45Item = rootView.findViewById(R.id.sleep_item_45);
        this.sleep45Check = sleep45Item.findViewById(R.id.sleep_item_45_check);
        this.text45 = sleep45Item.findViewById(R.id.sleep_item_45_text);
        sleep45Item.setOnClickListener(this);
        View sleep60Item = rootView.findViewById(R.id.sleep_item_60);
        this.sleep60Check = sleep60Item.findViewById(R.id.sleep_item_60_check);
        this.text60 = sleep60Item.findViewById(R.id.sleep_item_60_text);
        sleep60Item.setOnClickListener(this);
        View customItem = rootView.findViewById(R.id.sleep_item_custom);
        this.customCheck = customItem.findViewById(R.id.sleep_item_custom_check);
        this.customText1 = customItem.findViewById(R.id.sleep_item_custom_text_1);
        this.customText2 = customItem.findViewById(R.id.sleep_item_custom_text_2);
        customItem.setOnClickListener(this);
        // Must follow the binding of every row, since refreshSelection touches each check and
        // label.
        refreshSelection();
        rootView.findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        rootView.findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        rootView.findViewById(R.id.close_image).setOnClickListener(this);
        this.operationText = rootView.findViewById(R.id.sleep_item_operation_text);
        // The checkbox is looked up by an id from the Material library's R class, not the app's.
        this.operationCheck = rootView.findViewById(com.google.android.material.R.id.checkbox);
        updateOperationText();
        // The checkbox's selected state mirrors the timer-after-play preference that the
        // operation_2 click toggles.
        this.operationCheck.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        // Registered last, after all views exist, because callbacks write to them.
        SleepTimerManager.getInstance().addListener(this);
        return rootView;
    }
}
