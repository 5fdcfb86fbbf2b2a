/*
 * Moves focus onto or off a view and shows or hides the soft keyboard for it through the
 * InputMethodManager. The EditText variants act after a delay, 400 ms by default. They schedule a
 * task on a new Timer thread that keeps only a weak reference to the field. showInputSoft2 and
 * hideInputSoft2 act at once on any view.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SoftkeyboardUtil {
    public static void requestFocus(View contentView) {
        if (contentView != null) {
            // The view is made focusable, also in touch mode, before requestFocus, because
            // requestFocus does nothing for a view that cannot take focus.
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.requestFocus();
        }
    }

    public static void clearFocus(View contentView) {
        if (contentView != null) {
            contentView.setFocusable(false);
            contentView.setFocusableInTouchMode(false);
            contentView.clearFocus();
        }
    }

    public static void showInputSoft(EditText editText) {
        showInputSoft(400, editText);
    }

    public static void hideInputSoft(EditText editText) {
        hideInputSoft(400, editText);
    }

    /**
     * Each call starts its own Timer; a null field schedules nothing.
     */
    public static void showInputSoft(long delay, EditText editText) {
        if (editText == null) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new MyTimerTask(editText, true), delay);
    }

    public static void hideInputSoft(long delay, EditText editText) {
        if (editText == null) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new MyTimerTask(editText, false), delay);
    }

    public static void hideInputSoft2(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputSoft2(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideInputSoft2.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    private static class MyTimerTask extends TimerTask {

        /**
         * The reference is weak so that a pending task does not keep the field, and through its
         * context the screen, from being collected. If the reference has been cleared, run does
         * nothing.
         */
        private WeakReference<View> weakReference;
        private boolean showSoftKeyboard;

        public MyTimerTask(View view, boolean showSoftKeyboard) {
            weakReference = new WeakReference<View>(view);
            this.showSoftKeyboard = showSoftKeyboard;
        }

        @Override
        public void run() {
            // The cast to EditText holds because both scheduling methods only pass an EditText,
            // even though the constructor takes any View.
            EditText editText = (EditText) weakReference.get();
            if (editText != null) {
                handleSoftKeyboard(showSoftKeyboard, editText);
            }
        }

        private void handleSoftKeyboard(boolean showSoftKeyboard, EditText editText) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (showSoftKeyboard) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
}
