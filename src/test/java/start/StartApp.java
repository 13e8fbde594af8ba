package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.MusicPreferences;
import app.lyricsearch.LyricSearchManager;
import imagesearch.ImageSearchServer;
import lrcserver.LrcServer;
import mediastore.MediaStoreSetup;
import request.RequestManager;
import themeserver.ThemeServer;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric with the stand-in
 * media store listing the audio files of a folder, prints what the screen shows and writes a PNG
 * of it, then clicks the given views one after another and shows each result the same way. An open
 * dialog is shown and clicked in place of the screen under it.
 * <p>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic=FOLDER [-Dclick=...] [-Dout=DIR]
 * [-Dthemes=FOLDER] [-Dlyrics=FOLDER] [-Dimages=FOLDER]
 * <p>
 * click: comma-separated targets, each a view id name (its first shown view), "id#N" (its N-th
 * shown view), "text:Label" (the first shown view with that text), "type:Text" (types the text into
 * the first shown text field), "swipe:id" (a swipe to the left: the pager's next page) or "back" (the
 * back key). themes, lyrics, images: folders
 * served by the stand-in theme, lyric and image-search servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("music", "music"));
        File out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        MediaStoreSetup.install(folder);
        // The stand-in servers, each on this machine, with the app's setting pointed at it.
        if (System.getProperty("themes") != null) {
            MusicPreferences.getInstance().putString(RequestManager.KEY_CONFIG_SERVER,
                    new ThemeServer(new File(System.getProperty("themes")), 0).url());
        }
        if (System.getProperty("lyrics") != null) {
            MusicPreferences.getInstance().putString(LyricSearchManager.KEY_SERVER_URL,
                    new LrcServer(new File(System.getProperty("lyrics")), 0).url());
        }
        if (System.getProperty("images") != null) {
            MusicPreferences.getInstance().putString(RequestManager.KEY_IMAGE_SERVER,
                    new ImageSearchServer(new File(System.getProperty("images")), 0).url());
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        Deque<Activity> screens = new ArrayDeque<>();
        Activity activity = current(controller.get(), screens);
        show(activity, out, 0, "start");
        String clicks = System.getProperty("click", "");
        int step = 1;
        for (String target : clicks.split(",")) {
            if (target.trim().isEmpty()) {
                continue;
            }
            String swipe = target.trim().startsWith("swipe:") ? target.trim().substring(6) : null;
            View view = swipe != null ? top(activity).findViewById(activity.getResources().getIdentifier(swipe, "id", activity.getPackageName()))
                    : find(top(activity), target.trim(), new int[]{0});
            if (target.trim().equals("back")) {
                activity.onBackPressed();
            } else if (view == null) {
                System.out.println("== no view for " + target);
                continue;
            } else if (view instanceof ViewPager2) {
                ((ViewPager2) view).setCurrentItem(((ViewPager2) view).getCurrentItem() + 1);
            } else if (view instanceof EditText) {
                ((EditText) view).setText(target.trim().substring(5));
            } else {
                view.performClick();
            }
            activity = current(activity, screens);
            show(activity, out, step++, "click " + target);
        }
    }

    /**
     * Lets the app settle, then the newest started activity (a click may open another screen), else
     * the screen under the shown one once that has finished.
     */
    private static Activity current(Activity fallback, Deque<Activity> screens) {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return fallback.isFinishing() && !screens.isEmpty() ? screens.pop() : fallback;
        }
        if (next.getComponent() == null) {
            // Another app's screen (e.g. the share chooser): what it was handed, not shown.
            System.out.println("== started " + next + " " + next.getExtras());
            return fallback;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            screens.push(fallback);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            return fallback;
        }
    }

    /** Runs the main looper for two seconds of the app's clock, giving its worker threads real time too. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The open dialog's window, else the screen's. */
    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    private static void show(Activity activity, File out, int step, String title) throws Exception {
        View root = top(activity);
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, "screen-" + step + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isSelected() ? "[selected] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }

    private static View find(View view, String target, int[] seen) {
        // A closed drawer is invisible, not gone: its entries can still be clicked.
        if (view.getVisibility() == View.GONE) {
            return null;
        }
        boolean match;
        if (target.startsWith("type:")) {
            match = view instanceof EditText;
        } else if (target.startsWith("text:")) {
            match = view instanceof TextView && target.substring(5).contentEquals(((TextView) view).getText());
        } else {
            String name = target.contains("#") ? target.substring(0, target.indexOf('#')) : target;
            int index = target.contains("#") ? Integer.parseInt(target.substring(target.indexOf('#') + 1)) : 0;
            match = view.getId() != View.NO_ID && view.getId() == view.getResources().getIdentifier(name, "id", view.getContext().getPackageName())
                    && seen[0]++ == index;
        }
        if (match) {
            // A label's clickable parent (a tab, a list row) takes the click.
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
