package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import handler.ParcelFieldHandler;

/**
 * An override of {@link ParcelWriterBase} which has methods to write the data into the underlying
 * {@link Parcel}.
 */
public final class ParcelWriter extends ParcelWriterBase {

    public final Parcel parcel;
    public final SparseIntArray offsets = new SparseIntArray();
    public final int end;
    public final int start;
    public int currentField = -1;
    public int nextField = -1;
    public int position;
    public final String prefix;

    /**
     * Writes from the parcel's current position up to its current data size, with no prefix.
     */
    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ParcelFieldHandler(), new ParcelFieldHandler(), new ParcelFieldHandler());
    }

    public ParcelWriter(Parcel parcel, int start, int length, String prefix, ParcelFieldHandler intHandler, ParcelFieldHandler stringHandler, ParcelFieldHandler objectHandler) {
        super(intHandler, stringHandler, objectHandler);
        this.parcel = parcel;
        this.start = start;
        this.end = length;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public ParcelWriter createSubWriter() {
        int position = parcel.dataPosition();
        int end = this.position == start ? this.end : this.position;
        return new ParcelWriter(parcel, position, end, prefix + "  ", intHandler,
                stringHandler, objectHandler);
    }

    /**
     * Seeks the position of {@code field}.
     *
     * @return true if the field exists
     */
    @Override
    public boolean seekField(int field) {
        // Walks length-prefixed records: each holds its total length, then its field id, so adding
        // len lands on the next record. The last record's length is never back-filled and stays 0:
        // it runs to the end.
        while (position < end) {
            if (nextField == field) {
                return true;
            }
            // Stops early once the last field read is past the wanted one.
            if (nextField > field) {
                return false;
            }
            parcel.setDataPosition(position);
            int len = parcel.readInt();
            nextField = parcel.readInt();
            position += len > 0 ? len : end - position;
        }
        return nextField == field;
    }

    @Override
    public void startField(int field) {
        // Back-fills the length slot of the previous field with the bytes written since its start,
        // then returns to the write position.
        if (currentField >= 0) {
            int offset = offsets.get(currentField);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(offset);
            parcel.writeInt(dataPosition - offset);
            parcel.setDataPosition(dataPosition);
        }
        currentField = field;
        // Records where this field's length placeholder sits, so the next startField can patch it.
        offsets.put(field, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(field);
    }

}
