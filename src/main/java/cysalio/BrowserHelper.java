/*
 * An AIDL-style binder interface. Stub is the serving side and sends each transaction code to one
 * of the five abstract methods, while Proxy is the calling side and packs each call into a Parcel.
 * Every call writes the interface token, then the key, then any further arguments, so both sides
 * must keep that order and the code numbering identical. asInterface returns the local object when
 * the binder lives in this process, so such calls skip parceling.
 */
package cysalio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's browser-helper binder: night mode, its brightness and the theme colour, each
 * asked for with key 0.
 */
public interface BrowserHelper extends IInterface {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface in Stub, so both
     * ends must use the same string.
     */
    String DESCRIPTOR = "com.qihoo.browpf.IBrowserHelper";

    int getNightModeBrightnessValue(int key) throws RemoteException;

    String getThemeColor(int key) throws RemoteException;

    boolean isNightMode(int key) throws RemoteException;

    void setNightModeBrightnessValue(int key, int value) throws RemoteException;

    void setThemeMode(int key, int mode, String colorHex) throws RemoteException;

    abstract class Stub extends Binder implements BrowserHelper {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION. onTransact's range check relies on
         * this, so a new call must take the next number.
         */
        static final int GET_NIGHT_MODE_BRIGHTNESS = FIRST_CALL_TRANSACTION;
        static final int GET_THEME_COLOR = FIRST_CALL_TRANSACTION + 1;
        static final int IS_NIGHT_MODE = FIRST_CALL_TRANSACTION + 2;
        static final int SET_NIGHT_MODE_BRIGHTNESS = FIRST_CALL_TRANSACTION + 3;
        static final int SET_THEME_MODE = FIRST_CALL_TRANSACTION + 4;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BrowserHelper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface here, so a Proxy wraps it.
            return local instanceof BrowserHelper ? (BrowserHelper) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the five, such as Binder's own interface query, go to the default
            // handling.
            if (code < GET_NIGHT_MODE_BRIGHTNESS || code > SET_THEME_MODE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The key is read before the switch because every call writes it first.
            int key = data.readInt();
            switch (code) {
                case GET_NIGHT_MODE_BRIGHTNESS:
                    int brightness = getNightModeBrightnessValue(key);
                    reply.writeNoException();
                    reply.writeInt(brightness);
                    return true;
                case GET_THEME_COLOR:
                    String color = getThemeColor(key);
                    reply.writeNoException();
                    reply.writeString(color);
                    return true;
                case IS_NIGHT_MODE:
                    boolean nightMode = isNightMode(key);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 or 0, and Proxy.isNightMode reads any non-zero
                    // value as true.
                    reply.writeInt(nightMode ? 1 : 0);
                    return true;
                case SET_NIGHT_MODE_BRIGHTNESS:
                    setNightModeBrightnessValue(key, data.readInt());
                    reply.writeNoException();
                    return true;
                // After the range check this branch can only be SET_THEME_MODE. It reads mode and
                // then the colour string, in the order Proxy writes them.
                default:
                    setThemeMode(key, data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        static final class Proxy implements BrowserHelper {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the reply Parcel unread, with readException already applied; the caller
             * reads the result and recycles it. Only data is recycled here. Integer arguments are
             * written as ints, and any other argument is cast to String.
             */
            private Parcel call(int code, int key, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flag 0 makes a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the serving side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getNightModeBrightnessValue(int key) throws RemoteException {
                Parcel reply = call(GET_NIGHT_MODE_BRIGHTNESS, key);
                int value = reply.readInt();
                reply.recycle();
                return value;
            }

            @Override
            public String getThemeColor(int key) throws RemoteException {
                Parcel reply = call(GET_THEME_COLOR, key);
                String value = reply.readString();
                reply.recycle();
                return value;
            }

            @Override
            public boolean isNightMode(int key) throws RemoteException {
                Parcel reply = call(IS_NIGHT_MODE, key);
                boolean value = reply.readInt() != 0;
                reply.recycle();
                return value;
            }

            @Override
            public void setNightModeBrightnessValue(int key, int value) throws RemoteException {
                // Nothing comes back, so the reply is recycled at once.
                call(SET_NIGHT_MODE_BRIGHTNESS, key, value).recycle();
            }

            @Override
            public void setThemeMode(int key, int mode, String colorHex) throws RemoteException {
                call(SET_THEME_MODE, key, mode, colorHex).recycle();
            }
        }
    }
}
