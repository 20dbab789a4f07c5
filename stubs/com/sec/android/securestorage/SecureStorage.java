/*
 * Stand-in, for running on a host, for the device's secure storage: named byte arrays kept in a
 * store shared by the whole process (in memory, so always supported).
 */
package com.sec.android.securestorage;

import java.util.HashMap;
import java.util.Map;

public class SecureStorage {
    private static final Map<String, byte[]> sStore = new HashMap<>();

    public static boolean isSupported() {
        return true;
    }

    public byte[] getByteArray(String name) throws SecureStorageException {
        synchronized (sStore) {
            byte[] data = sStore.get(name);
            if (data == null) {
                throw new SecureStorageException("Error: input data are incorrect");
            }
            return data.clone();
        }
    }

    public void put(String name, byte[] data) {
        synchronized (sStore) {
            sStore.put(name, data.clone());
        }
    }

    public static class SecureStorageException extends Exception {
        public SecureStorageException(String message) {
            super(message);
        }
    }
}
