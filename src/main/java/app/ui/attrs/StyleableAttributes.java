/*
 * Holds a single shared, ordered table of thirteen int attribute ids and nothing else.
 */
package app.ui.attrs;

public abstract class StyleableAttributes {

    public static final int attributeIds[] = {
            0x0101013f, 0x01010140, 0x7f030096, 0x7f030097,
            0x7f030098, 0x7f03009a, 0x7f03009b, 0x7f03009c,
            0x7f03012a, 0x7f03012b, 0x7f03012d, 0x7f03012e,
            0x7f030130
    };

}
