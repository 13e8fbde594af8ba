/*
 * Shows one gift full screen with its icon, title and formatted description, plus a row of further
 * gifts, and reports show, close and error events to a GiftListener supplied by the caller. start
 * puts the gift and the optional list into the Intent. A listener cannot travel in an Intent, so
 * it is kept in the static listenerMap under a timestamp key, which readIntent looks up later.
 * onCreate reads the Intent, then binds the details, the buttons and the list in turn. A click on
 * the main gift or on a list item marks that gift viewed in the AppWall store, finishes, then
 * passes it to AppWall.onGiftClicked.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.adv.listener.GiftListener;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.store.GiftStore;
import com.prisario.appwall.util.GiftTextFormatter;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {

	private GiftEntity gift;
	private ArrayList<GiftEntity> giftList;
	private GiftListener listener;

	/**
	 * Shared by all instances so a listener survives the Intent hop; an entry stays until
	 * releaseListener removes it on close or on error.
	 */
	private static final Map<String, GiftListener> listenerMap = new HashMap<>();
	private String listenerKey;

	private void setupButtons() {
		TextView downloadView = findViewById(R.id.gift_display_download);
		ViewUtils.setBackground(downloadView, DrawableUtils.createRoundSelector(getResources().getColor(R.color.appwall_color_blue), 0x33FFFFFF, (float) DensityUtil.dp2px(this, 100F)));
		downloadView.setOnClickListener(this);
		// The Google icon is drawn as a square 4sp larger than the button text, e.g. 14px text
		// where 4sp is 8px gives a 22px icon; setBounds is needed because setCompoundDrawables
		// draws with the drawable's own bounds.
		int textSize = (int) downloadView.getTextSize() + DensityUtil.sp2px(this, 4F);
		Drawable drawableLeft = getResources().getDrawable(R.drawable.gift_display_google);
		drawableLeft.setBounds(0, 0, textSize, textSize);
		downloadView.setCompoundDrawables(drawableLeft, null, null, null);

		TextView closeView = findViewById(R.id.gift_display_close);
		// setFlags replaces the paint's existing flags rather than adding to them, leaving only
		// the underline flag set.
		closeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		closeView.setOnClickListener(this);
	}

	public static void start(Context context, GiftEntity gift, ArrayList<GiftEntity> giftList, GiftListener listener) {
		Intent intent = new Intent(context, GiftDisplayActivity.class);
		// With no gift nothing is started, and the listener, if there is one, gets onError
		// instead.
		if (gift != null) {
			intent.putExtra("KEY_GIFT", gift);
			if (listener != null) {
				// The listener is stored in listenerMap under the current time in milliseconds;
				// only this string key goes into the Intent.
				String key = String.valueOf(System.currentTimeMillis());
				listenerMap.put(key, listener);
				intent.putExtra("KEY_LISTENER", key);
			}
			if (giftList != null) {
				intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
			}
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity, such as an application or a service.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else if (listener != null) {
			listener.onError("No Gift to display");
		}
	}

	/**
	 * Marks the first stored gift that equals the given one as viewed; it does nothing for a null
	 * gift, an unavailable store, or a gift with no match.
	 */
	private void markEntityViewed(GiftEntity gift) {
		GiftStore store = AppWall.getInstance().getStore();
		if (gift == null || store == null) {
			return;
		}
		for (GiftEntity storeGift : store.getGifts()) {
			if (storeGift.equals(gift)) {
				storeGift.setViewed(true);
				break;
			}
		}
	}

	private void bindGiftItem(GiftEntity gift, View giftView) {
		ImageView iconView = giftView.findViewById(R.id.adv_gift_icon);
		TextView titleTextView = giftView.findViewById(R.id.adv_gift_title);
		titleTextView.setText(gift.getTitle());
		GiftImageLoader.load(iconView, gift.getIconUrl());
		// The tag lets the fallback branch in onClick recover which gift a list item stands for.
		giftView.setTag(gift);
		giftView.setOnClickListener(this);
	}

	/**
	 * Loads the gift, the optional list and the listener, and reports whether a gift was found; a
	 * missing or already removed key leaves listener null.
	 */
	private boolean readIntent(Intent intent) {
		if (intent != null) {
			gift = intent.getParcelableExtra("KEY_GIFT");
			giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
			listenerKey = intent.getStringExtra("KEY_LISTENER");
			if (listenerKey != null) {
				listener = listenerMap.get(listenerKey);
			}
		}

		return gift != null;
	}

	private void bindDetails() {
		ImageView iconView = findViewById(R.id.gift_display_icon);
		TextView titleTextView = findViewById(R.id.gift_display_title);
		TextView descriptionTextView = findViewById(R.id.gift_display_des);
		titleTextView.setText(gift.getTitle());
		descriptionTextView.setText(GiftTextFormatter.format(this, gift.getDescription()));
		GiftImageLoader.load(iconView, gift.getIconUrl());

		iconView.setOnClickListener(this);
		titleTextView.setOnClickListener(this);
		descriptionTextView.setOnClickListener(this);

		// The whole details group is clickable as well, and onClick treats it like the download
		// button.
		findViewById(R.id.appwall_details_group).setOnClickListener(this);
	}

	/**
	 * Fills the container's existing child views in order, so the layout fixes the number of
	 * slots; with 3 children and 2 gifts, child 2 is made INVISIBLE and keeps its space, and gifts
	 * beyond the child count are not shown.
	 */
	private void bindGiftList() {
		ViewGroup giftContainer = findViewById(R.id.gift_display_gift);
		int giftCount = giftList == null ? 0 : giftList.size();
		int maxGiftCount = giftContainer.getChildCount();
		for (int index = 0; index < maxGiftCount; index++) {
			if (index >= giftCount) {
				giftContainer.getChildAt(index).setVisibility(View.INVISIBLE);
				continue;
			}
			bindGiftItem(giftList.get(index), giftContainer.getChildAt(index));
		}
	}

	private void releaseListener() {
		if (listenerKey != null) {
			listenerMap.remove(listenerKey);
		}
		listener = null;
	}

	/**
	 * finish and onDestroy both send onClose, but releaseListener sets listener to null, so the
	 * caller gets onClose once.
	 */
	@Override
	public void finish() {
		super.finish();
		if (listener != null) {
			listener.onClose();
			releaseListener();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.gift_display_close) {
			finish();
		} else if (view.getId() == R.id.gift_display_download ||
				view.getId() == R.id.gift_display_icon ||
				view.getId() == R.id.gift_display_title ||
				view.getId() == R.id.gift_display_des ||
				view.getId() == R.id.appwall_details_group) {
			// The gift is marked viewed and the activity finished before AppWall.onGiftClicked
			// runs, so the listener's onClose comes before the click is handled.
			markEntityViewed(gift);
			finish();
			AppWall.getInstance().onGiftClicked(gift);
		} else {
			// Any other clicked view is a gift list item whose tag was set in bindGiftItem.
			GiftEntity gift = (GiftEntity) view.getTag();
			markEntityViewed(gift);
			finish();
			AppWall.getInstance().onGiftClicked(gift);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, which Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		if (!readIntent(getIntent())) {
			// When the gift is missing, onError is sent and the listener released before finish,
			// so finish does not also send onClose.
			if (listener != null) {
				listener.onError("No Gift to display");
				releaseListener();
			}
			finish();
			return;
		}

		setContentView(R.layout.activity_gift_display);
		bindDetails();
		setupButtons();
		bindGiftList();

		if (listener != null) {
			listener.onShow();
		}
	}

	@Override
	protected void onDestroy() {
		if (listener != null) {
			listener.onClose();
			releaseListener();
		}
		super.onDestroy();
	}
}
