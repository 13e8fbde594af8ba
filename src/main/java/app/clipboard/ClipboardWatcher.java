/*
 * Reads the clipboard's first item as text and passes changed text to one ClipListener. Watching
 * starts when startWatching registers this object with the ClipboardManager and lasts until
 * stopWatching removes it. Only non-empty text that differs from the last reported text is passed
 * on.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    public interface ClipListener {
        void onClipChanged(String newText);
    }

    private final ClipboardManager clipboardManager;
    private String lastText;
    private ClipListener listener;

    public ClipboardWatcher(BaseActivity context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Returns null when there is no clipboard service, no primary clip or no items, or when item 0
     * has no text or empty text.
     */
    public String getClipText() {
        if (clipboardManager == null) {
            return null;
        }
        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence sequence = clipData.getItemAt(0).getText();
            if (sequence == null) {
                return null;
            }
            String text = sequence.toString();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return text;
        }
        return null;
    }

    public void startWatching() {
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void stopWatching() {
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = getClipText();
        if (text == null || text.equals(lastText)) {
            return;
        }
        // lastText is updated even when no listener is set, so text seen before setListener is not
        // reported when the same text is copied again.
        lastText = text;
        if (listener != null) {
            listener.onClipChanged(text);
        }
    }
}
