/*
 * A binder interface with a single call. Proxy writes the token, the resource id and the package
 * name, then reads back one int. Stub checks the token, reads the arguments in the same order,
 * calls getHostResourceId and writes the result. asInterface gives the local object in this
 * process and a Proxy otherwise.
 */
package cysalio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host manager's binder: getHostResourceId(id, package) gives the host's resource id for a
 * plug-in package's resource id.
 */
public interface HostManager extends IInterface {
    /**
     * Serves as the interface token on both sides. Changing it on one side alone makes
     * enforceInterface reject every call.
     */
    String DESCRIPTOR = "cysalio.HostManager";

    int getHostResourceId(int id, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements HostManager {
        static final int GET_HOST_RESOURCE_ID = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HostManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof HostManager ? (HostManager) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, including Binder's own transactions, goes to the default handling.
            if (code != GET_HOST_RESOURCE_ID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // id is read before packageName, the order Proxy writes them.
            int result = getHostResourceId(data.readInt(), data.readString());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        static final class Proxy implements HostManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getHostResourceId(int id, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws. Unlike BrowserHelper's proxy, this one reads
                // and recycles the reply itself.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeString(packageName);
                    remote.transact(GET_HOST_RESOURCE_ID, data, reply, 0);
                    reply.readException();
                    // The int is read before finally recycles the reply.
                    return reply.readInt();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
