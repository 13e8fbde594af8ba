/*
 * Lists the backup files and restores the one the user taps. loadData returns the backup file
 * list. onLoadResult copies that list into backupFiles and builds a matching display string for
 * each file in backupNames, which the adapter shows. A tap dismisses the dialog, shows a loading
 * indicator and runs the restore on BackgroundExecutor. After a successful restore the player's
 * music list is reloaded and listeners are refreshed. Whatever the result, the app.dialog
 * BaseDialog instances are dismissed and a result toast is shown.
 */
package app.dialog2;

import app.util.ScreenUtils;
import app.util.ToastUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BMusicActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.base.BaseDialog;
import app.musicutil.AudioController;
import app.constant.ThemeManager;
import app.backup.BackupManager;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.loading.DialogUtils;
import app.locale.LocaleUtils;

public class BackupRecoveryDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private TextView emptyView;
    private ArrayAdapter<String> adapter;

    /**
     * backupFiles and backupNames stay index-aligned: row i of the list shows backupNames[i], and
     * onItemClick restores backupFiles[i]. Both lists are cleared and refilled together in
     * onLoadResult.
     */
    private final List<File> backupFiles = new ArrayList<>();
    private final List<String> backupNames = new ArrayList<>();

    public static BackupRecoveryDialog  newInstance() {
        return new BackupRecoveryDialog ();
    }



    @Override
    protected void showLoadingState() {
        // While the list is empty, emptyView shows the loading text. onLoadResult later replaces
        // it with the "no backups" text.
        emptyView.setText(R.string.common_loading);
        super.showLoadingState();
    }

    @Override
    protected Object loadData(Object args) {
        return BackupManager.listBackupFiles();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadResult(Object args, Object data) {
        // The adapter is null until onCreateContentView has run. Data that arrives before then is dropped.
        if (adapter == null) return;

        List<File> items = (List<File>) data;

        backupFiles.clear();
        backupFiles.addAll(items);

        backupNames.clear();
        // Each row reads as the backup label, " - ", then the file's last-modified time in the
        // localized time_format pattern. Rows therefore differ only by timestamp.
        String prefix = activity.getString(R.string.list_backup) + " - ";
        String pattern = activity.getString(R.string.time_format);
        DateFormat format = new SimpleDateFormat(pattern, LocaleUtils.getLocale());
        for (File file : items) {
            String displayName = prefix + format.format(new Date(file.lastModified()));
            backupNames.add(displayName);
        }
        // The adapter wraps backupNames itself, so it only redraws the refilled list after this
        // call.
        adapter.notifyDataSetChanged();
        // This is set after the data arrives, so an empty result shows the "no backups" text
        // instead of the loading text.
        emptyView.setText(R.string.list_backup_empty);
    }


    /* item click *******************************************/



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first. The background task that follows still uses the activity
        // field.
        dismiss();
        File file = backupFiles.get(position);
        DialogUtils.showLoading(activity, ((BMusicActivity) activity).getString(R.string.list_recovering));
        // The restore runs off the UI thread. The file is captured now, so later changes to
        // backupFiles do not affect it.
        BackgroundExecutor.execute(() -> recoverBackup(file));
    }

    private void recoverBackup(File file) {
        boolean success = BackupManager.restoreBackup(activity, file);
        if (success) {
            // Only after a successful restore is the player's list replaced from MusicManager and
            // listeners refreshed. A failed restore leaves both unchanged.
            AudioController.getInstance().updateMusicList(MusicManager.getInstance().getMusicList(-1));
            AudioController.getInstance().notifyListenersRefresh();
        }
        app.dialog.BaseDialog.dismissAll();
        ToastUtils.show(activity, success ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
    }


    @Override
    protected int getDialogHeight(Configuration newConfig) {
        float height;
        float ratio;
        // Landscape uses 60% of the available height, and portrait uses 45% of the screen height.
        // For example, a 2000 px portrait screen gives (int)(2000 * 0.45) = 900 px.
        if (ScreenUtils.isLandscape(newConfig)) {
            height = ScreenUtils.getAvailableHeight(activity);
            ratio = 0.6f;
        } else {
            height = ScreenUtils.getScreenHeight(activity);
            ratio = 0.45f;
        }
        return (int) (height * ratio);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        emptyView = view.findViewById(R.id.music_add_empty);

        ListView listView = view.findViewById(R.id.music_add_listview);
        // The list view shows emptyView whenever the adapter has no rows, both while loading and
        // when there are no backups.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        adapter = new ArrayAdapter<String>(activity, R.layout.dialog_recovery_list_item, R.id.item_text, backupNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The theme is applied on every getView call because rows are recycled and each
                // bound view must take the current theme.
                ThemeManager.getInstance().applyTheme(view, BackupRecoveryDialog.this);
                return view;
            }
        };

        listView.setAdapter(adapter);
        // showLoadingState runs only after emptyView and the adapter exist. It writes to
        // emptyView, and onLoadResult drops any data that arrives while the adapter is null.
        showLoadingState();
        return view;
    }
}
