/*
 * Drives the About settings screen: a language switch, share and rate rows, a gift-wall row with a
 * count badge, a toggle that hides update reminders and a manual update check. The constructor
 * binds every row to this object as its click or preference listener, then registers with
 * GiftManager and UpdateManager so that onDataChanged keeps the badge current and
 * onUpdateStateChanged keeps the check-update box current. The gift listener is removed again in
 * onDestroy.
 */
package preference;

import base.ShareUtils;
import app.util.ViewUtils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.common.PlaybackUtils;

import app.gift.GiftManager;

import giftdata.GiftDataModel;

import update.UpdateListener;
import update.UpdateManager;
import update.UpdateState;

import app.locale.LocaleUtils;

public class AboutPage extends BasePreferencePage implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, GiftDataModel.OnDataChangedListener, UpdateListener {

    private TextView hotAppCount;
    private PreferenceItemView hideUpdateReminderItem;
    private PreferenceItemView checkUpdateItem;

    public AboutPage(BaseActivity activity) {
        super(activity);

        ((PreferenceItemView) activity.findViewById(R.id.preference_use_english)).setOnPreferenceChangedListener(this);

        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        // The badge gets a filled oval background in the fixed ARGB colour below, built in code
        // rather than taken from a resource.
        hotAppCount = activity.findViewById(R.id.preference_hot_app_count);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.OVAL);
        bgDrawable.setColor(0xfffe2626);
        ViewUtils.setBackground(hotAppCount, bgDrawable);
        activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);

        GiftManager.getInstance().registerListener(this);
        // Runs once by hand so the badge shows the current count before any change event arrives;
        // this must come after hotAppCount is assigned above, or onDataChanged would dereference
        // null.
        onDataChanged();

        hideUpdateReminderItem = activity.findViewById(R.id.preference_hide_update_reminder);
        // The toggle starts from the stored reminder-hidden flag, so the row matches UpdateManager
        // from the first frame.
        hideUpdateReminderItem.setSelected(UpdateManager.getInstance().isReminderHidden());
        hideUpdateReminderItem.setOnClickListener(this);
        
        checkUpdateItem = activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box starts with no tag and enabled; onUpdateStateChanged disables it later
        // once the state reports up to date.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtils.setViewEnabled(checkUpdateItem.getSelectBox(), true);
        UpdateManager.getInstance().registerListener(activity, this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        // Only the language row is handled, and newState is not used: every change on that row
        // calls switchLanguage.
        if (itemView.getId() == R.id.preference_use_english) {
            LocaleUtils.switchLanguage(activity);
        }
    }

    @Override
    public void onUpdateStateChanged(UpdateState updateState) {
        // The check-update box stays enabled only while the state is not up to date, so a finished
        // check greys it out.
        ViewUtils.setViewEnabled(checkUpdateItem.getSelectBox(), !updateState.isUpToDate());
    }

    @Override
    public void onDestroy() {
        GiftManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            GiftManager.getInstance().openGiftWall(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            PlaybackUtils.rateApp(activity.getApplicationContext());
        } else if (v.getId() == R.id.preference_share) {
            ShareUtils.share(activity);
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // Flips the row's own selection and writes the same value to UpdateManager, so the
            // view and the stored flag stay in step.
            boolean newState = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(newState);
            UpdateManager.getInstance().setReminderHidden(newState);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(activity);
        }
    }

    @Override
    public void onDataChanged() {
        // For example, a count of 3 shows "3" and keeps the badge visible, while 0 hides it
        // entirely instead of showing "0".
        int count = GiftManager.getInstance().getCount();
        hotAppCount.setText(String.valueOf(count));
        ViewUtils.setHidden(hotAppCount, count == 0);
    }
}
