package menu;

import android.content.Context;

/**
 * One row of a ListPopup: its index in the list and its title.
 */
public class SystemListFragment {
    private final int index;
    private String title;

    private SystemListFragment(int index) {
        this.index = index;
    }

    public static SystemListFragment of(int index) {
        return new SystemListFragment(index);
    }

    public SystemListFragment withTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle(Context context) {
        return title;
    }

    public int getIndex() {
        return index;
    }
}
