/*
 * Checks that a MenuPopup subclass shown under an anchor view builds one row per PopupItem from
 * createItems, in the same order. It also checks that each row shows or hides its summary and
 * arrow as the item asks. A tap on a row must reach onItemClick with that exact item. SampleMenu
 * keeps the items it created and the ones it was handed, so the test can compare them by identity.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.SampleScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupTest {

    @Test
    public void menuShowsOneRowPerItemAndATapReachesItsHandler() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById and show.
        SampleScreen screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
        SampleMenu menu = new SampleMenu(screen);
        View anchor = screen.findViewById(R.id.bottom_menu_label);
        menu.show(anchor);

        assertTrue(menu.popupWindow.isShowing());
        ViewGroup rows = (ViewGroup) menu.popupWindow.getContentView();
        assertEquals(2, rows.getChildCount());
        TextView summary = rows.getChildAt(1).findViewById(R.id.popup_item_summary);
        assertEquals("2 songs", summary.getText().toString());
        // Row 0 was built with createWithArrow and no summary, so its summary view is gone and its
        // arrow is shown.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.popup_item_summary).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.popup_item_arrow).getVisibility());

        // Row 1 carries the summary, so its click must deliver the second PopupItem itself, not an
        // equal copy.
        rows.getChildAt(1).performClick();
        assertEquals(1, menu.clicked.size());
        assertSame(menu.items.get(1), menu.clicked.get(0));
        // The menu keeps the view it was shown under.
        assertSame(anchor, menu.anchorView);
    }

    static class SampleMenu extends MenuPopup<BaseActivity> {
        List<PopupItem> items;
        final List<PopupItem> clicked = new ArrayList<>();

        SampleMenu(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected List<PopupItem> createItems() {
            // The list is kept in a field so the test can match clicked items against it with
            // assertSame.
            items = Arrays.asList(PopupItem.createWithArrow(R.string.app_name), PopupItem.create(R.string.close).setSummary("2 songs"));
            return items;
        }

        @Override
        protected void onItemClick(PopupItem item) {
            clicked.add(item);
            // The popup is closed after the tap is recorded.
            dismiss();
        }
    }
}
