/*
 * scan disables the button, shows the progress bar and runs MusicLoader.scan on
 * BackgroundExecutor. It then tells AudioController's listeners to refresh; for screens based on
 * BaseActivity, onReady reloads their data. Last, it posts the count to onScanFinished on the main
 * thread. The button is enabled again only there, so this screen runs one scan at a time.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.data.BackgroundExecutor;
import app.loader.MusicLoader;
import app.musicutil.AudioController;

/**
 * Scans the device's songs into the library and shows how many were found; the lists then
 * reload. Started with autoStart the scan begins at once, otherwise on the scan button, which
 * also scans again.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_AUTO_START = "autoStart";

    private TextView statusView;
    private ProgressBar progressBar;
    private TextView scanButton;

    public static void start(Activity activity, boolean autoStart) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        statusView = rootView.findViewById(R.id.scan_status);
        progressBar = rootView.findViewById(R.id.scan_progress);
        scanButton = rootView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this);
        // A recreated screen has a saved state, so an automatic scan is not started twice.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            scan();
        }
    }

    private void scan() {
        scanButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText(R.string.scan_running);
        BackgroundExecutor.execute(() -> {
            int count = MusicLoader.getInstance().scan();
            // Listeners are told from the background thread, before the result is shown here.
            AudioController.getInstance().notifyListenersRefresh();
            runOnUiThread(() -> onScanFinished(count));
        });
    }

    private void onScanFinished(int count) {
        // The scan can outlive the screen; a finishing screen skips the update.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // count picks the plural form and also fills the number into the text.
        statusView.setText(getResources().getQuantityString(R.plurals.scan_result, count, count));
        scanButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The scan button is the only view with this listener.
        scan();
    }
}
