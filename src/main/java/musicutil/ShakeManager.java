package musicutil;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.common.MusicPreferences;
import app.musicutil.AudioController;
import app.util.AppHolder;

/**
 * Shaking the phone plays the next song while the "shake to change song" setting is on. The
 * level (0 to 1) is the sensitivity: the higher, the softer a shake may be.
 */
public class ShakeManager implements SensorEventListener {
    private static final long MIN_INTERVAL = 1000;
    private static ShakeManager instance;

    private float shakeLevel;
    private boolean listening;
    private long lastShakeTime;

    private ShakeManager() {
        shakeLevel = MusicPreferences.getInstance().getShakeLevel();
        setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
    }

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void setShakeLevel(float level) {
        this.shakeLevel = level;
    }

    /**
     * Starts or stops listening to the accelerometer.
     */
    public void setEnabled(boolean enabled) {
        SensorManager manager = (SensorManager) AppHolder.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && !listening && sensor != null) {
            listening = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else if (!enabled && listening) {
            manager.unregisterListener(this);
            listening = false;
        }
    }

    /**
     * The acceleration beyond gravity, in m/s², that counts as a shake: 25 at level 0 down to 10
     * at level 1.
     */
    float getThreshold() {
        return 25f - 15f * shakeLevel;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (force > getThreshold() && now - lastShakeTime > MIN_INTERVAL && AudioController.getInstance().isPlaying()) {
            lastShakeTime = now;
            AudioController.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
