package cysalio;

import android.os.Parcel;

/**
 * Plain values through Parcel's own value format: primitives, strings, Bundles, Parcelables,
 * lists, maps and arrays of them.
 */
public final class MessengerSerializer {
    public void write(Parcel parcel, Object value) {
        parcel.writeValue(value);
    }

    public Object read(Parcel parcel, ClassLoader loader) {
        return parcel.readValue(loader);
    }
}
