package colors;

/**
 * Scratch space for colour blending, one array per thread.
 */
public final class ColorUtil {

    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    private ColorUtil() {
    }
}
