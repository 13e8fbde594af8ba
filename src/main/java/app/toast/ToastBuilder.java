/*
 * Carries the settings for one toast to ToastHelper.show, with a 2000 ms duration and defaults
 * that are created lazily.
 */
package app.toast;

import android.app.Activity;

public class ToastBuilder {
    private final Activity activity;
    private int duration;
    private String text;
    private int viewId;
    private ToastLocation location;
    private ToastStyle style;

    public ToastBuilder(Activity activity) {
        this.activity = activity;
        this.duration = 2000;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }

    public int getViewId() {
        // An id of 0 means unset and is replaced by the shared default id, so every builder
        // without an id reuses the same toast view.
        if (viewId == 0) viewId = ToastIds.DEFAULT_VIEW_ID;
        return viewId;
    }

    public ToastLocation getLocation() {
        // The default is created once and then kept, so repeated shows with one builder share its
        // cached gravity and offset.
        if (this.location == null) this.location = new DefaultToastLocation();
        return this.location;
    }

    public ToastStyle getStyle() {
        if (this.style == null) this.style = new ToastTextStyle();
        return this.style;
    }

    public ToastBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setLocation(ToastLocation location) {
        this.location = location;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }
}
