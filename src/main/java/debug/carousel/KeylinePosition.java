/*
 * Holds a keyline's position and size; the debug decoration draws its line at position.
 */
package debug.carousel;

public abstract class KeylinePosition {
    public float position;
    public float size;
}
