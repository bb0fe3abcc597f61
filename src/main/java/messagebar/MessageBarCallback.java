package messagebar;

/**
 * How MessageBarManager shows a queued bar and dismisses it.
 */
public interface MessageBarCallback {

    void show();

    /**
     * The event is one of BaseCallback's dismiss events.
     */
    void dismiss(int event);
}
