package app.history;

/**
 * The history screen, as its rows hold it.
 */
public interface HistoryHost {
}
