/*
 * Handles theme settings: a forward/backward toggle, the rate-stars display choice, a dark-mode
 * switch and the accent colour dialog. The rate-stars choice is stored as an index into
 * rate_stars_array, and both the dialog and the summary read that same array. The dark-mode row's
 * selection is set in onThemeChanged, not on click, so it follows the theme that is actually
 * applied.
 */
package preference;

import android.view.View;
import android.widget.AdapterView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.view.PreferenceItemView;

import app.constant.ThemeManager;

import app.dialog.BaseDialog;
import app.dialog.ListDialogBuilder;

import app.dialog2.AccentColorDialog;

import app.common.DialogBuilders;
import app.common.MusicPreferences;

import java.util.Arrays;

import app.musicutil.AudioController;

import app.theme.ColorTheme;

import event.ForwardBackwardEvent;

public class ThemeSettingsPage extends BasePreferencePage implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {

    private PreferenceItemView rateStarsItem;
    private PreferenceItemView darkModeItem;

    public ThemeSettingsPage(BaseActivity activity) {
        super(activity);

        ((PreferenceItemView) activity.findViewById(R.id.preference_show_forward_backward)).setOnPreferenceChangedListener(this);

        rateStarsItem = activity.findViewById(R.id.preference_show_rate_stars);
        rateStarsItem.setOnClickListener(this);
        // The summary is filled at construction from the stored choice.
        updateRateStarsSummary();

        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
    }

    private void updateRateStarsSummary() {
        int currentRateStars = MusicPreferences.getInstance().getRateStars();
        String[] items = activity.getResources().getStringArray(R.array.rate_stars_array);
        // The stored value is used directly as an index, so it must lie within the length of
        // rate_stars_array.
        rateStarsItem.setSummaryOn(items[currentRateStars]);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        if (itemView.getId() == R.id.preference_show_forward_backward) {
            // The event carries no state; newState is not passed on.
            AudioController.getInstance().dispatchEvent(new ForwardBackwardEvent());
        }
    }

    @Override
    public void onThemeChanged(ColorTheme colorTheme) {
        super.onThemeChanged(colorTheme);
        // The row is selected exactly when the applied theme is a DarkTheme.
        darkModeItem.setSelected(colorTheme instanceof DarkTheme);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_show_rate_stars) {
            ListDialogBuilder.DialogView dialogView = DialogBuilders.createListDialog(activity);
            dialogView.title = activity.getString(R.string.show_rate_stars_2);
            // The items come from the same array the summary reads, so position i is stored and
            // later shown as items[i].
            dialogView.items = Arrays.asList(activity.getResources().getStringArray(R.array.rate_stars_array));
            dialogView.checkedIndex = MusicPreferences.getInstance().getRateStars();
            dialogView.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    BaseDialog.dismissAll();
                    MusicPreferences.getInstance().setRateStars(itemPosition);
                    updateRateStarsSummary();
                }
            };
            ListDialogBuilder.show(activity, dialogView);
        } else if (v.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = ThemeManager.getInstance().getThemeProvider();
            // When the current theme's type is 99, toggleDarkTheme receives false; otherwise it
            // receives true.
            boolean turnDarkOn = themeManager.getTheme().getType() != 99;
            // The click does not change darkModeItem; its selection is updated when onThemeChanged
            // fires.
            themeManager.toggleDarkTheme(activity, turnDarkOn);
        } else if (v.getId() == R.id.preference_accent_color) {
            new AccentColorDialog().show(activity.getSupportFragmentManager(), null);
        }
    }
}
