package widget;

/**
 * One home-screen widget the widget screen offers: its preview picture, its name and the
 * AppWidgetProvider that draws it.
 */
public class WidgetItem {
    private final int imageResId;
    private final int title;
    private final Class<?> receiverClass;

    public WidgetItem(int imageResId, int title, Class<?> receiverClass) {
        this.imageResId = imageResId;
        this.title = title;
        this.receiverClass = receiverClass;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTitle() {
        return title;
    }

    public Class<?> getReceiverClass() {
        return receiverClass;
    }
}
