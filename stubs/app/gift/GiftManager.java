package app.gift;

import android.content.Context;
import android.widget.Toast;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.appwall.GiftEntity;

import giftdata.GiftDataModel;

/**
 * Stand-in for the gift wall ("hot apps") service, an ad service this build does not have. There
 * are no gifts: the count is 0, listeners are never called, and opening the wall only says so.
 */
public class GiftManager {
    private static final GiftManager instance = new GiftManager();

    public static GiftManager getInstance() {
        return instance;
    }

    public void registerListener(GiftDataModel.OnDataChangedListener listener) {
    }

    public void unregisterListener(GiftDataModel.OnDataChangedListener listener) {
    }

    public int getCount() {
        return 0;
    }

    /**
     * Tells the user there are no gifts to show.
     */
    public void openGiftWall(Context context) {
        Toast.makeText(context, R.string.gift_wall_empty, Toast.LENGTH_SHORT).show();
    }

    public void onGiftClick(GiftEntity gift) {
    }
}
