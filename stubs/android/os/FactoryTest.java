/*
 * Stand-in, for running on a host, for the framework's android.os.FactoryTest: whether the device
 * runs in factory mode comes from the system property "factory.mode".
 */
package android.os;

public final class FactoryTest {
    public static boolean isFactoryMode() {
        return Boolean.getBoolean("factory.mode");
    }
}
