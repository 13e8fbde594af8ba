package app.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.util.ViewUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Small helpers shared by many screens: null-safe comparisons and text checks, number parsing,
 * keyword highlighting, sharing songs.
 */
public class CommonUtils {

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Compares two version codes: as numbers when both are numbers, else as text.
     */
    public static int compare(String first, String second) {
        try {
            return Long.compare(Long.parseLong(first.trim()), Long.parseLong(second.trim()));
        } catch (Exception e) {
            return String.valueOf(first).compareTo(String.valueOf(second));
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void setScreenAlwaysOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The text with every occurrence of the keyword, in any case, in the given colour.
     */
    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int index = lowerText.indexOf(lowerKeyword);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKeyword, index + keyword.length());
        }
        return spannable;
    }

    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(music));
        startShare(activity, intent);
    }

    public static void shareMusics(Activity activity, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            uris.add(contentUri(music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(activity, intent);
    }

    /**
     * What "clear" does to the set, shown under that menu item; null for a set that cannot be
     * cleared.
     */
    public static String getClearSummary(Context context, MusicSet set) {
        if (set.getId() > 0) {
            return context.getString(R.string.clear_playlist_summary);
        } else if (set.getId() == -2 || set.getId() == -11) {
            return context.getString(R.string.clear_history_summary);
        }
        return null;
    }

    /**
     * The song's entry in the media store, the address other apps are given.
     */
    private static Uri contentUri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMediaId());
    }

    private static void startShare(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * The file path behind a file or content uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // The provider has no path column.
        }
        return null;
    }

    /**
     * Gives the text views the width of the widest once the root is laid out, so labels centred
     * in their rows start at one line.
     */
    public static void setTextViews(View root, View... textViews) {
        ViewUtils.postOnPreDraw(root, () -> {
            int width = 0;
            for (View view : textViews) {
                width = Math.max(width, view.getWidth());
            }
            for (View view : textViews) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);
            }
        });
    }
}
