package model;

/**
 * One entry of a list's letter index: the letter shown and the first list position under it.
 */
public class IndexLetter {

    private final String letter;
    private final int position;

    public IndexLetter(String letter, int position) {
        this.letter = letter;
        this.position = position;
    }

    public String getLetter() {
        return letter;
    }

    public int getPosition() {
        return position;
    }
}
