/*
 * Carries one request's result across Binder as a success flag, a typed value and an error string,
 * in four overloaded forms. A caller in another process gets a Proxy from Stub.asInterface. Each
 * Proxy call writes the interface token, the success flag as an int, its own values and then the
 * error string, and sends them one-way under the transaction code for that form. Stub.onTransact
 * checks the token, reads the flag, reads the values in the same order and calls the matching
 * overload. The Proxy and onTransact must keep the same write and read order for each code, or
 * values land in the wrong arguments.
 */
package com.samsung.telephony.phone.service.internalservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A request's result from the phone process's internal service, in one of four forms. Written by
 * hand because AIDL has no overloads. Each request replies in one form, and a Stub overrides the
 * form of its request; the forms it does not override are ignored.
 */
public interface IOnResultListener extends IInterface {
    void onResult(boolean success, int result, String error) throws RemoteException;

    void onResult(boolean success, int result1, int result2, String error) throws RemoteException;

    void onResult(boolean success, boolean result, String error) throws RemoteException;

    void onResult(boolean success, byte[] result, String error) throws RemoteException;

    abstract class Stub extends Binder implements IOnResultListener {
        private static final String DESCRIPTOR =
                "com.samsung.telephony.phone.service.internalservice.IOnResultListener";
        /**
         * The four codes run consecutively from FIRST_CALL_TRANSACTION. onTransact range-checks
         * with TRANSACTION_RESULT_INT and TRANSACTION_RESULT_BYTES as the bounds, so a new form
         * needs a code after BYTES and a moved upper bound.
         */
        static final int TRANSACTION_RESULT_INT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_RESULT_INT_INT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_RESULT_BOOLEAN = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_RESULT_BYTES = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object itself, so a caller in the same process calls it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself, or a Proxy for a listener in another process. */
        public static IOnResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnResultListener) {
                return (IOnResultListener) iin;
            }
            // Any binder whose local interface is not this type, including every remote binder, is
            // wrapped so that calls are marshalled through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The default bodies do nothing, so a reply arriving in a form the subclass did not
         * override is dropped without notice.
         */
        @Override
        public void onResult(boolean success, int result, String error) {
        }

        @Override
        public void onResult(boolean success, int result1, int result2, String error) {
        }

        @Override
        public void onResult(boolean success, boolean result, String error) {
        }

        @Override
        public void onResult(boolean success, byte[] result, String error) {
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is Binder's descriptor query; it is answered here so it never
            // reaches the range check below.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_RESULT_INT || code > TRANSACTION_RESULT_BYTES) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws SecurityException when the token written by the sender does
            // not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // Booleans travel as ints, 1 for true and 0 for false, because start and the boolean
            // form write them with writeInt.
            boolean success = data.readInt() != 0;
            // Arguments are read in the order the Proxy wrote them.
            switch (code) {
                case TRANSACTION_RESULT_INT:
                    onResult(success, data.readInt(), data.readString());
                    break;
                case TRANSACTION_RESULT_INT_INT:
                    onResult(success, data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_RESULT_BOOLEAN:
                    onResult(success, data.readInt() != 0, data.readString());
                    break;
                // Only TRANSACTION_RESULT_BYTES can get here, because the range check has already
                // passed every other code to super.
                default:
                    onResult(success, data.createByteArray(), data.readString());
                    break;
            }
            return true;
        }

        private static class Proxy implements IOnResultListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(boolean success, int result, String error) throws RemoteException {
                Parcel data = start(success);
                data.writeInt(result);
                send(TRANSACTION_RESULT_INT, data, error);
            }

            @Override
            public void onResult(boolean success, int result1, int result2, String error) throws RemoteException {
                Parcel data = start(success);
                data.writeInt(result1);
                data.writeInt(result2);
                send(TRANSACTION_RESULT_INT_INT, data, error);
            }

            @Override
            public void onResult(boolean success, boolean result, String error) throws RemoteException {
                Parcel data = start(success);
                data.writeInt(result ? 1 : 0);
                send(TRANSACTION_RESULT_BOOLEAN, data, error);
            }

            @Override
            public void onResult(boolean success, byte[] result, String error) throws RemoteException {
                Parcel data = start(success);
                data.writeByteArray(result);
                send(TRANSACTION_RESULT_BYTES, data, error);
            }

            /**
             * Every form starts with the same token and flag, and onTransact reads both before it
             * switches on the code.
             */
            private static Parcel start(boolean success) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(success ? 1 : 0);
                return data;
            }

            /** One-way, like every listener call: the service does not wait for the client. */
            private void send(int code, Parcel data, String error) throws RemoteException {
                // The error string goes last in every form, matching the final readString in each
                // onTransact case.
                data.writeString(error);
                try {
                    // With FLAG_ONEWAY there is no reply parcel, so null is passed, and transact
                    // returns without waiting for the listener to run.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The Parcel obtained in start goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
