package handler;

import java.util.HashMap;

/**
 * A cache, by class name, that parcel writers and their sub-writers share.
 */
public final class ParcelFieldHandler extends HashMap<String, Object> {
}
