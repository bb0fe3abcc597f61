package messagebar;

import java.lang.ref.WeakReference;

/**
 * One bar in MessageBarManager's queue: its display time and a weak hold on its callback.
 */
public final class MessageBarRecord {

    public int duration;
    /**
     * Weak, so a queued record never keeps its bar alive; a collected bar is skipped.
     */
    public final WeakReference<MessageBarCallback> callback;

    public MessageBarRecord(int duration, MessageBarCallback callback) {
        this.duration = duration;
        this.callback = new WeakReference<>(callback);
    }
}
