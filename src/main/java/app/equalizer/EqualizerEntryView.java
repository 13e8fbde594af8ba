/*
 * Drives a preset picker attached to an anchor view: it shows the active preset's name and icon,
 * and on tap opens a PopupWindow listing presets. Preset lists are loaded on BackgroundExecutor
 * and copied into the shared effects list on the main thread through MainHandler, which then
 * refreshes the adapter if a popup is open. The adapter hides the first list entry. Tapping a row
 * applies that preset through EqualizerDataHelper, and a long press opens the EqualizerDialogs
 * edit menu. popupWindow and adapter are set together in showPopup and cleared together in
 * dismissPopup.
 */
package app.equalizer;

import app.common.MusicPreferences;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.theme.ColorTheme;
import app.constant.ThemeManager;
import app.util.DensityUtil;
import app.util.LayoutDirectionUtil;
import app.util.MainHandler;
import app.util.ViewUtils;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EqualizerEffect;

import java.util.ArrayList;
import java.util.List;

public class EqualizerEntryView {
    /**
     * Indexed by preset id minus 2 in iconFor, so ids 2 to 13 map to these twelve icons in order;
     * every other id gets the generic icon.
     */
    private static final int[] effectIcons = new int[]{R.drawable.vector_effect_normal, R.drawable.vector_effect_bassboost, R.drawable.vector_effect_purevoice, R.drawable.vector_effect_classical, R.drawable.vector_effect_dance, R.drawable.vector_effect_flat, R.drawable.vector_effect_folk, R.drawable.vector_effect_heavymetal, R.drawable.vector_effect_hiphop, R.drawable.vector_effect_jazz, R.drawable.vector_effect_pop, R.drawable.vector_effect_rock};
    private PopupWindow popupWindow;
    private EffectListAdapter adapter;
    /**
     * Id of the active preset, captured each time the popup opens; bind highlights the row with
     * this id.
     */
    private int currentType;
    private View anchor;
    /**
     * The same list object is cleared and refilled, only inside main-thread posts, so the adapter
     * always reads it on the UI thread.
     */
    private final List<EqualizerEffect> effects;
    private BaseActivity activity;
    private TextView nameView;
    private ImageView iconView;

