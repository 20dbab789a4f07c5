package example;

import com.samsung.android.rune.CoreRune;

import java.lang.reflect.Field;

/**
 * Prints CoreRune's switches in the plain JVM, where the stand-ins of stubs/ come before
 * android-all; the feature stores and flags are read from the settings the README names.
 */
public class PrintRune {
    public static void main(String[] args) throws IllegalAccessException {
        for (Field f : CoreRune.class.getFields()) {
            System.out.println(f.getName() + " = " + f.get(null));
        }
    }
}
