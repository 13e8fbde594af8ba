package app.sleep;

/**
 * How a sleep timer ends. DEFAULT runs the after-timer operation of the settings (stop playing or
 * exit the player), after the current song when "timer after play" is on.
 */
public enum SleepStopMode {
    DEFAULT
}
