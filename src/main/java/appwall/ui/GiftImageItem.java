/*
 * Gift row with an icon, title and details, plus a poster shown only when no ad is shown and the
 * poster bitmap is available. Each view given a click listener passes the entity to GiftManager.
 * createView builds the view once, and each getView re-decides whether the poster is visible.
 */
package appwall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.music.view.square.SquareImageView;

import ads.AdIds;
import ads.AdLayouts;
import app.gift.GiftManager;
import image.ImageLoader;

public class GiftImageItem extends LazyItemView implements View.OnClickListener {
    private SquareImageView image;

    private final GiftEntity entity;

    public GiftImageItem(Context context, GiftEntity entity) {
        super(context);
        this.entity = entity;
    }

    /**
     * Shows the poster only when hasAd is false, the entity has a poster URL with posters enabled,
     * and ImageLoader returns a bitmap of non-zero width; otherwise it returns false and the
     * caller hides the view.
     */
    private boolean bindImage(SquareImageView view, boolean hasAd) {
        if (!hasAd && this.entity.getPosterUrl() != null && this.entity.isPosterEnabled()) {
            Bitmap bitmap = ImageLoader.getBitmap(this.entity.getPosterUrl());
            if (bitmap != null && bitmap.getWidth() > 0) {
                view.setImageBitmap(bitmap);
                // The poster view gets its fixed ratio and becomes clickable only when a bitmap
                // has been set.
                view.setRatio(0.569f);
                view.setOnClickListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(boolean hasAd) {
        View view = super.getView(hasAd);
        // super.getView runs first because image is only assigned inside createView.
        this.image.setVisibility(bindImage(this.image, hasAd) ? View.VISIBLE : View.GONE);
        return view;
    }


    @Override
    protected View createView(LayoutInflater layoutInflater, boolean showAd) {
        View view = layoutInflater.inflate(AdLayouts.giftImageItem, null);
        this.image = view.findViewById(AdIds.giftPoster);
        ImageView iconView = view.findViewById(AdIds.giftIcon);
        TextView titleView = view.findViewById(AdIds.giftTitle);
        TextView descView = view.findViewById(AdIds.giftDetails);
        ImageLoader.loadImage(iconView, this.entity.getIconUrl(), 0, false);
        titleView.setText(this.entity.getTitle());
        descView.setText(this.entity.getDetails());
        iconView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        descView.setOnClickListener(this);
        view.findViewById(AdIds.giftAction).setOnClickListener(this);
        view.findViewById(AdIds.giftContent).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().onGiftClick(this.entity);
    }
}
