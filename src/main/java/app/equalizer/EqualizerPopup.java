/*
 * Shows a drop-down list of tempo effects under an anchor view and applies the one the user taps.
 * show loads the effects off the main thread and posts them back into the shared effects list,
 * while it builds and shows the PopupWindow at once. The adapter reads that list without its first
 * entry, and each row's holder colours the effect whose id matched the current one when the popup
 * opened. Tapping a row closes the popup and then hands its effect to EqualizerDataHelper.
 */
package app.equalizer;

import app.util.DensityUtil;
import app.util.MainHandler;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.TempoEffect;

import app.constant.ThemeManager;
import app.data.BackgroundExecutor;
import app.data.MusicManager;

import java.util.ArrayList;
import java.util.List;

public class EqualizerPopup {
    private BaseActivity activity;
    /**
     * Written only from the callback posted to the main thread in show, and read there by the
     * adapter too; it keeps every loaded effect, the hidden first one included.
     */
    private final List<TempoEffect> effects = new ArrayList<>();
    private PopupWindow popup;
    private EffectAdapter adapter;
    /**
     * Captured once per show; bind compares each row's id with it to pick the theme colour or the
     * plain text colour.
     */
    private int selectedId;

    public EqualizerPopup(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Clearing adapter as well means a load that finishes after dismissal only refills effects and
     * notifies nothing.
     */
    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
            adapter = null;
        }
    }

    public void show(View anchor) {
        // The popup below is built before this load returns, so the list may first be empty, or
        // still hold the previous call's effects, until the posted callback replaces them and
        // notifies the adapter.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<TempoEffect> tempoEffects = MusicManager.getInstance().getTempoEffects();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        effects.clear();
                        effects.addAll(tempoEffects);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        dismissPopup();
        popup = new PopupWindow(activity);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setWidth(anchor.getWidth());
        // Height is the smaller of 80% of the screen height and 480 dp: on a 1000 px screen where
        // 480 dp is 960 px, it is 800 px.
        int height = (int) Math.min(ScreenUtils.getScreenHeight(activity) * 0.8f, DensityUtil.dp2px(activity, 480f));
        popup.setHeight(height);
        popup.setAnimationStyle(R.style.PopupAnim);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = view.findViewById(R.id.popup_content);
        ViewUtils.setDividerColor(listView, ThemeManager.getInstance().getTheme().getDividerColor());
        selectedId = EqualizerDataHelper.getInstance().getTempoEffect().getId();
        adapter = new EffectAdapter();
        listView.setAdapter(adapter);
        popup.setContentView(view);
        popup.showAsDropDown(anchor);
    }

    private class EffectViewHolder implements View.OnClickListener {
        TextView nameView;
        View itemView;
        TempoEffect effect;

        EffectViewHolder(View itemView) {
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.item_equalizer_popup_name);
            itemView.setOnClickListener(this);
        }

        public void bind(TempoEffect e) {
            this.effect = e;
            this.nameView.setText(e.getName());
            nameView.setTextColor(selectedId == effect.getId() ? ThemeManager.getInstance().getTheme().getThemeColor() : ThemeManager.getInstance().getTheme().getTextColor());
        }

        @Override
        public void onClick(View v) {
            // The popup is closed before the effect is applied, which also nulls popup and
            // adapter.
            dismissPopup();
            EqualizerDataHelper.getInstance().applyTempoEffect(effect);
        }
    }

    private class EffectAdapter extends BaseAdapter {

        // The first effect is left out of the list.
        @Override
        public int getCount() {
            // With four effects the list shows three rows; an empty list gives 0 instead of -1.
            return effects.isEmpty() ? 0 : effects.size() - 1;
        }

        @Override
        public TempoEffect getItem(int position) {
            return effects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_tempo_popup, parent, false);
                holder = new EffectViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EffectViewHolder) convertView.getTag();
            }
            // Row position p shows effects[p + 1], matching getCount's skipped first entry: row 0
            // shows the second effect.
            holder.bind(getItem(position + 1));
            return convertView;
        }
    }
}
