/*
 * Stand-in, for running on a host, for the framework's android.os.Debug: whether this is a
 * product-dev build comes from the system property "debug.productdev".
 */
package android.os;

public final class Debug {
    public static boolean semIsProductDev() {
        return Boolean.getBoolean("debug.productdev");
    }
}
