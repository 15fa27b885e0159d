/*
 * Writes typed fields into a Parcel in a tagged layout. Each field starts with an int whose low 16
 * bits are the field id and whose high 16 bits are either the field's byte size or 0xFFFF, with
 * the latter followed by a separate size int. Fixed-size values write a known size up front.
 * Bundles, strings, lists, binders and parcelables instead write a placeholder size through
 * writeSizeHeader and patch it with finishSizeHeader once their content is written. An object is
 * framed the same way: beginObjectHeader returns a position that must be passed to
 * finishObjectHeader after all of the object's fields. The nullable writers either leave a null
 * field out entirely or, when writeNull is set, write a header of size 0.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    // 20293 is the id that marks the object header
    public static int beginObjectHeader(Parcel parcel) {
        // Returns the position just after the header, which finishObjectHeader needs in order to
        // patch the size.
        return writeSizeHeader(parcel, 20293);
    }

    public static void finishObjectHeader(Parcel parcel, int headerPosition) {
        finishSizeHeader(parcel, headerPosition);
    }

    public static void writeBoolean(Parcel parcel, int fieldId, boolean value) {
        // A boolean takes a full 4-byte int holding 1 or 0; with field id 3 the header is 3 | 4 <<
        // 16 = 262147.
        writeHeaderWithType(parcel, fieldId, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanObject(Parcel parcel, int fieldId, Boolean value, boolean writeNull) {
        // A null with writeNull false writes nothing, so the field is absent from the parcel.
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            writeHeaderWithType(parcel, fieldId, 4);
            parcel.writeInt(value ? 1 : 0);
        }
    }

    public static void writeBundle(Parcel parcel, int fieldId, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            // fieldId is reused to hold the position after the header, not the id.
            fieldId = writeSizeHeader(parcel, fieldId);
            parcel.writeBundle(value);
            finishSizeHeader(parcel, fieldId);
        }
    }

    public static void writeDoubleObject(Parcel parcel, int fieldId, Double value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            // A double uses size 8, the same as a long.
            writeHeaderWithType(parcel, fieldId, 8);
            parcel.writeDouble(value);
        }
    }

    public static void writeFloat(Parcel parcel, int fieldId, float value) {
        writeHeaderWithType(parcel, fieldId, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatObject(Parcel parcel, int fieldId, Float value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            writeHeaderWithType(parcel, fieldId, 4);
            parcel.writeFloat(value);
        }
    }

    public static void writeIBinder(Parcel parcel, int fieldId, IBinder value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            fieldId = writeSizeHeader(parcel, fieldId);
            parcel.writeStrongBinder(value);
            finishSizeHeader(parcel, fieldId);
        }
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        writeHeaderWithType(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int fieldId, long value) {
        // A long uses size 8, so field id 2 gives a header of 2 | 8 << 16 = 524290.
        writeHeaderWithType(parcel, fieldId, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(Parcel parcel, int fieldId, Long value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            writeHeaderWithType(parcel, fieldId, 8);
            parcel.writeLong(value);
        }
    }

    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            fieldId = writeSizeHeader(parcel, fieldId);
            // The parcelable writes itself inside the size frame, so the patched size covers
            // exactly its bytes.
            value.writeToParcel(parcel, flags);
            finishSizeHeader(parcel, fieldId);
        }
    }

    public static void writeString(Parcel parcel, int fieldId, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            fieldId = writeSizeHeader(parcel, fieldId);
            parcel.writeString(value);
            finishSizeHeader(parcel, fieldId);
        }
    }

    public static void writeStringList(Parcel parcel, int fieldId, List<String> value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            fieldId = writeSizeHeader(parcel, fieldId);
            parcel.writeStringList(value);
            finishSizeHeader(parcel, fieldId);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] values, int flags, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeHeaderWithType(parcel, fieldId, 0);
            }
        } else {
            fieldId = writeSizeHeader(parcel, fieldId);
            int length = values.length;
            // The element count comes first, followed by each element in order.
            parcel.writeInt(length);

            for(int index = 0; index < length; ++index) {
                T t = values[index];
                if (t == null) {
                    // A null element is a lone 0 int, while a non-null element starts with its
                    // byte length.
                    parcel.writeInt(0);
                } else {
                    writeNestedParcelable(parcel, t, flags);
                }
            }

            finishSizeHeader(parcel, fieldId);
        }
    }

    // Writes a header with a placeholder size and returns the position right after it.
    private static int writeSizeHeader(Parcel parcel, int fieldId) {
        // OR with 0xFFFF0000 sets the high 16 bits to 0xFFFF, so only the low 16 bits of fieldId
        // survive. The 0 is a placeholder that finishSizeHeader patches later.
        parcel.writeInt(fieldId | 0xFFFF0000);
        parcel.writeInt(0);
        // Content starts at the returned position, and finishSizeHeader finds the placeholder 4
        // bytes before it.
        return parcel.dataPosition();
    }

    // Writes a presence marker, then the parcelable, then patches the marker with the written size.
    private static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T value, int flags) {
        // Example: a marker at 40 and content from 44 to 60 lead to 16 being written at 40, after
        // which the position returns to 60.
        int markerPosition = parcel.dataPosition();
        parcel.writeInt(1);
        int startPosition = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(markerPosition);
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }

    // Goes back to the placeholder before headerPosition and stores the size written since then.
    private static void finishSizeHeader(Parcel parcel, int headerPosition) {
        // Example: a header at 100 puts the placeholder at 104 and headerPosition at 108. After a
        // string that ends at 140, 32 is written at 104 and the position goes back to 140.
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(headerPosition - 4);
        parcel.writeInt(endPosition - headerPosition);
        parcel.setDataPosition(endPosition);
    }

    // Small sizes go in the upper 16 bits of the header; larger ones follow it as a separate int.
    private static void writeHeaderWithType(Parcel parcel, int fieldId, int size) {
        // Every caller in this class passes 0, 4 or 8, so those calls always take the short form;
        // size 0 marks a null.
        if (size >= 0xFFFF) {
            parcel.writeInt(fieldId | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(fieldId | size << 16);
        }
    }
}
