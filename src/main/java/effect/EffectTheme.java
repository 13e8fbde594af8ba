package effect;

/**
 * One page of the visual effect picker: background and album art drawables, title string and
 * effect colour resources. The page's index is its effect type.
 */
public class EffectTheme {

    public final int background;
    public final int albumArt;
    public final int title;
    public final int colorRes;

    public EffectTheme(int background, int albumArt, int title, int colorRes) {
        this.background = background;
        this.albumArt = albumArt;
        this.title = title;
        this.colorRes = colorRes;
    }
}
