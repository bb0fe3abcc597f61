package app.parcel;

import handler.ParcelFieldHandler;

/**
 * Versioned-parcel field writing: fields are started by id, and found again by id when read.
 */
public abstract class ParcelWriterBase {

    public final ParcelFieldHandler intHandler;
    public final ParcelFieldHandler stringHandler;
    public final ParcelFieldHandler objectHandler;

    public ParcelWriterBase(ParcelFieldHandler intHandler, ParcelFieldHandler stringHandler, ParcelFieldHandler objectHandler) {
        this.intHandler = intHandler;
        this.stringHandler = stringHandler;
        this.objectHandler = objectHandler;
    }

    /**
     * The three ParcelFieldHandler caches are meant to be shared with sub-writers.
     */
    public abstract ParcelWriterBase createSubWriter();

    /**
     * True when the field id can be found to read from.
     */
    public abstract boolean seekField(int field);

    /**
     * Fields are written under this id and found again by it when read.
     */
    public abstract void startField(int field);
}
