/*
 * Shows the user's picture-based themes in a grid and lets the user add one from a picked and
 * cropped image, open one, or delete one. Themes load from the theme provider into ThemeAdapter,
 * where position 0 is an add item and theme i sits at position i + 1. Picking an image launches
 * the gallery with request code 1, and its result goes to the cropper with request code 2. The
 * cropped file becomes a new theme that is added to the grid, made current and saved with the
 * whole list. Deleting removes the theme from the adapter and the saved list, and if it was the
 * current theme, a rebuilt default theme replaces it off the UI thread.
 */
package album.fragment;

import app.util.LogUtil;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.util.DrawableUtils;
import app.util.AppHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ThemedMusicFragment;
import app.dialog2.SkinMenuDialog;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.crop.CropUtil;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeSelect;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import app.theme.ColorTheme;
import app.constant.ThemeManager;


import java.util.ArrayList;
import java.util.List;

import app.data.BackgroundExecutor;
import decoration.GridSpacingDecoration;
import app.image.ArtworkLoader;
import app.image.ImageViewUtils;

public class CustomThemeFragment extends ThemedMusicFragment {

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;

    public static CustomThemeFragment newInstance() {
        return new CustomThemeFragment();
    }

    // One more column on tablets, and one more when requested.
    private int getSpanCount(Context context, boolean hasHeader) {
        // Starts from three columns; e.g. a tablet with the extra flag set gets 3 + 1 + 1 = 5
        // columns, and a phone without it gets 3.
        int spanCount = 3;
        if (ScreenUtils.isTablet(context)) spanCount++;
        return hasHeader ? spanCount + 1 : spanCount;
    }

    private void cropImage(Intent data) {
        // The crop is sized to the screen: both the aspect ratio and the maximum output equal the
        // screen size, and the working bitmap is capped at the screen height.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        CropUtil.CropOptions cropOptions = new CropUtil.CropOptions();
        cropOptions.setMaxBitmapSize(screenHeight);
        // The cropped image is written to the crop file from ImageViewUtils, and request code 2
        // routes the result back to onActivityResult, which reads the output URI.
        CropUtil.of(data.getData(), Uri.fromFile(ImageViewUtils.getCropFile()))
                .withAspectRatio(screenWidth, screenHeight)
                .withMaxResultSize(screenWidth, screenHeight)
                .withOptions(cropOptions)
                .start(activity, this, 2);
    }

    /**
     * One grid cell for a saved theme: a tap opens the theme selection screen, and a long press
     * opens the skin menu for that theme.
     */
    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        /**
         * Set in bind and read by the click handlers, so a recycled holder acts on the theme it
         * last bound.
         */
        private DefaultColorTheme theme;
        private final ImageView image;
        private final ImageView check;

