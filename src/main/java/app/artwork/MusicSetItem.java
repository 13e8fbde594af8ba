package app.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.MusicSet;

import app.common.ShortcutUtil;
import app.util.AppHolder;

/**
 * Receives a set's artwork as the icon of its home-screen shortcut and pins the shortcut; without
 * artwork the shortcut gets the default icon.
 */
public class MusicSetItem extends CustomTarget<Bitmap> {
    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        ShortcutUtil.addShortcut(AppHolder.getInstance().getContext(), musicSet, resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        ShortcutUtil.addShortcut(AppHolder.getInstance().getContext(), musicSet, null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
