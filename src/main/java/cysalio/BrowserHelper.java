package cysalio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's browser-helper binder: getType(0) night-mode brightness, getTitle(0) theme colour,
 * isLocked(0) night mode, setState(0, v) sets the brightness, setAttribute(0, mode, colour) the
 * theme.
 */
public interface BrowserHelper extends IInterface {
    String DESCRIPTOR = "com.qihoo.browpf.IBrowserHelper";

    int getType(int key) throws RemoteException;

    String getTitle(int key) throws RemoteException;

    boolean isLocked(int key) throws RemoteException;

    void setState(int key, int value) throws RemoteException;

    void setAttribute(int key, int value, String text) throws RemoteException;

    abstract class Stub extends Binder implements BrowserHelper {
        static final int GET_TYPE = FIRST_CALL_TRANSACTION;
        static final int GET_TITLE = FIRST_CALL_TRANSACTION + 1;
        static final int IS_LOCKED = FIRST_CALL_TRANSACTION + 2;
        static final int SET_STATE = FIRST_CALL_TRANSACTION + 3;
        static final int SET_ATTRIBUTE = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BrowserHelper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BrowserHelper ? (BrowserHelper) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < GET_TYPE || code > SET_ATTRIBUTE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int key = data.readInt();
            switch (code) {
                case GET_TYPE:
                    int type = getType(key);
                    reply.writeNoException();
                    reply.writeInt(type);
                    return true;
                case GET_TITLE:
                    String title = getTitle(key);
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case IS_LOCKED:
                    boolean locked = isLocked(key);
                    reply.writeNoException();
                    reply.writeInt(locked ? 1 : 0);
                    return true;
                case SET_STATE:
                    setState(key, data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    setAttribute(key, data.readInt(), data.readString());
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
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getType(int key) throws RemoteException {
                Parcel reply = call(GET_TYPE, key);
                int value = reply.readInt();
                reply.recycle();
                return value;
            }

            @Override
            public String getTitle(int key) throws RemoteException {
                Parcel reply = call(GET_TITLE, key);
                String value = reply.readString();
                reply.recycle();
                return value;
            }

            @Override
            public boolean isLocked(int key) throws RemoteException {
                Parcel reply = call(IS_LOCKED, key);
                boolean value = reply.readInt() != 0;
                reply.recycle();
                return value;
            }

            @Override
            public void setState(int key, int value) throws RemoteException {
                call(SET_STATE, key, value).recycle();
            }

            @Override
            public void setAttribute(int key, int value, String text) throws RemoteException {
                call(SET_ATTRIBUTE, key, value, text).recycle();
            }
        }
    }
}
