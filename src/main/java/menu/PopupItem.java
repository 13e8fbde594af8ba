package menu;

/**
 * One row of a MenuPopup: a title string resource, an optional summary under it and an optional
 * arrow for rows that open another menu.
 */
public class PopupItem {
    private final int titleId;
    private final boolean arrow;
    private String summary;

    private PopupItem(int titleId, boolean arrow) {
        this.titleId = titleId;
        this.arrow = arrow;
    }

    public static PopupItem create(int titleId) {
        return new PopupItem(titleId, false);
    }

    public static PopupItem createWithArrow(int titleId) {
        return new PopupItem(titleId, true);
    }

    public PopupItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getSummary() {
        return summary;
    }

    public boolean hasArrow() {
        return arrow;
    }
}
