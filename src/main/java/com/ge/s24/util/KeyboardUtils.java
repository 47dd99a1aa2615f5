package com.ge.s24.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard utility functions.
 */
public class KeyboardUtils {

    /**
     * Safely hide keyboard with token validation.
     * 
     * Checks for a null activity and token validity before performing
     * InputMethodManager operation.
     * 
     * @param activity Activity context
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Try to get focused view's token
        View currentFocus = activity.getCurrentFocus();
        // The focused view's token is preferred; the decor view is used only when nothing has
        // focus or the focused view is not attached.
        if (currentFocus != null) {
            IBinder token = currentFocus.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
                return;
            }
        }

        // Fallback: try window's token
        if (activity.getWindow().getDecorView() != null) {
            IBinder token = activity.getWindow().getDecorView().getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * Hide keyboard from a specific view.
     * 
     * @param view View with focus (EditText or similar)
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // A detached view has a null token; the call is still made in that case.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Show keyboard for a specific view.
     * 
     * @param view View to show keyboard for (EditText recommended)
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }

        // Ensure view can receive focus
        if (!view.isFocusable()) {
            view.setFocusableInTouchMode(true);
        }
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Toggle keyboard visibility.
     * 
     * @param context Activity or View context
     */
    public static void toggleKeyboard(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, even if the
            // focused view changes.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Check if keyboard is visible.
     * 
     * Note: This is a heuristic—not 100% reliable for all devices.
     * 
     * @param activity Activity context
     * @return true if keyboard appears to be visible
     */
    public static boolean isKeyboardVisible(Activity activity) {
        if (activity == null) {
            return false;
        }

        View rootView = activity.getWindow().getDecorView().getRootView();
        if (rootView == null) {
            return false;
        }

        // Keyboard visible if window height shrinks significantly
        int windowHeight = rootView.getHeight();
        Rect windowBounds = new Rect();
        rootView.getWindowVisibleDisplayFrame(windowBounds);

        // If window height - visible frame bottom > 15% of total, keyboard likely visible
        return (windowHeight - windowBounds.bottom) > (windowHeight * 0.15);
    }
}
