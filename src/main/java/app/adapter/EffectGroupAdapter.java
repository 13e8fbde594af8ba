/*
 * Shows a fixed header view at position 0 followed by one row per EffectGroup, so group i sits at
 * adapter position i + 1. Each row shows an icon and a name, a more button for custom groups, and
 * a use button. The use button is selected only while EqualizerDataHelper has effects on and the
 * group equals its current group. Pressing use switches the helper to that group and sets the
 * active state to the opposite of what the button showed. refreshUsage lets rows redraw only that
 * button through the "updateState" payload.
 */
package app.adapter;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.ViewUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.dialog2.EffectGroupDialog;
import app.equalizer.EqualizerDataHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import java.util.List;

import app.constant.ThemeManager;

public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private List<EffectGroup> groups;
    private LayoutInflater inflater;
    private View headerView;

    public EffectGroupAdapter(BaseActivity activity, View headerView) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.headerView = headerView;
    }

    // Position 0 holds the header view.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // View type 2 marks the header; every other position uses the default type from super.
            // onCreateViewHolder and both bind methods test for 2.
            return 2;
        }
        return super.getItemViewType(position);
    }

    public void refreshUsage() {
        // Starts at 1 to skip the header. With 3 groups getItemCount is 4, so rows 1 to 3 are
        // notified; with no groups the range count is 0.
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }

    public void setGroups(List<EffectGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 counts the header, so the adapter reports at least one row even with no
        // groups.
        return ListUtils.size(groups) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            // The header view is supplied ready-made and is never rebound here.
            return;
        }
        EffectGroup group = groups.get(position - 1);
        ((EffectGroupHolder) holder).bind(group);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        if (holder.getItemViewType() != 2) {
            // Only the first payload is checked, unlike a contains test. A row whose first payload
            // is anything else gets a full bind.
            if (!payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
                ((EffectGroupHolder) holder).updateUseState();
                return;
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == 2) {
            return new HeaderHolder(headerView);
        }

        return new EffectGroupHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }

    }

    private class EffectGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconView;
        private final ImageView moreView;
        private final TextView nameView;
        private final TextView useView;
        private EffectGroup group;

        public EffectGroupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.group_effect_item_icon);
            moreView = itemView.findViewById(R.id.group_effect_item_more);
            nameView = itemView.findViewById(R.id.group_effect_item_name);
            useView = itemView.findViewById(R.id.group_effect_item_use);

            moreView.setOnClickListener(this);
            useView.setOnClickListener(this);

            // The use button gets a selector built from two stroked pill shapes with a 100 dp
            // radius and a 1.5 dp stroke. One is drawn in the theme tint and the other in
            // half-transparent white, both over a faint white fill. The text color blends those
            // same two colors.
            int colorAccent = ThemeManager.getInstance().getTheme().getTintColor();
            int radius = DensityUtil.dp2px(itemView.getContext(), 100);
            int strokeWidth = DensityUtil.dp2px(itemView.getContext(), 1.5f);
            ViewUtils.setBackground(
                    useView,
                    ColorUtil.createSelector(
                            DrawableUtils.createStrokeDrawable(
                                    radius,
                                    strokeWidth,
                                    colorAccent,
                                    0x1AFFFFFF
                            ),
                            DrawableUtils.createStrokeDrawable(
                                    radius,
                                    strokeWidth,
                                    0x80ffffff,
                                    0x1AFFFFFF
                            ),
                            null
                    )
            );

            useView.setTextColor(ColorUtil.blendColor(colorAccent, 0x80ffffff));
        }

        public void bind(EffectGroup group) {
            this.group = group;
            // Group ids of 1 or more get the custom icon and the more button. Any other group
            // hides the button and uses getEqualizerIndex as a drawable resource id.
            if (group.getGroupId() >= 1) {
                moreView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.vector_sound_custom);
            } else {
                moreView.setVisibility(View.GONE);
                iconView.setImageResource(group.getEqualizerIndex());
            }
            // A nonzero category is passed to setText as a string resource id; otherwise the
            // stored name text is shown.
            if (group.getCategory() != 0) {
                nameView.setText(group.getCategory());
            } else {
                nameView.setText(group.getName());
            }
            updateUseState();
        }

        public void updateUseState() {
            // Both conditions are read from EqualizerDataHelper at call time, so rows only show a
            // change there after refreshUsage or a rebind.
            boolean use = EqualizerDataHelper.getInstance().isEffectsOn()
                    && group.equals(EqualizerDataHelper.getInstance().getCurrentGroup());

            useView.setSelected(use);
            useView.setText(use ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                EffectGroupDialog.newInstance(group).show(activity.getSupportFragmentManager(), null);
            } else if (v == useView) {
                // useState is read from the button before switching. Pressing an in-use group
                // therefore passes false, and pressing an idle one passes true, after the helper
                // has switched to this group.
                boolean useState = !useView.isSelected();
                EqualizerDataHelper.getInstance().switchGroup(group, true);
                EqualizerDataHelper.getInstance().selectActiveGroup(useState, true);
            }
        }
    }

}
