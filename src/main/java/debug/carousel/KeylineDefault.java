/*
 * A concrete KeylinePosition with no added members, so keylines can be created.
 */
package debug.carousel;

public final class KeylineDefault extends KeylinePosition {}
