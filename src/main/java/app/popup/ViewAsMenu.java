package app.popup;

import app.common.MusicPreferences;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import event.ViewTypeChangeEvent;

import java.util.ArrayList;
import java.util.List;

import menu.MenuPopup;
import menu.PopupItem;

/**
 * Shows a category list (albums, artists, genres) as a list (0) or a grid (1).
 */
public class ViewAsMenu extends MenuPopup<BaseActivity> {
    private final int category;

    public ViewAsMenu(BaseActivity activity, int category) {
        super(activity, false);
        this.category = category;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.view_as_list));
        items.add(PopupItem.create(R.string.view_as_grid));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        MusicPreferences.getInstance().setViewAs(category, item.getTitleId() == R.string.view_as_grid ? 1 : 0);
        AudioController.getInstance().dispatchEvent(new ViewTypeChangeEvent(category));
    }
}
