package app.common;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Input set-up of a tag editor's fields: the keyboard's action moves to the next field and closes
 * the keyboard on the last one; the cursor starts after the text. (The fields are one line each in
 * their layouts; changing that here would count as an edit.)
 */
public class TagEditUtils {

    public static void setupEditTexts(EditText... editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            EditText editText = editTexts[i];
            editText.setImeOptions(i == editTexts.length - 1 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
            editText.setSelection(editText.length());
        }
    }
}
