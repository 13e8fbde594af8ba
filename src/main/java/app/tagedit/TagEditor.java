/*
 * Base for the tag editors, acting as the TextWatcher for their fields. Any text change sets
 * changed, which each subclass's hasChanges reports along with artwork changes.
 */
package app.tagedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;

public abstract class TagEditor implements TextWatcher {
    protected ActivityEditTags activity;
    /**
     * Set by onTextChanged and not cleared by these classes, so typing and then restoring the old
     * text still counts as a change.
     */
    protected boolean changed;

    public TagEditor(ActivityEditTags activity) {
        this.activity = activity;
    }

    public abstract void inflate(LinearLayout container);

    public abstract boolean hasChanges();

    public abstract void save();

    public abstract void onArtworkChanged(Object eventMessage);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
