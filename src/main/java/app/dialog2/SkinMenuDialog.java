/*
 * Menu for one picture theme on the theme screen. The theme travels through ArgumentCache under
 * "colorTheme" rather than the arguments bundle. newInstance stores it, onCreateContentView reads
 * it back, and onSaveInstanceState stores the current one again. The delete item closes the menu
 * and hands the theme to the host activity.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.effect.music.equalizer.musicplayer.R;

import app.util.ArgumentCache;

import app.base.BaseDialog;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.model.theme.PictureColorTheme;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {
    private PictureColorTheme theme;

    public static SkinMenuDialog newInstance(PictureColorTheme colorTheme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        ArgumentCache.put("colorTheme", colorTheme);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The host must be an ActivityTheme or the cast fails; a null theme skips the call.
        if (v.getId() == R.id.skin_delete && this.theme != null) {
            ((ActivityTheme) this.activity).updatePictureTheme(this.theme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ArgumentCache.get("colorTheme", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the theme back under the same key that onCreateContentView reads.
        ArgumentCache.put("colorTheme", this.theme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.theme = (PictureColorTheme) ArgumentCache.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }
}
