package app.config;

/**
 * Which lyric settings changed: text size, text colour, auto-scroll, alignment, typeface. The
 * lyric settings dialog sends one with a single flag set; the new values are in MusicPreferences.
 */
public class LyricConfig {

    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    public LyricConfig(boolean textSizeChanged, boolean textColorChanged, boolean autoScrollChanged,
                       boolean alignChanged, boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
