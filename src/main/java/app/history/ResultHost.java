package app.history;

/**
 * The result screen, as the suggestion rows hold it.
 */
public interface ResultHost {
}
