/*
 * Base for bottom menus that choose a sort order: it adds a "sort by" title above the menu and
 * supplies option items that share a single-choice selector icon. It is abstract, so each concrete
 * sort menu extends it.
 */
package app.dialog2;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BottomMenuDialog;

public abstract class SortDialog extends BottomMenuDialog {

    @Override
    protected void setupTopLayout(LayoutInflater inflater, LinearLayout container) {
        super.setupTopLayout(inflater, container);
        // With attachToRoot true, inflate returns the container, so the title view is looked up
        // inside the container.
        TextView titleText = (TextView) inflater.inflate(R.layout.dialog_sort_title, container, true).findViewById(R.id.title_text);
        titleText.setText(R.string.sort_by);
    }

    /**
     * 排序选项扩展类
     */
    protected static class SortOption extends BottomMenuDialog.ExtraMenuItem {
        /**
         * An option that starts unchecked.
         */
        public static SortOption create(int title) {
            return createWithFlag(title, false);
        }

        /**
         * Every option gets the same selector drawable; the checked flag sets its initial selected
         * state.
         */
        public static SortOption createWithFlag(int title, boolean checked) {
            SortOption item = new SortOption();
            item.titleId = title;
            item.selected = checked;
            item.iconRes = R.drawable.b_vector_menu_single_selector;
            return item;
        }
    }
}
