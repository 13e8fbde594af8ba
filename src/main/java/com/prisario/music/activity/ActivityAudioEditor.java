/*
 * Lets the user pick a time range of one track on a waveform, audition it and save it as a new
 * clip. start() checks the file format and launches the screen with the Music in a nested bundle.
 * onContentViewReady builds an AuditionPlayer and runs LoadTask on a cached thread pool to decode
 * a SoundFile; controls stay disabled until that succeeds. The clip bounds live in SoundWaveView
 * in milliseconds. Nudge buttons, typed times, playhead marks and wave callbacks each push new
 * bounds to the view, the time fields and the player together. Saving runs through saveClip, an
 * optional warning dialog and a name dialog, then SaveTask writes the clip, registers it and
 * closes the screen on success.
 */
package com.prisario.music.activity;

import android.view.WindowManager;
import app.audition.AuditionPlayer;
import app.widget.LongPressTouchListener;
import audition.SoundFile;
import clip.ClipWriter;
import clip.FileClipWriter;
import clip.MediaStoreClipWriter;
import common.ClipPaths;
import app.common.DialogBuilders;
import app.common.MusicPreferences;
import app.common.PlaybackUtils;
import app.common.ToolbarUtils;
import app.constant.ListDivider;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.theme.ColorTheme;
import app.constant.ThemeManager;
import app.util.ColorUtil;
import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.FileUtil;
import app.util.KeyboardUtils;
import app.util.LogUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityAudioEditor extends BaseActivity
    implements AuditionPlayer.AuditionListener, SoundWaveView.OnClipChangedListener, View.OnClickListener, LongPressTouchListener.OnFastForwardListener, TimeEditText.OnInputTimeChangedListener {

  private Music music;
  private Executor executor;
  private AuditionPlayer auditionPlayer;
  private Toolbar toolbar;
  private SoundWaveView waveView;
  private TextView lengthText;
  private TimeEditText startTimeInput;
  private TimeEditText endTimeInput;
  private ImageView playButton;
  private TextView startText;
  private ImageView startPlusButton;
  private ImageView startMinusButton;
  private TextView endText;
  private ImageView endPlusButton;
  private ImageView endMinusButton;
  private ImageView zoomInButton;
  private ImageView zoomOutButton;
  private ImageView previousButton;
  private ImageView nextButton;
  private TextView infoText;

  /**
   * Zoom buttons follow the wave view's own zoom limits. This is re-run after each zoom, after
   * loading and after a configuration rebuild, because setControlsEnabled does not touch them.
   */
  private void updateZoomButtons() {
    zoomOutButton.setEnabled(waveView.canZoomOut());
    zoomInButton.setEnabled(waveView.canZoomIn());
  }

  private void saveClip(final SaveTask task) {
    // Only a range whose start frame is before its end frame, with a duration above 39, goes on to
    // naming; a duration of 40 passes and 39 shows the error dialog. Equal frames, such as 500 and
    // 500, also fail.
    if (task.startFrame < task.endFrame && task.duration > 39) {
      // Commits whichever time field still has focus, so text the user typed but did not confirm
      // is applied to the editor.
      if (this.startTimeInput.isFocused()) {
        this.startTimeInput.commitInput();
      } else if (this.endTimeInput.isFocused()) {
        this.endTimeInput.commitInput();
      }
      boolean ignoreDurationEnable = MusicPreferences.getInstance().isIgnoreDurationEnable();
      // A clip shorter than the excluded-duration preference, while ignore-duration is on, first
      // gets a warning. Passing true lets its Yes button turn that setting off. Every other valid
      // clip goes straight to naming.
      if (task.duration < MusicPreferences.getInstance().getExcludeMusicDuration() && ignoreDurationEnable) {
        showOverwriteWarning(task, true);
      } else {
        showNameDialog(task);
      }
    } else {
      showErrorDialog();
    }
  }

  /**
   * The extension is checked before launching; an unsupported one shows a toast naming it and
   * opens nothing. The Music travels under "music" inside a bundle stored as "music_bundle", the
   * keys onContentViewReady reads back.
   */
  public static void start(Context context, Music music) {
    String extension = FileUtil.getExtension(music.getPath(), false);
    if (!SoundFile.isSupported(extension)) {
      ToastUtils.show(context, context.getString(R.string.format_not_support, extension));
      return;
    }
    Intent intent = new Intent(context, ActivityAudioEditor.class);
    Bundle musicBundle = new Bundle();
    musicBundle.putParcelable("music", music);
    intent.putExtra("music_bundle", musicBundle);
    context.startActivity(intent);
  }

  @Override
  @SuppressLint("ResourceType")
  protected void initView(View contentView, Bundle savedInstanceState) {
    // Pauses the main player so it does not sound over the audition.
    if (AudioController.getInstance().isPlaying()) {
      AudioController.getInstance().pause();
    }
    StatusBarUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
    this.toolbar = findViewById(R.id.toolbar);
    this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    this.toolbar.setTitle(R.string.batch_edit);
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // Clearing first makes sure the toolbar holds only this screen's menu, even when initView runs
    // again from onConfigChanged.
    this.toolbar.getMenu().clear();
    this.toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
    this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (R.id.menu_save == item.getItemId()) {
          // Saving always stops the audition. The play button's enabled state stands in for "a
          // sound is loaded and no save is running", since both loading and SaveTask disable the
          // controls.
          auditionPlayer.stop();
          if (playButton.isEnabled()) {
            SaveTask task = new SaveTask(waveView.getSoundFile());
            task.setStartFrame(waveView.getStartFrame());
            task.setEndFrame(waveView.getEndFrame());
            task.setDuration(waveView.getClipDuration());
            saveClip(task);
          }
        }
        return true;
      }
    });
    ToolbarUtils.enableMultiLineTitle(toolbar);
    this.waveView = findViewById(R.id.audio_editor_wave);
    this.lengthText = findViewById(R.id.audio_editor_length);
    this.startTimeInput = findViewById(R.id.audio_editor_start_time);
    this.endTimeInput = findViewById(R.id.audio_editor_end_time);
    this.playButton = findViewById(R.id.audio_editor_play);
    this.startPlusButton = findViewById(R.id.audio_editor_start_plus);
    this.startMinusButton = findViewById(R.id.audio_editor_start_minus);
    this.endPlusButton = findViewById(R.id.audio_editor_end_plus);
    this.endMinusButton = findViewById(R.id.audio_editor_end_minus);
    this.zoomInButton = findViewById(R.id.audio_editor_zoom_in);
    this.zoomOutButton = findViewById(R.id.audio_editor_zoom_out);
    this.startText = findViewById(R.id.audio_editor_start);
    this.endText = findViewById(R.id.audio_editor_end);
    this.previousButton = findViewById(R.id.audio_editor_previous);
    this.nextButton = findViewById(R.id.audio_editor_next);
    this.infoText = findViewById(R.id.audio_editor_info);
    applyStrokeBackground(this.startText);
    applyStrokeBackground(this.endText);
    this.startPlusButton.setOnClickListener(this);
    this.startMinusButton.setOnClickListener(this);
    this.endPlusButton.setOnClickListener(this);
    this.endMinusButton.setOnClickListener(this);
    this.playButton.setOnClickListener(this);
    this.zoomInButton.setOnClickListener(this);
    this.zoomOutButton.setOnClickListener(this);
    this.startText.setOnClickListener(this);
    this.endText.setOnClickListener(this);
    // Previous and next use a long-press listener that reports to onRepeatPress rather than
    // onClick.
    this.previousButton.setOnTouchListener(new LongPressTouchListener(this));
    this.nextButton.setOnTouchListener(new LongPressTouchListener(this));
    ImageViewCompat.setImageTintList(this.zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
    ImageViewCompat.setImageTintList(this.zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
    this.startTimeInput.setOnInputTimeChangedListener(this);
    this.endTimeInput.setOnInputTimeChangedListener(this);
    this.waveView.setOnClipChangedListener(this);
    this.playButton.setImageDrawable(ColorUtil.createSelector(this,
        new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
    // Everything starts disabled; LoadTask.onPostExecute enables the controls once a SoundFile is
    // decoded.
    setControlsEnabled(false);
    // checkEqualizerState runs only on first creation, not on restore or rebuild.
    if (savedInstanceState == null) {
      PlaybackUtils.checkEqualizerState(this, false);
    }
  }

  @Override
  protected int getLayoutId() {
    // isLandscape picks between the two layouts; onConfigChanged re-inflates through this method.
    return (isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor);
  }

  @Override
  public boolean applyThemeToView(ColorTheme colorTheme, Object tag, View view) {
    // Tags set on views route theming here. Returning true marks the view as handled; unknown tags
    // fall through to the base class.
    if ("soundWaveView".equals(tag)) {
      // Dark themes get a translucent black backdrop behind the wave, light themes none. The
      // unselected overlay is half black, and the selected part has no overlay.
      view.setBackgroundColor(colorTheme.isLightTheme() ? 0 : 0x99000000);
      SoundWaveView soundWaveView = (SoundWaveView) view;
      soundWaveView.setBaseLineColor(colorTheme.getDividerColor());
      soundWaveView.setOverlayColor(0x80000000);
      soundWaveView.setOverlaySelectColor(0);
      return true;
    } else if ("soundInfoView".equals(tag)) {
      // Lays half-black over the same backdrop the wave view uses, so the info strip reads darker
      // than the wave.
      view.setBackgroundColor(ColorUtils.compositeColors(0x80000000, colorTheme.isLightTheme() ? 0 : 0x99000000));
      return true;
    } else if ("strokeButton".equals(tag)) {
      ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(this, 4.0F), DensityUtil.dp2px(this, 1.0F),
          colorTheme.getTextColor(), colorTheme.getPressedColor()));
      ((TextView) view).setTextColor(colorTheme.getTextColor());
      return true;
    } else if ("inputText".equals(tag)) {
      ((TextView) view).setTextColor(colorTheme.getTextColor());
      // The lighting filter multiplies the background by the text colour and adds almost nothing,
      // tinting the field underline to match the text.
      view.getBackground().setColorFilter(new LightingColorFilter(colorTheme.getTextColor(), 1));
      return true;
    } else if ("imageButton".equals(tag)) {
      ViewUtils.setBackground(view, DrawableUtils.createSelector(0, colorTheme.getPressedColor()));
      if (view instanceof ImageView) {
        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(colorTheme.getTextColor()));
      }
      return true;
    }
    return super.applyThemeToView(colorTheme, tag, view);
  }

  @Override
  public void onInputTimeChanged(TimeEditText editText, String inputStr, int value) {
    if (this.startTimeInput == editText) {
      if (value > this.waveView.getClipRightMilliseconds()) {
        value = this.waveView.getClipRightMilliseconds();
        editText.setText(TimeEditText.formatTime(value));
      }
      waveView.setClipLeft(value, false);
      auditionPlayer.setClipStart(value);
    } else if (this.endTimeInput == editText) {
      if (TextUtils.isEmpty(inputStr) || value < this.waveView.getClipLeftMilliseconds()) {
        value = this.waveView.getClipLeftMilliseconds();
        editText.setText(TimeEditText.formatTime(value));
      }
      waveView.setClipRight(value);
      auditionPlayer.setClipEnd(value);
    }
    int duration = this.waveView.getClipRightMilliseconds() - this.waveView.getClipLeftMilliseconds();
    // The shown length never drops below the wave view's minimum range, even when the bounds meet.
    lengthText.setText(TimeEditText.formatTime((int) Math.max(this.waveView.getMinRangeTime(), duration)));
  }

  @Override
  protected void onContentViewReady() {
    super.onContentViewReady();
    if (LogUtil.DEBUG) {
      Log.e("jdoe", "onContentViewReady :");
    }
    Bundle bundle = getIntent().getBundleExtra("music_bundle");
    if (bundle != null) {
      music = bundle.getParcelable("music");
    }
    // Music.empty() is the fallback when no music arrived, so music is non-null from here on.
    if (music == null) {
      music = Music.empty();
    }
    // One cached pool serves both LoadTask and each SaveTask.
    this.executor = Executors.newCachedThreadPool();
    boolean ret = false;
    if (music != null) {
      toolbar.setTitle(music.getTitle());
      auditionPlayer = new AuditionPlayer(music);
      auditionPlayer.setListener(this);
      // The player must be ready, and a zero duration is filled from the player. If it is still
      // zero, no load starts and the error toast shows.
      ret = auditionPlayer.isReady();
      if (ret) {
        if (music.getDuration() == 0) {
          music.setDuration(auditionPlayer.getDurationMs());
        }
        if (music.getDuration() != 0) {
          new LoadTask().executeOnExecutor(executor, music);
        } else {
          ret = false;
        }
      }
    }
    if (!ret) {
      ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
    }
  }

  @Override
  protected void onConfigChanged(boolean essential) {
    super.onConfigChanged(essential);
    // Keeps the old views, because setContentView replaces every field below with new instances.
    SoundWaveView waveViewSrc = waveView;
    View playButtonSrc = playButton;
    TimeEditText startTimeSrc = startTimeInput;
    TimeEditText endTimeSrc = endTimeInput;
    TextView infoTextSrc = infoText;
    setContentView(createContentView());
    // A non-null Bundle makes initView skip checkEqualizerState. initView also disables every
    // control, so the enabled state is restored from the old play button afterwards.
    initView(rootView, new Bundle());
    // Calls the base class directly, so music is not re-read, no second AuditionPlayer is built
    // and no new LoadTask starts.
    super.onContentViewReady();
    if (music != null) {
      toolbar.setTitle(music.getTitle());
    }
    // Copies time limits, enabled and playing states and the wave's editor state from the old
    // views, so a rotation keeps the selection without decoding again.
    if (waveViewSrc != null) {
      startTimeInput.setMinTime(startTimeSrc.getMinTime());
      startTimeInput.setMaxTime(startTimeSrc.getMaxTime());
      endTimeInput.setMinTime(endTimeSrc.getMinTime());
      endTimeInput.setMaxTime(endTimeSrc.getMaxTime());
      setControlsEnabled(playButtonSrc.isEnabled());
      playButton.setSelected(playButtonSrc.isSelected());
      waveView.setEditorState(waveViewSrc);
      updateZoomButtons();
    }
    if (infoTextSrc != null) {
      CharSequence info = infoTextSrc.getText();
      if (info != null) {
        infoText.setText(info);
      }
    }
  }

  @Override
  public void onClipPlaybackStopped(boolean completed) {
    if (completed) {
      auditionPlayer.stop();
    }
  }

  @Override
  public void onClick(View v) {
    // Nudge buttons move a bound by 10 ms within limits: start stays in 0..right and end stays in
    // left..duration. Example: left at 3 and start minus gives max(0, -7) = 0. The field is then
    // filled from the wave view's value, not the computed one, in case the view adjusted it.
    switch (v.getId()) {
      case R.id.audio_editor_play:
        auditionPlayer.togglePlay();
        break;
      case R.id.audio_editor_zoom_in:
        waveView.zoomIn();
        updateZoomButtons();
        break;
      case R.id.audio_editor_zoom_out:
        waveView.zoomOut();
        updateZoomButtons();
        break;
      case R.id.audio_editor_start_minus: {
        int value = Math.max(0, this.waveView.getClipLeftMilliseconds() - 10);
        waveView.setClipLeft(value, false);
        updateStartTime(waveView.getClipLeftMilliseconds());
        break;
      }
      case R.id.audio_editor_end_minus: {
        int value = Math.max(this.waveView.getClipLeftMilliseconds(),
            this.waveView.getClipRightMilliseconds() - 10);
        waveView.setClipRight(value);
        updateEndTime(waveView.getClipRightMilliseconds());
        break;
      }
      case R.id.audio_editor_start_plus: {
        int value = Math.min(this.waveView.getClipRightMilliseconds(),
            this.waveView.getClipLeftMilliseconds() + 10);
        waveView.setClipLeft(value, false);
        updateStartTime(waveView.getClipLeftMilliseconds());
        break;
      }
      case R.id.audio_editor_end_plus: {
        int value = Math.min(this.waveView.getDuration(),
            this.waveView.getClipRightMilliseconds() + 10);
        waveView.setClipRight(value);
        updateEndTime(waveView.getClipRightMilliseconds());
        break;
      }
      // Marking the start needs active playback and a playhead at or above zero that is strictly
      // before the right edge; otherwise a toast explains the problem. Both clip ends are re-sent
      // so the player plays the new selection.
      case R.id.audio_editor_start:
        if (auditionPlayer.isPlaying()) {
          int position = this.auditionPlayer.getPosition();
          if (position < 0) {
            return;
          }
          if (position < this.waveView.getClipRightMilliseconds()) {
            waveView.setClipLeft(position, false);
            auditionPlayer.setClipStart(position);
            auditionPlayer.setClipEnd(this.waveView.getClipRightMilliseconds());
            startTimeInput.setText(TimeEditText.formatTime(position));
            lengthText.setText(TimeEditText.formatTime(this.waveView.getClipDuration()));
          } else {
            ToastUtils.show(this, R.string.audio_editor_start_error);
          }
        } else {
          ToastUtils.show(this, R.string.audio_editor_no_playing);
        }
        break;
      // Marking the end works the same way, but the playhead must be strictly after the left edge.
      case R.id.audio_editor_end:
        if (auditionPlayer.isPlaying()) {
          int position = this.auditionPlayer.getPosition();
          if (position < 0) {
            return;
          }
          if (position > this.waveView.getClipLeftMilliseconds()) {
            waveView.setClipRight(position);
            auditionPlayer.setClipEnd(position);
            endTimeInput.setText(TimeEditText.formatTime(position));
            lengthText.setText(TimeEditText.formatTime(this.waveView.getClipDuration()));
          } else {
            ToastUtils.show(this, R.string.audio_editor_end_error);
          }
        } else {
          ToastUtils.show(this, R.string.audio_editor_no_playing);
        }
        break;
    }
  }

  @Override
  public void onPlayingChanged(boolean playing) {
    // onClipChanged may have pointed the player at the area outside the selection. When playback
    // stops, the player is reset to the current selection so the next play covers exactly that.
    // Starting playback also stops the main player.
    if (!playing) {
      int startFrame = waveView.getClipLeftMilliseconds();
      int endFrame = waveView.getClipRightMilliseconds();
      auditionPlayer.setClipStart(startFrame);
      auditionPlayer.setClipEnd(endFrame);
    } else {
      AudioController.getInstance().stop();
    }
    playButton.setSelected(playing);
    this.waveView.setSeek(true);
  }

  @Override
  public void onProgressUpdate(int position) {
    waveView.setProgress(position);
  }

  @Override
  protected void onDestroy() {
    // The player is only created in onContentViewReady, so it may not exist yet.
    if (auditionPlayer != null) {
      auditionPlayer.release();
    }
    super.onDestroy();
  }

  @Override
  public void onRepeatPress(View view) {
    // While audition is playing, previous rewinds and next fast-forwards. Otherwise both show the
    // not-playing toast, and any other view is ignored.
    if (view == previousButton) {
      if (auditionPlayer.isPlaying()) {
        auditionPlayer.fastRewind();
        return;
      }
    } else if (view == nextButton) {
      if (auditionPlayer.isPlaying()) {
        auditionPlayer.fastForward();
        return;
      }
    } else {
      return;
    }
    ToastUtils.show(this, R.string.audio_editor_no_playing);
  }

  /**
   * The zoom buttons are left out on purpose; updateZoomButtons controls them from the wave view's
   * zoom limits.
   */
  private void setControlsEnabled(boolean enabled) {
    this.previousButton.setEnabled(enabled);
    this.nextButton.setEnabled(enabled);
    this.startText.setEnabled(enabled);
    this.endText.setEnabled(enabled);
    this.waveView.setEnabled(enabled);
    this.playButton.setEnabled(enabled);
    this.startPlusButton.setEnabled(enabled);
    this.startMinusButton.setEnabled(enabled);
    this.endPlusButton.setEnabled(enabled);
    this.endMinusButton.setEnabled(enabled);
    this.startTimeInput.setEnabled(enabled);
    this.endTimeInput.setEnabled(enabled);
  }

  private void applyStrokeBackground(View view) {
    // A white stroke frame with a faint white pressed fill, sized at 4 dp and 1 dp.
    ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(this, 4.0F),
        DensityUtil.dp2px(this, 1.0F), 0xFFFFFFFF, 0x33FFFFFF));
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Audition stops whenever the screen is no longer visible.
    this.auditionPlayer.stop();
  }

  @Override
  protected int getNavigationBarColor(ColorTheme colorTheme) {
    return getResources().getColor(R.color.title_background_color);
  }

  @Override
  public void onClipChanged(int clipMSec) {
    int i = this.waveView.getClipLeftMilliseconds();
    int i2 = this.waveView.getClipRightMilliseconds();
    if (clipMSec < i) {
      auditionPlayer.setClipStart(0);
      auditionPlayer.setClipEnd(i);
    } else if (clipMSec < i2) {
      auditionPlayer.setClipStart(i);
      auditionPlayer.setClipEnd(i2);
    } else {
      auditionPlayer.setClipStart(i2);
      auditionPlayer.setClipEnd(Integer.MAX_VALUE);
    }
    auditionPlayer.seekTo(clipMSec);
  }

  @Override
  public void updateStartTime(int startTime) {
    int start = startTime <= 0 ? 0 : startTime;
    startTimeInput.setText(TimeEditText.formatTime(start));
    auditionPlayer.setClipStart(start);
    int duration = this.waveView.getClipRightMilliseconds() - start;
    lengthText.setText(TimeEditText.formatTime((int) Math.max(this.waveView.getMinRangeTime(), duration)));
  }

  @Override
  public void updateEndTime(int endTime) {
    int end = endTime <= 0 ? 0 : endTime;
    endTimeInput.setText(TimeEditText.formatTime(end));
    auditionPlayer.setClipEnd(end);
    int startTime = end - this.waveView.getClipLeftMilliseconds();
    lengthText.setText(TimeEditText.formatTime((int) Math.max(this.waveView.getMinRangeTime(), startTime)));
  }

  private void showErrorDialog() {
    CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this);
    builder.title = getString(R.string.error);
    builder.message = getString(R.string.song_clip_error);
    builder.positiveText = getString(R.string.ok);
    CustomDialog.showDialog(this, builder);
  }

  private void showNameDialog(final SaveTask task) {
    // The name field allows at most 120 characters and is themed like other dialog inputs.
    final EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
    EditTextUtils.setMaxLength(input, 120);
    ThemeManager.getInstance().applyTheme(input, ListDivider.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");

    KeyboardUtils.showKeyboard(input, this);

    // The extension keeps the form returned for the true flag; it is appended after the name both
    // in the default name and in the final path.
    final String extension = FileUtil.getExtension(music.getPath(), true);
    // The default name is the track title made unique in the clip folder, reduced to its file
    // name, then fully selected so typing replaces it.
    String defaultName = FileUtil.getFileName(
        FileUtil.getUniqueFilePath(ClipPaths.getDir() + music.getTitle() + extension, getString(R.string.audio_editor_extension)));
    input.setText(defaultName);
    Selection.selectAll(input.getText());

    final CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this);
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // A blank name or an existing file shows a toast and keeps the dialog open. Otherwise the
        // task starts and the dialog closes, so one dialog starts the task at most once.
        String filename = EditTextUtils.getText(input, false);
        if (CommonUtils.isBlank(filename)) {
          ToastUtils.show(getApplicationContext(), R.string.equalizer_edit_input_error);
          return;
        }
        filename = ClipPaths.getDir() + filename + extension;
        if (FileUtil.exists(filename)) {
          ToastUtils.show(getApplicationContext(), R.string.name_exist);
          return;
        }
        task.executeOnExecutor(executor, filename);
        BaseDialog.dismissForParams(ActivityAudioEditor.this, builder);
      }
    };
    DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        BaseDialog.dismissForParams(ActivityAudioEditor.this, builder);
      }
    };
    builder.title = getString(R.string.save);
    builder.customView = input;
    builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    builder.positiveText = getString(R.string.save).toUpperCase();
    builder.positiveListener = positiveListener;
    builder.negativeText = getString(R.string.cancel).toUpperCase();
    builder.negativeListener = neutralListener;
    // The keyboard is hidden however the dialog closes, including cancel and back.
    builder.onDismissListener = new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        KeyboardUtils.hideKeyboard(input, ActivityAudioEditor.this);
      }
    };
    CustomDialog.showDialog(this, builder);
  }

  /**
   * Both answers continue to the name dialog. Yes also turns off ignore-duration when
   * resetIgnoreDuration is true.
   */
  private void showOverwriteWarning(final SaveTask task, final boolean resetIgnoreDuration) {
    final CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(this);
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (resetIgnoreDuration) {
          MusicPreferences.getInstance().setIgnoreDurationEnable(false);
        }
        showNameDialog(task);
        BaseDialog.dismissForParams(ActivityAudioEditor.this, builder);
      }
    };
    DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        showNameDialog(task);
        BaseDialog.dismissForParams(ActivityAudioEditor.this, builder);
      }
    };
    builder.title = getString(R.string.audio_editor_title);
    builder.message = getString(R.string.audio_editor_warning);
    builder.positiveText = getString(android.R.string.yes).toUpperCase();
    builder.positiveListener = positiveListener;
    builder.negativeText = getString(android.R.string.no).toUpperCase();
    builder.negativeListener = neutralListener;
    CustomDialog.showDialog(this, builder);
  }

  /**
   * Decodes the track off the main thread. On failure it only shows a toast, so the controls stay
   * disabled. The null check skips the result if the views are gone.
   */
  private class LoadTask extends AsyncTask<Music, Void, SoundFile> {

    @Override
    protected SoundFile doInBackground(Music... params) {
      if (LogUtil.DEBUG) {
        Log.e("jdoe", "doInBackground :");
      }
      SoundFile soundFile = SoundFile.load(params[0]);
      return soundFile;
    }

    @Override
    protected void onPostExecute(SoundFile soundFile) {
      if (waveView == null) {
        return;
      }
      if (soundFile != null) {
        infoText.setText(soundFile.getInfo());
        waveView.setSoundFile(soundFile);
        updateZoomButtons();
        setControlsEnabled(true);
        // Both time fields are capped at the decoded duration, so typed times cannot pass the end
        // of the track.
        startTimeInput.setMaxTime(waveView.getDuration());
        endTimeInput.setMaxTime(waveView.getDuration());
      } else {
        ToastUtils.show(getApplicationContext(), R.string.audio_editor_error);
      }
    }
  }

  /**
   * Holds the frames and duration captured from the wave view when save is pressed. onPreExecute
   * disables the controls, which also makes later save presses do nothing until the task ends.
   */
  private class SaveTask extends AsyncTask<String, Void, Boolean> {

    SoundFile soundFile;
    int startFrame;
    int endFrame;
    int duration;

    public SaveTask(SoundFile soundFile) {
      this.soundFile = soundFile;
    }

    @Override
    protected void onPreExecute() {
      setControlsEnabled(false);
    }

    /**
     * Builds the record for the new clip. Tag fields come from the source track, the duration from
     * this task, and the name, size, date and path from the target file.
     */
    private Music createClipMusic(File f, Music music) {
      Music clip = new Music();
      clip.setDisplayName(FileUtil.getFileName(f.getAbsolutePath()));
      clip.setArtist(music.getArtist());
      clip.setAlbum(music.getAlbum());
      clip.setAlbumArtist(music.getAlbumArtist());
      clip.setYear(music.getYear());
      clip.setTrack(music.getTrack());
      clip.setDuration(duration);
      clip.setSize(f.length());
      clip.setDateModified(f.lastModified());
      clip.setPath(f.getAbsolutePath());
      return clip;
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean ret = false;
      // Sample count is end minus start, with at least 1. Example: frames 500 and 500 still write
      // 1.
      int numSamples = endFrame - startFrame;
      if (numSamples <= 0) {
        numSamples = 1;
      }
      File f = new File(params[0]);
      try {
        Music clip = createClipMusic(f, music);
        // On API 30 and above the clip is written through MediaStore with the source's MIME type;
        // older systems use a plain file writer.
        ClipWriter writer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ? new MediaStoreClipWriter(clip, soundFile.getMimeType())
            : new FileClipWriter(clip);
        // Success needs both a completed write and a database insert that does not return -1.
        // Exceptions are logged, and any failure deletes the target file.
        if (soundFile.writeClip(writer, startFrame, numSamples)) {
          ret = MusicManager.getInstance().insert(clip) != -1;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (!ret) {
        FileUtil.delete(f);
      }
      return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Re-enables the controls if the views still exist. On success it refreshes the main
      // player's listeners and closes the editor; on failure the user stays to try again.
      if (waveView != null) {
        setControlsEnabled(true);
      }
      ToastUtils.show(getApplicationContext(), result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
      if (result) {
        AudioController.getInstance().notifyListenersRefresh();
        AndroidUtil.end(ActivityAudioEditor.this);
      }
    }

    public void setStartFrame(int startFrame) {
      this.startFrame = startFrame;
    }

    public void setEndFrame(int endFrame) {
      this.endFrame = endFrame;
    }

    public void setDuration(int duration) {
      this.duration = duration;
    }
  }
}
