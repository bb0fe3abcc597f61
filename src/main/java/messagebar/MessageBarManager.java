package messagebar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows one message bar at a time: {@code current} is on screen, {@code next} waits for it to
 * go, and each shown bar is dismissed when its time is up.
 */
public final class MessageBarManager {

    /** Display times for LENGTH_SHORT (-1) and LENGTH_LONG (0). */
    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final int MSG_TIMEOUT = 0;
    /** Dismiss events, as BaseTransientBottomBar.BaseCallback names them. */
    public static final int DISMISS_EVENT_TIMEOUT = 2;

    /**
     * Created lazily on first use; one manager serves every bar.
     */
    private static MessageBarManager instance;

    public final Object lock = new Object();
    /**
     * Timeouts arrive on the main looper, so dismissals run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what != MSG_TIMEOUT) {
            return false;
        }
        handleTimeout((MessageBarRecord) message.obj);
        return true;
    });
    public MessageBarRecord current;
    public MessageBarRecord next;

    public static MessageBarManager getInstance() {
        if (instance == null) {
            instance = new MessageBarManager();
        }
        return instance;
    }

    public boolean isCurrent(MessageBarCallback callback) {
        // Compares by identity; a callback already collected never counts as current.
        return current != null && callback != null && current.callback.get() == callback;
    }

    /**
     * Makes {@code next} current and shows it; a bar whose owner is gone is dropped.
     */
    public void showNext() {
        // Loops so a waiting bar whose owner was collected is skipped instead of blocking the
        // queue.
        while (next != null) {
            current = next;
            next = null;
            MessageBarCallback callback = current.callback.get();
            if (callback != null) {
                callback.show();
                return;
            }
            current = null;
        }
    }

    /**
     * Asks the record's bar to go; false when the bar no longer exists.
     */
    public boolean cancelRecord(MessageBarRecord record, int event) {
        MessageBarCallback callback = record.callback.get();
        if (callback == null) {
            return false;
        }
        // The pending timeout is removed first, so it cannot fire for a bar already leaving.
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    public void scheduleTimeout(MessageBarRecord record) {
        // LENGTH_INDEFINITE (-2) is never timed out; only an explicit dismissal ends it.
        if (record.duration == -2) {
            return;
        }
        // 4000 gives 4000 ms, -1 gives 1500 ms, 0 gives 2750 ms.
        int delay = record.duration > 0 ? record.duration
                : record.duration == -1 ? SHORT_DURATION_MS : LONG_DURATION_MS;
        // Any earlier timeout for this record is dropped, so the time restarts rather than running
        // twice.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), delay);
    }

    /**
     * The bar is on screen: its time starts.
     */
    public void onShown(MessageBarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /**
     * The bar has gone: the waiting one, if any, shows.
     */
    public void onDismissed(MessageBarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                showNext();
            } else if (next != null && next.callback.get() == callback) {
                next = null;
            }
        }
    }

    private void handleTimeout(MessageBarRecord record) {
        synchronized (lock) {
            // A timeout for a record that is no longer queued is ignored.
            if (current == record || next == record) {
                cancelRecord(record, DISMISS_EVENT_TIMEOUT);
            }
        }
    }
}
