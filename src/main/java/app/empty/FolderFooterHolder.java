/*
 * A footer row in a folder list whose scan button opens ScanMusicActivity. Its views are themed by
 * tag: bindTheme hands the item view to ThemeManager, passing this holder as the per-view
 * callback.
 */
package app.empty;

import app.util.DensityUtil;
import app.util.DrawableUtils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ScanMusicActivity;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements SkinApplyListener, View.OnClickListener {

    public FolderFooterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("folderFootDes".equals(tag)) {
            ((TextView) view).setTextColor(theme.isLightTheme() ? 0x66000000 : 0x80ffffff);
            return true;
        } else if ("folderFootScanBg".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x0d000000 : 0x1affffff,
                    (theme.isLightTheme() ? 0x0d000000 : 0x26ffffff), DensityUtil.dp2px(view.getContext(), 100)));
            return true;
        } else if ("folderFootScanIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
            return true;
        } else if ("folderFootScanText".equals(tag)) {
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        }
        return false;
    }

    public void bindTheme(ColorTheme theme) {
        ThemeManager.getInstance().applyTheme(itemView, theme, this);
    }

    @Override
    public void onClick(View v) {
        // Casts the view's context to Activity, so the holder must be inflated with an Activity
        // context or the click throws ClassCastException.
        ScanMusicActivity.start((Activity) v.getContext(), true);
    }

}
