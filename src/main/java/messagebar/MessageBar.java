package messagebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.valrolio.safelinkchecker.R;

/**
 * A snackbar whose queue and timing MessageBarManager keeps. It goes on screen and off again
 * through the bottom bar's public show and dismiss, with an indefinite time of its own.
 */
public final class MessageBar extends BaseTransientBottomBar<MessageBar> {

    /** The snackbar button and text styles; when both resolve, the material layout is used. */
    public static final int[] THEME_ATTRS = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};

    public final ViewGroup view;
    public final AccessibilityManager accessibilityManager;
    /** LENGTH_SHORT (-1), LENGTH_LONG (0), LENGTH_INDEFINITE (-2) or milliseconds. */
    public int duration = LENGTH_SHORT;
    /**
     * The manager matches bars by this object's identity, so it must stay the same for the bar's
     * life.
     */
    public final MessageBarCallback managerCallback = new MessageBarCallback() {
        @Override
        public void show() {
            MessageBar.super.show();
        }

        @Override
        public void dismiss(int event) {
            // Passes the event on, so callbacks learn why the bar went, for example a timeout.
            dispatchDismiss(event);
        }
    };

    public MessageBar(Context context, ViewGroup parent, View content,
            com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(context, parent, content, contentViewCallback);
        this.view = (ViewGroup) getView();
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Indefinite, so the bar never times itself out; MessageBarManager dismisses it when its
        // own time is up.
        setDuration(LENGTH_INDEFINITE);
        addCallback(new BaseCallback<MessageBar>() {
            @Override
            public void onShown(MessageBar bar) {
                // The manager starts this bar's timeout only once it is actually on screen.
                MessageBarManager.getInstance().onShown(managerCallback);
            }

            @Override
            public void onDismissed(MessageBar bar, int event) {
                // Lets the manager clear this bar and show the waiting one.
                MessageBarManager.getInstance().onDismissed(managerCallback);
            }
        });
    }
}
