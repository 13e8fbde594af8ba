/*
 * Shows a guide screen that takes every touch, fills two sample rows with the song-count text for
 * 0, and slides those rows in opposite directions until the button is pressed, which calls goBack.
 * The animation is restarted in onStart and cleared in onStop, so it runs only while the fragment
 * is started.
 */
package album.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.common.MusicSetUtil;

public class GuideFragment extends ThemedMusicFragment implements View.OnClickListener {
    private View itemOne;
    private View itemTwo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch on the root, so gestures do not pass through to
        // views behind the guide.
        rootView.setOnTouchListener(new View.OnTouchListener() { 
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; 
            }
        });
        itemOne = rootView.findViewById(R.id.gide_item_1);
        itemTwo = rootView.findViewById(R.id.gide_item_2);
        ((TextView) rootView.findViewById(R.id.music_item_artist1)).setText(MusicSetUtil.getSongCountText(0));
        ((TextView) rootView.findViewById(R.id.music_item_artist2)).setText(MusicSetUtil.getSongCountText(0));
        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Type 1 is Animation.RELATIVE_TO_SELF: itemOne slides down by its own height and itemTwo up
     * by its own height, each over 1500 ms after a 2000 ms start offset, with repeat count -1
     * meaning it repeats indefinitely.
     */
    protected void startGuideAnimation() {
        Animation translateAnimation = 
                new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setDuration(1500L);
        translateAnimation.setStartOffset(2000L);
        Animation translateAnimation2 =
                new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
        translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation2.setDuration(1500L);
        translateAnimation2.setRepeatCount(-1);
        translateAnimation2.setStartOffset(2000L);
        itemOne.startAnimation(translateAnimation2);
        itemTwo.startAnimation(translateAnimation);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps a restart from leaving an older animation on the rows; both views
        // come from initView.
        itemOne.clearAnimation();
        itemTwo.clearAnimation();
        startGuideAnimation();
    }

    @Override
    public void onStop() {
        itemOne.clearAnimation();
        itemTwo.clearAnimation();
        super.onStop();
    }
}
