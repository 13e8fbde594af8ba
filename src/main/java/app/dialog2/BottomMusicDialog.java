/*
 * Builds the bottom-sheet action menu for one track: a header with its artwork, title, artist,
 * duration, favorite and share controls, followed by a list of actions. newInstance stores the
 * track and its set in the arguments, and readArguments copies them back into fields. getMenuItems
 * and the header read those fields, so readArguments has to have run before either is used. Every
 * action first dismisses the sheet. It then calls the audio controller directly, starts an
 * activity, or opens another dialog for the track.
 */
package app.dialog2;

import app.util.ClickGuard;
import app.util.DateUtil;
import app.util.ToastUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseBottomSheetDialog;
import app.base.BottomSheetMenuDialog;
import app.common.CommonUtils;
import app.common.ScaleBounceAnimator;
import app.musicutil.AudioController;
import app.constant.ThemeManager;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.binding.DialogData;

import app.image.ArtworkLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部音乐操作菜单对话框
 * 提供播放队列、播放列表管理、编辑、详情等功能
 */
public class BottomMusicDialog extends BottomSheetMenuDialog {

    /**
     * Read from the "music" argument; bindPlaceholder dereferences it without a null check, while
     * the share button checks for null.
     */
    private Music music;        // 当前操作的音乐
    /**
     * Its id decides whether the last menu item is "remove" or "delete", and it is passed on to
     * the remove confirmation.
     */
    private MusicSet musicSet;  // 音乐所属的歌单

