// Stand-in for the maker's support library (com.lb.library), not obtainable; written from its callers.
package com.lb.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to grant a refused permission in the app's system settings page; the settings
 * page is opened for a result with the given request code.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final Object params;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.params;
        this.requestCode = builder.requestCode;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(text("title"))
                .setMessage(text("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The app's dialog params are not visible from here, so their public text fields are read by
     * name.
     */
    private CharSequence text(String field) {
        try {
            Object value = params.getClass().getField(field).get(params);
            return value instanceof CharSequence ? (CharSequence) value : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private Object params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParams(Object params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
