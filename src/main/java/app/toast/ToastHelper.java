/*
 * Shows a toast inside an activity's content FrameLayout. The call is first moved to the main
 * thread. One view per id is found or created, styled by the builder's style and placed by its
 * location. A DismissTask, stored as a tag on the view, removes it after the duration.
 */
package app.toast;

import app.util.DensityUtil;
import app.util.MainHandler;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import app.thread.ThreadPools;

public class ToastHelper {
    public static void show(final ToastBuilder builder) {
        // Off the main thread the whole call is re-posted unchanged and this invocation returns.
        if (!ThreadPools.isMainThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    show(builder);
                }
            });
            return;
        }
        if (builder.getActivity().isFinishing() || builder.getActivity().isDestroyed())
            return;
        View root = builder.getActivity().findViewById(android.R.id.content);
        // The content view must be a FrameLayout because the params are FrameLayout.LayoutParams;
        // otherwise nothing is shown.
        if (!(root instanceof FrameLayout)) return;
        FrameLayout container = (FrameLayout) root;
        ToastTextView view = findOrCreateToastView(builder.getActivity(), container, builder.getViewId());
        view.setText(builder.getText());
        builder.getStyle().apply(view);
        LayoutParams params = builder.getLocation().createLayoutParams(container, view);
        if (view.getParent() == null) {
            container.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
        DismissTask task = (DismissTask) view.getTag(builder.getViewId());
        if (task == null) {
            task = new DismissTask(view);
            view.setTag(builder.getViewId(), task);
        }
        // Cancelling any pending dismiss before re-posting restarts the timer: showing again 1.5 s
        // into a 2 s toast keeps it visible for 2 s from now.
        view.removeCallbacks(task);
        view.postDelayed(task, builder.getDuration());
    }

    private static ToastTextView findOrCreateToastView(Activity context, FrameLayout container, int viewId) {
        ToastTextView view = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            // A child with this id is cast to ToastTextView, so a different kind of view carrying
            // the id throws ClassCastException.
            if (container.getChildAt(i).getId() != viewId) continue;
            view = (ToastTextView) container.getChildAt(i);
            break;
        }
        if (view == null) {
            view = new ToastTextView(context);
            view.setId(viewId);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int paddingHorizontal = DensityUtil.dp2px(context, 12);
            int paddingVertical = DensityUtil.dp2px(context, 4);
            view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
        return view;
    }
}
