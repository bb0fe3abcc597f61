package app.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * A popup window, its handler and the runnable that resizes it after a held press.
 */
public final class PopupAnchor {

    public final PopupWindow popup;
    /**
     * Bound to the main looper, so resizeRunnable always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable resizeRunnable;

    public PopupAnchor(Context context) {
        this.popup = new PopupWindow(context);
        this.resizeRunnable = () -> {
            // The popup no longer needs the input method; update() applies the new mode to a popup
            // already showing.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.update();
        };
    }
}
