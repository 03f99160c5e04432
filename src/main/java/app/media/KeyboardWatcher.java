/*
 * Reports soft-keyboard show and hide changes to a listener. It watches global layout passes on
 * the activity's content root and compares the visible window frame with the root view height. The
 * static attach and detach keep at most one watcher per listener in a shared map. attach first
 * detaches any earlier watcher for the same listener, and release unhooks the layout listener so
 * the view stops calling back.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {


    public View rootView;
    public float density;
    public OnKeyboardVisibilityChangedListener listener;
    /**
     * Null until the first layout pass, so the first pass always reports, whether the keyboard is
     * shown or hidden; later passes report only when the state flips.
     */
    public Boolean lastVisible = null;

    public static HashMap<OnKeyboardVisibilityChangedListener, KeyboardWatcher> instances =
            new HashMap<>();

    public KeyboardWatcher(Activity act, OnKeyboardVisibilityChangedListener listener) {
        this.listener = listener;

        // Takes the first child of android.R.id.content, so the activity must already have its
        // content view set.
        rootView = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    public static void attach(Activity act, OnKeyboardVisibilityChangedListener listener) {
        detach(listener);
        instances.put(listener, new KeyboardWatcher(act, listener));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void detach(OnKeyboardVisibilityChangedListener listener) {
        if (instances.containsKey(listener)) {
            instances.get(listener).release();
            instances.remove(listener);
        }
    }

    public final void release() {
        listener = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        int screenHeight = rootView.getRootView().getHeight();
        int heightDiff = screenHeight - (visibleFrame.bottom - visibleFrame.top);

        // The keyboard counts as visible when it covers more than 200dp
        boolean visible = heightDiff / density > 200;
        if (listener != null && (lastVisible == null || visible != lastVisible)) {
            lastVisible = visible;
            listener.onVisibilityChanged(visible);
        }
    }

    public interface OnKeyboardVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }
}
