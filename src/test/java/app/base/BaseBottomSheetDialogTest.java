/*
 * Shows a bottom menu sheet built from a two-item subclass. It checks that the list holds one row
 * per menu item, labelled with the item's string, and that clicking a row passes that same item to
 * onMenuItemClick. The sheet is shown through the fragment manager and the main looper is idled so
 * the dialog exists before its list is looked up. The list is then measured and laid out by hand
 * so its rows become children.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseBottomSheetDialogTest {

    @Test
    public void sheetListsItsMenuItemsAndAClickReachesItsHandler() {
        SampleScreen screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
        SampleSheet sheet = new SampleSheet();
        sheet.show(screen.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = sheet.getDialog().findViewById(R.id.bottom_menu_recycler);
        // The width is exactly 1080 and the height at most 1920, so the list sizes itself to its
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getAdapter().getItemCount());
        // Both rows fit, so both are attached as children after layout.
        assertEquals(2, list.getChildCount());
        assertEquals(screen.getString(R.string.close), ((TextView) list.getChildAt(0).findViewById(R.id.menu_item_text)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(1, sheet.clicked.size());
        // The handler receives the very item object behind the clicked row.
        assertSame(sheet.items.get(1), sheet.clicked.get(0));
    }

    public static class SampleSheet extends BottomMenuDialog {
        /**
         * Two items share one icon and differ only in their labels.
         */
        final List<BaseMenuItem> items = Arrays.asList(
                BaseMenuItem.create(R.string.close, R.drawable.popup_menu_arrow),
                BaseMenuItem.create(R.string.app_name, R.drawable.popup_menu_arrow));
        final List<BaseMenuItem> clicked = new ArrayList<>();

        @Override
        protected List<BaseMenuItem> getMenuItems() {
            return items;
        }

        @Override
        protected void onMenuItemClick(BaseMenuItem item) {
            clicked.add(item);
        }
    }
}
