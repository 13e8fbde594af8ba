package app.permission;

import audio.effect.music.equalizer.musicplayer.R;

import app.util.AppHolder;

/**
 * Whether one special permission is granted. Types: 4 the lock screen (drawing over other apps,
 * which also lets the player show over the lock screen), 32 notifications. Status 0 is granted,
 * 1 not granted; flag 2 marks a permission granted on the system's overlay page.
 */
public class PermissionState {
    public static final int FLAG_OVERLAY = 2;

    private final int type;
    private int status = 1;
    private int flags;
    private String permissionName;

    private PermissionState(int type) {
        this.type = type;
    }

    /**
     * The state of a type as not yet granted, with its name and flags.
     */
    public static PermissionState ofType(int type) {
        PermissionState state = new PermissionState(type);
        if (type == 4) {
            state.flags = FLAG_OVERLAY;
            state.permissionName = AppHolder.getInstance().getContext().getString(R.string.permission_name_overlay);
        } else if (type == 32) {
            state.permissionName = AppHolder.getInstance().getContext().getString(R.string.permission_name_notification);
        }
        return state;
    }

    int getType() {
        return type;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getFlags() {
        return flags;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
