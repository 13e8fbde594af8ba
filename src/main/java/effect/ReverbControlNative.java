package effect;

/**
 * Colours of the widgets' queue rows. There is one widget style, a dark one (0); widget type 6 is
 * the widget with the queue list.
 */
public class ReverbControlNative {

    public static class WidgetColors {
        public int backgroundColor;
        public int titleColor;
        public int extraColor;
    }

    public static int getWidgetStyle(int widgetType) {
        return 0;
    }

    public static WidgetColors getWidgetColors(int widgetType, int style) {
        WidgetColors colors = new WidgetColors();
        colors.backgroundColor = 0x00000000;
        colors.titleColor = 0xFFFFFFFF;
        colors.extraColor = 0x99FFFFFF;
        return colors;
    }
}
