/*
 * Defines a one-method Binder protocol that asks another process for an AuthData given an API key
 * string. A caller wraps a received IBinder with asInterface, which returns either the in-process
 * implementation or a proxy. The proxy writes the interface token and the key into a Parcel, sends
 * transaction TRANSACTION_getAuthData and reads back the reply. On the receiving side onTransact
 * checks the token, reads the key, calls the concrete getAuthData and writes the result.
 * ParcelHelper gives both sides the same nullable encoding: an int 1 followed by the object, or an
 * int 0 for null.
 */
package com.renratro.android.lib.provisioning.sso;

import android.os.Parcelable;
import android.os.RemoteException;

import com.renratro.android.obfuscated.AuthData;

public interface SingleSignOnInterface extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class SingleSignOnStub extends android.os.Binder implements com.renratro.android.lib.provisioning.sso.SingleSignOnInterface {
        /**
         * The proxy writes this token and onTransact enforces it, so the value must match in the
         * peer process or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface";
        static final int TRANSACTION_getAuthData = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public SingleSignOnStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SingleSignOnInterface interface,
         * generating a proxy if needed.
         */
        public static com.renratro.android.lib.provisioning.sso.SingleSignOnInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the stub itself
            // and calls skip marshalling; otherwise a proxy is built around the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SingleSignOnInterface))) {
                return ((SingleSignOnInterface) iin);
            }
            return new SingleSignOnStub.SingleSignOnProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without checking it.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAuthData: {
                    // Reads must follow the proxy's write order: the token, checked above, then
                    // the key string.
                    String apiKey = data.readString();
                    AuthData _result = this.getAuthData(apiKey);
                    // The no-exception header goes before the payload, because the proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    // The flag 1 equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                    // object as a return value; a null result is written as a single 0.
                    ParcelHelper.writeParcelableObject(reply, _result, 1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class SingleSignOnProxy implements com.renratro.android.lib.provisioning.sso.SingleSignOnInterface {
            public android.os.IBinder mRemote;

            public SingleSignOnProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public com.renratro.android.obfuscated.AuthData getAuthData(String apiKey) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                AuthData _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apiKey);
                    // Flags 0 make this a blocking two-way call, so reply is filled when transact
                    // returns.
                    mRemote.transact(SingleSignOnStub.TRANSACTION_getAuthData, data, reply, 0);
                    // If the remote side wrote an exception instead of the no-exception header,
                    // readException rethrows it before any payload is read.
                    reply.readException();
                    _result = (AuthData) ParcelHelper.readParcelableObject(reply, AuthData.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

        }
    }

    AuthData getAuthData(String apiKey) throws RemoteException;

    class ParcelHelper {
        public static Object readParcelableObject(android.os.Parcel reply, Parcelable.Creator parcelableCreator) {
            return readNullableParcelable(reply, parcelableCreator);
        }

        public static void writeParcelableObject(android.os.Parcel reply, Parcelable object, int flags) {
            writeNullableParcelable(reply, object, flags);
        }

        /**
         * Mirrors writeNullableParcelable: a nonzero leading int means an object follows, while
         * zero yields null and reads nothing more.
         */
        public static <T> T readNullableParcelable(android.os.Parcel reply, Parcelable.Creator<T> creator) {
            if (reply.readInt() != 0) {
                return creator.createFromParcel(reply);
            }
            return null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(android.os.Parcel reply, T object, int flags) {
            if (object != null) {
                reply.writeInt(1);
                object.writeToParcel(reply, flags);
            } else {
                reply.writeInt(0);
            }
        }
    }
}
