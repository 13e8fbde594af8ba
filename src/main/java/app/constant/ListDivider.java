package app.constant;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.util.EditTextUtils;

/**
 * Colours two kinds of view by tag: "TAG_DIALOG_EDIT_TEXT" (an EditText takes the text colour and
 * the accent) and "TAG_RECYCLER_DIVIDER" (a vertical RecyclerView gets a 1 px line in the divider
 * colour between its items, replacing the one given before).
 */
public class ListDivider implements SkinApplyListener {

    public static final ListDivider EDIT_TEXT = new ListDivider();

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("TAG_DIALOG_EDIT_TEXT".equals(tag) && view instanceof EditText) {
            EditTextUtils.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag) && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof Divider) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
            GradientDrawable line = new GradientDrawable();
            line.setColor(theme.getDividerColor());
            line.setSize(0, 1);
            Divider divider = new Divider(recyclerView);
            divider.setDrawable(line);
            recyclerView.addItemDecoration(divider);
            return true;
        }
        return false;
    }

    private static class Divider extends DividerItemDecoration {
        Divider(RecyclerView recyclerView) {
            super(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        }
    }
}
