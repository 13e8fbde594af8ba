/*
 * Wraps an inflated search layout so that typing, the clear button and the keyboard's search or
 * done action all reach one QueryTextListener. The constructor wires the EditText to this object
 * as text watcher and editor-action listener, and the close button as click listener, then colors
 * the widgets from the current ThemeManager theme. Each text change reports the new text and
 * toggles the clear button. A query is submitted only through an editor action.
 */
package com.prisario.music.view;

import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private ImageView closeButton;
    private EditText editText;
    private QueryTextListener queryListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's views under this LinearLayout, so the
        // findViewById calls below can resolve the Material search ids; they must run after this
        // line.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(com.google.android.material.R.id.search_close_btn);
        editText = findViewById(com.google.android.material.R.id.search_src_text);
        EditTextUtils.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // The theme is read once here; applyTheme is private, so the colors are not reapplied
        // later from outside.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    private void submitQuery() {
        // Without a listener the query is dropped.
        if (queryListener != null) {
            String query = editText.getText().toString();
            queryListener.onQuerySubmitted(query);
        }
    }

    private void applyTheme(ColorTheme theme) {
        int textColor = theme.getTextColor();
        editText.setTextColor(textColor);
        // Alpha 128 out of 255 makes the hint about half as opaque as the typed text.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
        // Alpha 77 gives the selection highlight about 30 percent opacity of the theme color (77 /
        // 255 ≈ 0.30).
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
        // Plain themes get no plate background, and gradient themes get the text color at half
        // alpha as a translucent plate.
        if (!theme.isGradientTheme()) {
            findViewById(com.google.android.material.R.id.search_plate).setBackground(null);
        } else {
            ViewUtils.setBackgroundColor(findViewById(com.google.android.material.R.id.search_plate), ColorUtils.setAlphaComponent(textColor, 128));
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getTextColor()));
        ViewUtils.setBackground(closeButton, DrawableUtils.createSelector(0, theme.getPressedColor()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Setting empty text fires onTextChanged, which reports an empty query and hides this
            // button.
            editText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and the done key submit, and other actions such as next are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after submission.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Guards against a null sequence so that the length check and toString below never throw.
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            queryListener.onQueryTextChanged(s.toString());
        }
        // INVISIBLE rather than GONE keeps the button's space, so the text field keeps its width
        // whether it is empty or not.
        closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        queryListener = listener;
    }

    /**
     * This view ignores the boolean returned by either callback.
     */
    public interface QueryTextListener {
        boolean onQueryTextChanged(String newText);

        boolean onQuerySubmitted(String query);
    }
}
