/*
 * Reads the music stream through the platform AudioManager after each controller call, so every
 * check is on the system volume, not on the controller's own state.
 */
package app.musicutil;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The volume keys as the screens hand them on: one step per press, listeners told on key up.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {

    @Test
    public void volumeKeysStepTheMusicVolumeAndListenersHearOnKeyUp() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        VolumeController controller = VolumeController.getInstance();
        controller.setVolume(0.5f);
        int start = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Half volume is rounded against the maximum: a maximum of 15, for example, gives
        // round(7.5) = 8.
        assertEquals(Math.round(0.5f * controller.getMaxVolume()), start);

        // A one-element array, since the lambda cannot change a local int.
        int[] heard = new int[1];
        VolumeController.VolumeListener listener = () -> heard[0]++;
        controller.addListener(listener);
        controller.adjustVolume(true);
        assertEquals(start + 1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A press alone changes the volume but tells no listener.
        assertEquals(0, heard[0]);
        controller.onVolumeKeyUp();
        assertEquals(1, heard[0]);
        controller.adjustVolume(false);
        assertEquals(start, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Unregisters so the listener does not outlive this test.
        controller.removeListener(listener);
    }
}