    /**
     * The activity must be an ActivityEqualizer, because the icon click and the row long press
     * both cast it.
     */
    public EqualizerEntryView(BaseActivity activity, View anchor) {
        this.anchor = anchor;
        this.effects = new ArrayList<>();
        this.activity = activity;
        this.nameView = anchor.findViewById(R.id.equalizer_text);
        this.iconView = anchor.findViewById(R.id.equalizer_icon);
        // The preset list is loaded off the main thread, and the copy into effects is posted to
        // the main thread.
        BackgroundExecutor.execute(()-> {
                List<EqualizerEffect> equalizerEffects = MusicManager.getInstance().getEqualizerEffects();
                MainHandler.getInstance().post(()-> {
                        EqualizerEntryView.this.effects.clear();
                        EqualizerEntryView.this.effects.addAll(equalizerEffects);
                        // The adapter is null when no popup is open, so there is nothing to
                        // refresh.
                        if (EqualizerEntryView.this.adapter != null) {
                            EqualizerEntryView.this.adapter.notifyDataSetChanged();
                        }
                    });
            });
        // When the active preset id is 1, showEffect displays the save icon, and tapping it opens
        // the save-preset dialog instead of the list.
        iconView.setOnClickListener(v -> {
                if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == 1) {
                    EqualizerDialogs.showNewEffectDialog((ActivityEqualizer) activity);
                } else {
                    EqualizerEntryView.this.showPopup();
                }
            });
        anchor.setOnClickListener(v -> {
                EqualizerEntryView.this.showPopup();
            });
    }

    /**
     * Clearing adapter means later background loads stop notifying a discarded list. With no popup
     * open, this does nothing.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            adapter = null;
        }
    }

    /**
     * For example, id 2 gives index 0 (the normal icon) and id 5 gives index 3 (the classical
     * icon); ids 1 and 14 fall outside and get the generic icon.
     */
    private int iconFor(EqualizerEffect effect) {
        int index = effect.getPresetId() - 2;
        if (index >= 0 && index < effectIcons.length) {
            return effectIcons[index];
        }
        return R.drawable.vector_effect_defined;
    }

    /**
     * The list refresh starts in the background while the popup is built at once. The popup first
     * shows whatever effects already holds and updates when the posted copy runs.
     */
    private void showPopup() {
        BackgroundExecutor.execute(()-> {
                final List<EqualizerEffect> equalizerEffects = MusicManager.getInstance().getEqualizerEffects();
                String[] effectNames = activity.getResources().getStringArray(R.array.equalizer_preset);
                if (effectNames != null) {
                    for (EqualizerEffect effect : equalizerEffects) {
                        // Names come from the equalizer_preset string array at id minus 1, so id 1
                        // takes the first entry. Ids past the end of the array keep their stored
                        // names.
                        int index = effect.getPresetId() - 1;
                        if (index >= 0 && index < effectNames.length) {
                            effect.setPresetName(effectNames[index]);
                        }
                    }
                }
                MainHandler.getInstance().post(()-> {
                        EqualizerEntryView.this.effects.clear();
                        EqualizerEntryView.this.effects.addAll(equalizerEffects);
                        if (EqualizerEntryView.this.adapter != null) {
                            EqualizerEntryView.this.adapter.notifyDataSetChanged();
                        }
                    });
            });
        // Any open popup is closed first, so at most one exists at a time.
        dismissPopup();
        int width = anchor.getWidth();
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is twice the anchor's width, while the list inside is sized to the anchor's
        // width with a 16dp end margin. Height -2 is WRAP_CONTENT.
        popupWindow.setWidth(width * 2);
        popupWindow.setHeight(-2);
        popupWindow.setAnimationStyle(R.style.PopupAnim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = contentView.findViewById(R.id.popup_content);
        ViewUtils.setDividerColor(listView, ThemeManager.getInstance().getTheme().getDividerColor());
        // Opening the popup sets the stored eq-guide flag to false.
        MusicPreferences.getInstance().setEqGuide(false);
        // A tap on the content area outside the list rows closes the popup.
        contentView.setOnClickListener(v -> dismissPopup());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.setMarginEnd(DensityUtil.dp2px(activity, 16.0f));
        listView.setLayoutParams(layoutParams);
        View gide = contentView.findViewById(R.id.popup_gide);
        ViewUtils.setVisible(gide, false);
        ViewGroup.LayoutParams params = gide.getLayoutParams();
        params.width = width;
        gide.setLayoutParams(params);
        // The guide background uses a mirrored drawable in right-to-left layouts and is tinted
        // with the theme color.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, LayoutDirectionUtil.isRtl(activity) ? R.drawable.equalizer_gide_bg_left : R.drawable.equalizer_gide_bg));
        DrawableCompat.setTint(drawable, ThemeManager.getInstance().getTheme().getThemeColor());
        ViewUtils.setBackground(gide, drawable);
        // Posting to the view delays the animation until the view's message queue runs it.
        gide.post(()-> {
                gide.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_gide));
            });
        // Set before the adapter is created, so the first bind already highlights the active
        // preset.
        currentType = EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId();
        adapter = new EffectListAdapter();
        listView.setAdapter(adapter);
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Preset id 1 gets the save icon, which matches the icon-click branch that opens the save
     * dialog. All other ids use iconFor.
     */
    public void showEffect(EqualizerEffect equalizerEffect) {
        nameView.setText(equalizerEffect.getDisplayName(activity));
        if (equalizerEffect.getPresetId() == 1) {
            iconView.setImageResource(R.drawable.vector_equalizer_save);
        } else {
            iconView.setImageResource(iconFor(equalizerEffect));
        }
    }

    /**
     * One holder per inflated row, kept in the row's tag. effect is replaced on each bind, so
     * clicks act on the preset the row currently shows.
     */
    private class EffectItemHolder implements View.OnClickListener, View.OnLongClickListener {
        EqualizerEffect effect;
        View itemView;
        ImageView iconView;
        TextView nameView;
        ColorTheme colors;

        EffectItemHolder(View v) {
            this.itemView = v;
            iconView = v.findViewById(R.id.item_equalizer_popup_icon);
            nameView = v.findViewById(R.id.item_equalizer_popup_name);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            // Theme colors are read once when the holder is created and reused for every later
            // bind of that row.
            colors = ThemeManager.getInstance().getTheme();
        }

        public void bind(EqualizerEffect equalizerEffect) {
            effect = equalizerEffect;
            iconView.setImageResource(EqualizerEntryView.this.iconFor(equalizerEffect));
            nameView.setText(equalizerEffect.getPresetName());
            if (EqualizerEntryView.this.currentType == equalizerEffect.getPresetId()) {
                int accent = colors.getThemeColor();
                // A LightingColorFilter multiplies the icon's colors by the accent and adds 1. The
                // active row uses the theme color and other rows use the text color.
                iconView.setColorFilter(new LightingColorFilter(accent, 1));
                nameView.setTextColor(accent);
            } else {
                iconView.setColorFilter(new LightingColorFilter(colors.getTextColor(), 1));
                nameView.setTextColor(colors.getTextColor());
            }
        }

        @Override
        public void onClick(View v) {
            // The popup is closed before the preset is applied.
            EqualizerEntryView.this.dismissPopup();
            EqualizerDataHelper.getInstance().applyEqualizerEffect(effect);
        }

        @Override
        public boolean onLongClick(View v) {
            EqualizerEntryView.this.dismissPopup();
            // Delete is offered only for presets with an id above 13, so ids up to 13 can only be
            // renamed.
            EqualizerDialogs.showEffectEditMenu((ActivityEqualizer) activity, this.effect, this.effect.getPresetId() > 13);
            return true;
        }
    }

    private class EffectListAdapter extends BaseAdapter {
        EffectListAdapter() {
        }

        @Override
        public EqualizerEffect getItem(int position) {
            return EqualizerEntryView.this.effects.get(position);
        }

        @Override
        public int getCount() {
            // The first entry is hidden, so 5 presets give 4 rows. An empty list gives 0 instead
            // of -1.
            return EqualizerEntryView.this.effects.isEmpty() ? 0 : EqualizerEntryView.this.effects.size() - 1;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectItemHolder effectHolder;
            if (convertView == null) {
                convertView = EqualizerEntryView.this.activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, parent, false);
                effectHolder = new EffectItemHolder(convertView);
                convertView.setTag(effectHolder);
            } else {
                effectHolder = (EffectItemHolder) convertView.getTag();
            }
            // The row position is shifted by one to match getCount: row 0 shows effects[1].
            effectHolder.bind(getItem(position + 1));
            return convertView;
        }
    }
}
