/*
 * Keeps its own list of index letters and draws them in equal cells down the inherited strip,
 * highlighting the one whose text matches current. itemAt maps a fraction of the strip to a letter
 * and makes it current, and each setter invalidates the host so the next draw shows the change.
 */
package com.prisario.music.view.index;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import model.IndexLetter;

/**
 * The letters of a list's index, evenly spread down the strip; the current one is highlighted.
 */
class LetterBar extends AbstractIndexBar<IndexLetter> {

    private final List<IndexLetter> letters = new ArrayList<>();
    private IndexLetter current;

    LetterBar(View host) {
        super(host);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(List<IndexLetter> letters) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        host.invalidate();
    }

    public void setCurrentLetter(IndexLetter current) {
        this.current = current;
        host.invalidate();
    }

    @Override
    protected IndexLetter itemAt(float fraction) {
        if (letters.isEmpty()) {
            return null;
        }
        // Each letter owns an equal slice of the fraction: with 5 letters, 0.5 gives index 2, and
        // the min keeps a fraction of 1 on the last letter instead of index 5.
        current = letters.get(Math.min(letters.size() - 1, (int) (fraction * letters.size())));
        return current;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float cell = strip.height() / letters.size();
        paint.setTextSize(Math.min(cell * 0.8f, strip.width() * 0.6f));
        for (int i = 0; i < letters.size(); i++) {
            IndexLetter letter = letters.get(i);
            boolean selected = current != null && current.getLetter().equals(letter.getLetter());
            paint.setColor(selected ? selectedColor : textColor);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs' middle sits at the cell's middle.
            float baseline = strip.top + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letter.getLetter(), strip.centerX(), baseline, paint);
        }
    }
}
