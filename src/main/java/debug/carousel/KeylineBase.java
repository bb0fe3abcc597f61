package debug.carousel;

/**
 * A carousel helper with the index of the orientation it serves.
 */
public abstract class KeylineBase {

    /**
     * Fixed at construction.
     */
    public final int index;

    public KeylineBase(int index) {
        this.index = index;
    }
}
