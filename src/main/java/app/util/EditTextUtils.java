package app.util;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

public class EditTextUtils {

    /**
     * The box's text, trimmed when asked; never null.
     */
    public static String getText(EditText editText, boolean trim) {
        Editable text = editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text and underline in color, the underline in focusColor while focused; the hint at half
     * the text colour.
     */
    public static void applyColors(EditText editText, int color, int focusColor) {
        editText.setTextColor(color);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(color, 128));
        ViewCompat.setBackgroundTintList(editText, new ColorStateList(
                new int[][]{StateSets.FOCUSED, StateSets.DEFAULT}, new int[]{focusColor, color}));
    }
}
