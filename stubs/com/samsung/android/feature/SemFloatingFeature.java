/*
 * Stand-in, for running on a host, for the device's floating-feature store: the features are the
 * plain key=value lines of the file that the system property "floating.feature.file" names.
 */
package com.samsung.android.feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SemFloatingFeature {
    private static SemFloatingFeature sInstance;

    private final Map<String, String> mFeatures = read(System.getProperty("floating.feature.file"));

    public static synchronized SemFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemFloatingFeature();
        }
        return sInstance;
    }

    public String getString(String tag) {
        return getString(tag, "");
    }

    public String getString(String tag, String defaultValue) {
        return mFeatures.getOrDefault(tag, defaultValue);
    }

    public boolean getBoolean(String tag) {
        return Boolean.parseBoolean(mFeatures.get(tag));
    }

    /**
     * Reads the key=value lines of a file; a line without '=' is skipped, and no file gives no
     * features.
     */
    static Map<String, String> read(String file) {
        Map<String, String> features = new HashMap<>();
        if (file == null) {
            return features;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    features.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return features;
    }
}
