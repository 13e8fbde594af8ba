package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.constant.ThemeManager;
import app.data.BackgroundExecutor;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.util.DensityUtil;
import app.util.MainHandler;
import app.util.ScreenUtils;

import java.util.Arrays;

/**
 * Base of the dialogs shown as fragments. A dialog gives its view in onCreateContentView; the base
 * sizes and backs the window from the hooks below, themes the view with this as the listener and
 * keeps it in step with the player and theme while it is shown.
 */
public abstract class BaseDialog<T extends BaseActivity> extends DialogFragment implements SkinApplyListener, MusicViewListener {
    public T activity;
    protected boolean landscape;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        landscape = ScreenUtils.isLandscape(activity);
        onLandscapeChanged(landscape);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
    }

    /**
     * Called on creation when arguments were set.
     */
    public void readArguments(Bundle arguments) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        setupWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = ScreenUtils.isLandscape(newConfig);
        if (land != landscape) {
            landscape = land;
            onLandscapeChanged(land);
        }
        setupWindow();
    }

    protected void onLandscapeChanged(boolean landscape) {
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Sizes, backs and dims the dialog window from the hooks.
     */
    protected void setupWindow() {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        window.setBackgroundDrawable(getDialogBackground());
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getDialogWidth(configuration);
        attributes.height = getDialogHeight(configuration);
        attributes.dimAmount = getDimAmount();
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (isFullScreenDialog()) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        attributes.softInputMode = getSoftInputMode();
        window.setAttributes(attributes);
    }

    /**
     * A plain background in the theme's dialog colour with getCornerRadii() corners.
     */
    protected Drawable getDialogBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getInstance().getTheme().getBottomDialogColor());
        drawable.setCornerRadii(getCornerRadii());
        return drawable;
    }

    /**
     * Eight values, an x/y pair for each corner from the top left, clockwise.
     */
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, DensityUtil.dp2px(activity, 8));
        return radii;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * 90% of the shorter screen side.
     */
    protected int getDialogWidth(Configuration configuration) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (Math.min(configuration.screenWidthDp, configuration.screenHeightDp) * density * 0.9f);
    }

    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    protected boolean isFullScreenDialog() {
        return false;
    }

    /**
     * While the content is touched, a touch ending outside it does not close the dialog.
     */
    protected void setTouchingContent(boolean touching) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(!touching);
        }
    }

    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Loads with no parameter.
     */
    protected void showLoadingState() {
        startLoad(null);
    }

    /**
     * Runs loadData(param) in the background and hands its result to onLoadResult on the main
     * thread while the view still exists.
     */
    protected void startLoad(Object param) {
        BackgroundExecutor.execute(() -> {
            Object result = loadData(param);
            MainHandler.getInstance().post(() -> {
                if (getView() != null) {
                    onLoadResult(param, result);
                }
            });
        });
    }

    protected Object loadData(Object param) {
        return null;
    }

    protected void onLoadResult(Object param, Object result) {
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), theme, this);
            setupWindow();
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
    }

    @Override
    public void onItemChanged(Object object) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
    }

    @Override
    public void onReady() {
    }
}
