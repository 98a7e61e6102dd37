/*
 * Shows a Snackbar without an activity by adding a CoordinatorLayout as a window of its own,
 * through the WindowManager of the application context. make stores the text and duration, and
 * setAction optionally adds a button. show builds the window, attaches the Snackbar to it and
 * removes the window again from the dismissal callback.
 */
package com.weltanor.gcon.csarim2019.Library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.weltanor.gcon.csarim2019.R;

/**
 * Snackbar shown from a service: with only the application context there is no activity to hold it,
 * so it gets a window of its own, removed again when the snackbar is dismissed.
 */
public class SnackbarWrapper {

    private final Context context;
    private final CharSequence text;
    private final int duration;
    private CharSequence actionText;
    private View.OnClickListener actionListener;

    private SnackbarWrapper(Context context, CharSequence text, int duration) {
        // Holds only the application context, so a wrapper kept around does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static SnackbarWrapper make(Context context, CharSequence text, int duration) {
        return new SnackbarWrapper(context, text, duration);
    }

    public void setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        actionListener = listener;
    }

    public void show() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The theme wrapper makes the Snackbar inflate with AppTheme rather than the bare
        // application context.
        final CoordinatorLayout layout = new CoordinatorLayout(new ContextThemeWrapper(context, R.style.AppTheme));

        // From Android O the window type is TYPE_APPLICATION_OVERLAY, which the platform only
        // allows for apps holding the overlay permission; older versions use TYPE_TOAST.
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL leave key input, and touches outside the bar, to the
        // windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(layout, params);

        Snackbar snackbar = Snackbar.make(layout, text, duration);
        if (actionText != null) {
            snackbar.setAction(actionText, actionListener);
        }
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Every dismissal, whether by timeout, swipe or action, removes the window added
                // in show. Each show call therefore adds one window and later removes it.
                windowManager.removeView(layout);
            }
        });
        snackbar.show();
    }
}
