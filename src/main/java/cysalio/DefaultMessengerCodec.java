/*
 * Implements the codec by handing each encode and decode straight to the MessengerSerializer given
 * at construction, adding no state or format of its own.
 */
package cysalio;

import android.os.Parcel;

import com.qihoo.messenger.MessengerCodec;

public final class DefaultMessengerCodec implements MessengerCodec {
    private final MessengerSerializer serializer;

    public DefaultMessengerCodec(MessengerSerializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public void encode(Parcel parcel, Object value) {
        serializer.write(parcel, value);
    }

    @Override
    public Object decode(Parcel parcel, ClassLoader loader) {
        return serializer.read(parcel, loader);
    }
}