        public ThemeHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme_image);
            check = itemView.findViewById(R.id.theme_check);
            image.setOnLongClickListener(this);
            image.setOnClickListener(this);
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // createBackground(0) may yield a Drawable or a color Integer; any other object is
            // turned into a string and loaded as artwork with a placeholder and 4 dp corners.
            Object object = theme.createBackground(0);
            if (object instanceof Drawable) {
                ImageViewUtils.setDrawable(image, (Drawable) object);
            } else if (object instanceof Integer) {
                ImageViewUtils.setColor(image, (Integer) object);
            } else {
                ArtworkLoader.load(image, object.toString(), R.drawable.default_pic_v, DensityUtil.dp2px(activity, 4f));
            }
            // The check mark depends on the current theme, so it is refreshed on every full bind
            // as well as on payload updates.
            refreshCheck();
        }

        public void refreshCheck() {
            final ColorTheme theme1 = ThemeManager.getInstance().getTheme();
            // The mark is hidden under a night theme or when this cell's theme differs from the
            // current one, so it shows only on the cell of the current non-night theme.
            if ((theme1 != null && theme1.isNightTheme()) || !CommonUtils.isEqual(theme, theme1)) {
                ViewUtils.setVisible(check, false);
            } else {
                ViewUtils.setVisible(check, true);
                // The tint and the 2 dp border with 3 dp corners both use the current theme color,
                // so the mark follows theme changes.
                ImageViewCompat.setImageTintList(check, ColorStateList.valueOf(theme1.getThemeColor()));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke(DensityUtil.dp2px(activity, 2f), theme1.getThemeColor());
                gradientDrawable.setCornerRadius(DensityUtil.dp2px(activity, 3f));
                check.setBackground(gradientDrawable);
            }
        }

        public void openTheme(DefaultColorTheme theme) {
            // The cell's theme is passed on as a type 2 copy. Nothing happens unless the host is
            // ActivityTheme, which supplies the full list of themes for the selection screen.
            PictureColorTheme pictureColorTheme = ((PictureColorTheme) theme.copyAsType(2, false));
            if (activity instanceof ActivityTheme) {
                final List<DefaultColorTheme> list = ((ActivityTheme) activity).collectThemes();
                ActivityThemeSelect.start(activity, list, pictureColorTheme);
            }
        }

        @Override
        public void onClick(View v) {
            openTheme(theme);
        }

        @Override
        public boolean onLongClick(View v) {
            // The cast to PictureColorTheme holds because the adapter's list holds only
            // PictureColorTheme entries. Returning true consumes the long press, so the click
            // listener does not also fire.
            SkinMenuDialog.newInstance((PictureColorTheme) theme).show(activity.getSupportFragmentManager(), null);
            return true;
        }
    }

    /**
     * Header cell with an add button; bindHeader shows the add layout when there are no themes and
     * a title otherwise.
     */
    private class AddHolder extends RecyclerView.ViewHolder {
        private View addLayout, imageTitle;
        private View addButton;

        public AddHolder(@NonNull View itemView) {
            super(itemView);
            addLayout = itemView.findViewById(R.id.add_layout);
            imageTitle = itemView.findViewById(R.id.image_title);
            addButton = itemView.findViewById(R.id.add_button);
            addButton.setOnClickListener(v -> launchPicker(v));
        }

        private void launchPicker(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtils.show(activity, R.string.failed);
                LogUtil.error("AddHolder", e);
            }
        }

        public void bindHeader(int size) {
            if (size == 0) {
                addLayout.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.GONE);

                // The round selector is built from the current theme color and 0x33FFFFFF with a
                // 30 dp radius. It is rebuilt on each bind, so it follows theme changes.
                Drawable drawable = DrawableUtils.createRoundSelector(ThemeManager.getInstance().getTheme().getThemeColor(), 0x33FFFFFF, DensityUtil.dp2px(activity, 30f));
                ViewUtils.setBackground(addButton, drawable);
            } else {
                addLayout.setVisibility(View.GONE);
                imageTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Add cell that the adapter builds for position 0; a tap anywhere on the cell opens the image
     * picker.
     */
    private class AddItemHolder extends RecyclerView.ViewHolder {

        public AddItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> launchPicker(v));
        }

        /**
         * Same picker launch as in AddHolder, again with request code 1, so onActivityResult
         * handles both alike.
         */
        private void launchPicker(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtils.show(activity, R.string.failed);
                LogUtil.error("AddHolder", e);
            }
        }
    }

    /**
     * Position 0 is the add item, and any position p > 0 shows themes.get(p - 1); every notify
     * call keeps this offset of one.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until a load or addTheme sets it. The same list object is handed to saveSkinList,
         * so the adapter's edits are what gets saved.
         */
        private List<PictureColorTheme> themes;
        /**
         * These are the values getItemViewType returns and onCreateViewHolder receives: 1 builds
         * an AddItemHolder and 2 builds a ThemeHolder.
         */
        private static final int HEADER = 1;
        private static final int ITEM = 2;

        public void addTheme(PictureColorTheme theme) {
            if (themes == null) themes = new ArrayList<>();
            // New themes go to the front of the list, right after the add item.
            themes.add(0, theme);

            // Position 0 is the add item, so the new theme sits at position 1.
            notifyItemInserted(1);

            // The host ActivityTheme keeps its own theme collection, which is updated as well.
            if (activity instanceof ActivityTheme) {
                ((ActivityTheme) activity).addTheme(theme);
            }
        }

        public List<PictureColorTheme> getThemes() {
            return themes;
        }

        public void removeTheme(PictureColorTheme theme) {
            if (themes != null) {
                // The list index is one lower than the adapter position because of the add item,
                // e.g. list index 0 is position 1.
                int index = themes.indexOf(theme);
                if (index >= 0) {
                    themes.remove(index);
                    notifyItemRemoved(index + 1);
                    if (activity instanceof ActivityTheme) {
                        ((ActivityTheme) activity).removeTheme(theme);
                    }
                }
            }
        }

        public void setThemes(List<PictureColorTheme> themes) {
            // The whole list is replaced, so a full refresh is used rather than item
            // notifications.
            this.themes = themes;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The themes plus the add item; e.g. 3 themes give 4 positions.
            return ListUtils.size(themes) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER : ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int size = ListUtils.size(themes);
            if (holder instanceof AddHolder) {
                ((AddHolder) holder).bindHeader(size);
            } else if (holder instanceof ThemeHolder) {
                // position - 1 maps the adapter position back to the list index.
                PictureColorTheme theme = themes.get(position - 1);
                ((ThemeHolder) holder).bind(theme);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // The updateState payload refreshes only the check mark or the header and does not
            // reload images; any other payload falls back to the full bind through super.
            if (payloads.contains("updateState")) {
                int size = ListUtils.size(themes);
                if (holder instanceof AddHolder) {
                    ((AddHolder) holder).bindHeader(size);
                } else if (holder instanceof ThemeHolder) {
                    ((ThemeHolder) holder).refreshCheck();
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType 0 would build an AddHolder; the adapter's own types 1 and 2 lead to
            // AddItemHolder and ThemeHolder.
            if (viewType == 0) {
                return new AddHolder(activity.getLayoutInflater().inflate(R.layout.custom_theme_header_item, parent, false));
            } else if (viewType == 1) {
                return new AddItemHolder(activity.getLayoutInflater().inflate(R.layout.custom_theme_add_item, parent, false));
            } else {
                return new ThemeHolder(activity.getLayoutInflater().inflate(R.layout.picture_theme_item, parent, false));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_theme;
    }

    @Override
    protected Object loadData(Object object) {
        // Returns the provider's custom skins, the list that onLoadFinished casts to
        // PictureColorTheme entries.
        return ThemeManager.getInstance().getThemeProvider().loadCustomSkins();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.custom_recycler_view);
        // isLandscape feeds the extra-column flag of getSpanCount.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, getSpanCount(activity, isLandscape));
        recyclerView.setLayoutManager(layoutManager);
        // The gap between cells equals the list's left padding.
        recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerView.getPaddingLeft()));

        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter is attached before reloadData, since onLoadFinished writes its result into
        // adapter.
        reloadData();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadFinished(Object data, Object res) {
        // Unchecked cast: res must be a list of PictureColorTheme for the adapter and the save
        // calls.
        List<PictureColorTheme> themes = ((List<PictureColorTheme>) res);
        adapter.setThemes(themes);
    }


    /**
     * Removes cacheTheme from the grid and the host activity, resets it in the provider, then
     * saves the remaining list. When cacheTheme is the current theme, a replacement theme is
     * prepared as well.
     */
    public void deleteTheme(PictureColorTheme cacheTheme) {
        adapter.removeTheme(cacheTheme);
        final ThemeManager manager = ThemeManager.getInstance().getThemeProvider();
        manager.resetDefaultSkin(cacheTheme);
        // Deleting the current theme needs a replacement: a fresh default theme that keeps the
        // current theme color when it differs from the tint color.
        if (CommonUtils.isEqual(cacheTheme, ThemeManager.getInstance().getTheme())) {
            final DefaultColorTheme resourceColorTheme = manager.createDefaultTheme();
            final ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            if (colorTheme.getTintColor() != colorTheme.getThemeColor()) {
                resourceColorTheme.setThemeColor(colorTheme.getThemeColor());
            }
            // initAsync runs off the UI thread. The saved list is read from the adapter on the
            // UI thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // When the current theme is of type 99, the default is copied as type 99;
                    // otherwise the default itself is used. Each branch saves the list on the UI
                    // thread, runs initAsync on this thread, and then sets the theme on the UI
                    // thread.
                    if (colorTheme.getType() == 99) {
                        activity.runOnUiThread(() -> saveSkinsAfterPicture(manager));
                        DefaultColorTheme pictureColorTheme = resourceColorTheme.copyAsType(99, true);
                        pictureColorTheme.initAsync(activity);
                        activity.runOnUiThread(() -> ThemeManager.getInstance().setTheme(pictureColorTheme));
                    } else {
                        activity.runOnUiThread(() -> saveSkinsAfterDefault(manager));
                        resourceColorTheme.initAsync(activity);
                        activity.runOnUiThread(() -> ThemeManager.getInstance().setTheme(resourceColorTheme));
                    }
                }

                private void saveSkinsAfterPicture(ThemeManager manager) {
                    manager.saveSkinList(adapter.getThemes());
                }

                private void saveSkinsAfterDefault(ThemeManager manager) {
                    manager.saveSkinList(adapter.getThemes());
                }
            });
        } else {
            // Only position 0, the add item, gets the updateState refresh here, because the header
            // depends on the theme count and the current theme did not change.
            adapter.notifyItemRangeChanged(0, 1, "updateState");
            manager.saveSkinList(adapter.getThemes());
        }
    }

    @Override
    public void applyTheme(ColorTheme colorTheme) {
        super.applyTheme(colorTheme);
        if (adapter != null) {
            // Every position is refreshed with the payload, so check marks and the header follow
            // the new theme without reloading images.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
        }
    }

    // Request 1 returns a picked image, request 2 its cropped version.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A picked image goes straight to the crop step; a cancelled or empty result
                    // does nothing.
                    activity.runOnUiThread(() -> cropImage(data));
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = CropUtil.getOutput(data);
                    // A missing output URI gives a null path, which the task below reports with a
                    // toast.
                    String path = uri != null ? uri.getPath() : null;
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (path == null) {
                                ToastUtils.show(activity.getApplicationContext(), R.string.skin_result_null);
                            } else {
                                PictureColorTheme colorTheme = new PictureColorTheme();
                                ColorTheme currentTheme = ThemeManager.getInstance().getTheme();
                                colorTheme.setPath(path);
                                // The theme color comes from the current theme when it differs
                                // from its tint, and otherwise is the fixed 0xFFFED800, which is
                                // also the tint. For example, a current theme whose theme and tint
                                // colors match gives 0xFFFED800 for both.
                                colorTheme.setThemeColor(currentTheme.getThemeColor() != currentTheme.getTintColor() ? currentTheme.getThemeColor() : 0xFFFED800);
                                colorTheme.setTintColor(0xFFFED800);
                                // initAsync runs on the background thread and returns whether the
                                // theme was prepared; the theme is added only on success.
                                if (colorTheme.initAsync(AppHolder.getInstance().getContext())) {
                                    activity.runOnUiThread(() -> addPictureTheme(colorTheme));
                                } else {
                                    ToastUtils.show(activity.getApplicationContext(), R.string.failed);
                                }
                            }
                        }

                        private void addPictureTheme(PictureColorTheme theme) {
                            // The grid stores a type 2 copy while the prepared theme itself
                            // becomes current; the grid's list is then saved with the new entry at
                            // its front.
                            final PictureColorTheme colorTheme = (PictureColorTheme) theme.copyAsType(2, false);
                            adapter.addTheme(colorTheme);
                            ThemeManager.getInstance().setTheme(theme);
                            ThemeManager.getInstance().getThemeProvider().saveSkinList(adapter.getThemes());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout manager is rebuilt only when the column count changes, e.g. from 3 to 4 on a
        // phone when isLandscape turns on.
        int spanCount = getSpanCount(activity, isLandscape);
        GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager == null || layoutManager.getSpanCount() != spanCount) {
            GridLayoutManager newLayoutManager = new GridLayoutManager(activity, spanCount);
            recyclerView.setLayoutManager(newLayoutManager);
        }
    }
}
