package com.qihoo.messenger;

import android.os.Parcel;

import com.qihoo.messenger.annotation.Keep;

/**
 * Writes plain values (arguments and results) into a Parcel and reads them back.
 */
@Keep
public interface MessengerCodec {
    void encode(Parcel parcel, Object value);

    Object decode(Parcel parcel, ClassLoader loader);
}