    /**
     * 创建音乐操作菜单实例
     * @param music 操作的音乐
     * @param set 音乐所属歌单
     */
    public static BottomMusicDialog newInstance(Music music, MusicSet set) {
        // The keys "music" and "set" must match the ones readArguments reads.
        BottomMusicDialog dialog = new BottomMusicDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 处理菜单项点击事件
     */
    @Override
    protected void onMenuItemClick(BaseBottomSheetDialog.BaseMenuItem menuItem) {
        // Dismissing before the switch means every item closes the sheet, including ones that only
        // open another dialog.
        dismiss();
        // Dispatch is by the item's title string id, so each id produced in getMenuItems needs a
        // case here; an unmatched id only dismisses the sheet.
        switch (menuItem.getTitleId()) {
            case R.string.add_to_list:
                // Only this action is throttled by ClickGuard, so repeated taps can't start the
                // playlist picker more than once.
                if (ClickGuard.canClick()) {
                    ActivityPlaylistSelect.start(activity, music);
                }
                break;
            case R.string.add_to_queue:
                AudioController.getInstance().appendMusic(music);
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.start(activity, music);
                break;
            case R.string.delete:
                // CommonDialog mode 1 gets the track through DialogData, which newInstanceWithData
                // places in ArgumentCache.
                CommonDialog.newInstanceWithData(1, new DialogData().setMusic(music))
                        .show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.details:
                MusicDetailDialog.newInstanceWithTitle(music, activity.getString(R.string.details))
                        .show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                ManageArtworkDialog.newInstance(ArtworkRequest.fromMusic(music))
                        .show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone:
                // Unlike the other dialogs, the ringtone dialog is shown through
                // getHostFragmentManager() rather than the activity's support manager.
                CommonDialog.newInstanceWithData(6, new DialogData().setMusic(music))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.edit_tags:
                ActivityEditTags.start(activity, music);
                break;
            case R.string.play_next:
                AudioController.getInstance().appendMusicToNext(music);
                break;
            case R.string.remove:
                // Removal also needs the set, so both the track and musicSet go into the
                // DialogData for mode 2.
                CommonDialog.newInstanceWithData(2, new DialogData().setMusic(music).setMusicSet(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
                break;
        }
    }
    /**
     * 从参数中获取数据
     */
    @Override
    public void readArguments(Bundle arguments) {
        // Keys match those written in newInstance.
        musicSet = arguments.getParcelable("set");
        music = arguments.getParcelable("music");
    }

    /**
     * 创建底部视图 - 不需要
     */
    @Override
    protected BaseBottomHolder createFooterHolder(LayoutInflater inflater, ViewGroup parent) {
        // No footer; hasFooter returns false to match.
        return null;
    }

    /**
     * 创建头部视图 - 显示音乐信息和快捷操作
     */
    @Override
    protected BaseBottomHolder createHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        return new MusicViewHolder(inflater.inflate(R.layout.dialog_bottom_music_title, parent, false));
    }

    /**
     * 是否显示底部 - 不需要
     */
    @Override
    protected boolean hasFooter() {
        return false;
    }

    /**
     * 是否显示顶部 - 显示音乐信息面板
     */
    @Override
    protected boolean hasHeader() {
        return true;
    }

    /**
     * 获取菜单项列表
     */
    @Override
    protected List<BaseBottomSheetDialog.BaseMenuItem> getMenuItems() {
        // The first eight items are always present in this order; add_to_list and edit_tags are
        // built through MenuEntry.create with a true flag, the rest through BaseMenuItem.create.
        List<BaseBottomSheetDialog.BaseMenuItem> items = new ArrayList<>();
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.play_next, R.drawable.vector_main_play_next));
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.add_to_queue, R.drawable.vector_editor_enqueue));
        items.add(MenuEntry.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        items.add(MenuEntry.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(R.string.details, R.drawable.vector_menu_item_details));

        int titleId;
        int iconId;
        // Set ids -11, -2 and any positive id get "remove"; every other id, including 0 and other
        // negatives, gets "delete". For example id 5 → remove, id -1 → delete.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            titleId = R.string.remove;
            iconId = R.drawable.vector_menu_item_remove;
        } else {
            titleId = R.string.delete;
            iconId = R.drawable.vector_menu_item_delete;
        }
        items.add(BaseBottomSheetDialog.BaseMenuItem.create(titleId, iconId));
        return items;
    }

    /**
     * 音乐信息视图持有者
     */
    private class MusicViewHolder extends BaseBottomHolder {
        private final ImageView artworkView;         // 封面图
        private final TextView mainTextView;         // 主标题
        private final TextView extraTextView;        // 副标题（艺术家）
        private final ImageView favoriteView;        // 收藏按钮
        private final TextView durationView;         // 时长
        private final ImageView shareView;           // 分享按钮

        /**
         * Wires the header controls once per holder; the share button is always made visible here,
         * whatever the layout sets.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            this.artworkView = itemView.findViewById(R.id.bottom_image);
            this.mainTextView = itemView.findViewById(R.id.bottom_main_text);
            this.extraTextView = itemView.findViewById(R.id.bottom_extra_text);
            this.favoriteView = itemView.findViewById(R.id.bottom_music_favorite);
            this.durationView = itemView.findViewById(R.id.bottom_duration_text);
            this.favoriteView.setOnClickListener(this::onFavoriteClick);
            this.shareView = itemView.findViewById(R.id.bottom_music_share);
            this.shareView.setVisibility(View.VISIBLE);
            this.shareView.setOnClickListener(this::onShareClick);

            // The theme is applied with the dialog passed along, so the dialog's own theming
            // callback is used for these header views.
            ThemeManager.getInstance().applyTheme(itemView, BottomMusicDialog.this);
        }

        /**
         * 收藏按钮点击
         */
        private void onFavoriteClick(View v) {
            if (AudioController.getInstance().toggleFavorite(music)) {
                ScaleBounceAnimator.getInstance().play(v);
                v.setSelected(music.isFavorite());
            }
        }

        /**
         * 分享按钮点击
         */
        private void onShareClick(View v) {
            // Sharing is refused with a toast only when there is no track to share.
            if (music == null) {
                ToastUtils.show(activity, R.string.list_is_empty);
            } else {
                CommonUtils.shareMusic(activity, music);
            }
        }

        /**
         * 绑定音乐信息
         */
        @Override
        public void bindPlaceholder() {
            // Fills the header from the current track after the base class binds; the duration is
            // prefixed with " | " as a separator.
            super.bindPlaceholder();
            durationView.setText(" | " + DateUtil.formatTime(music.getDuration()));
            ArtworkLoader.load(artworkView, music, 9);
            mainTextView.setText(music.getTitle());
            extraTextView.setText(music.getArtist());
            favoriteView.setSelected(music.isFavorite());
        }
    }
}
