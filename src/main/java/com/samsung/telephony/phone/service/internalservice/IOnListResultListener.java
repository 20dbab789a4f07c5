package com.samsung.telephony.phone.service.internalservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * A list result from the phone process's internal service. Incoming call barring replies with
 * Bundles, the other requests with lists of strings (operators, CSGs, preferred networks, call
 * forwarding's status, class and number). Written by hand because AIDL marshals a List<Bundle>
 * as Bundles only; this one carries its elements as generic Parcel values.
 */
public interface IOnListResultListener extends IInterface {
    void onResult(boolean success, List<Bundle> result, String error) throws RemoteException;

    abstract class Stub extends Binder implements IOnListResultListener {
        private static final String DESCRIPTOR =
                "com.samsung.telephony.phone.service.internalservice.IOnListResultListener";
        static final int TRANSACTION_RESULT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself, or a Proxy for a listener in another process. */
        public static IOnListResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnListResultListener) {
                return (IOnListResultListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings({"unchecked", "deprecation"})
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_RESULT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean success = data.readInt() != 0;
            List<Bundle> result = data.readArrayList(Stub.class.getClassLoader());
            onResult(success, result, data.readString());
            return true;
        }

        private static class Proxy implements IOnListResultListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(boolean success, List<Bundle> result, String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    data.writeList(result);
                    data.writeString(error);
                    mRemote.transact(TRANSACTION_RESULT, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
