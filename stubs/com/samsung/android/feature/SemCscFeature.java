/*
 * Stand-in, for running on a host, for the device's CSC (carrier) feature store: the features are
 * the plain key=value lines of the file that the system property "csc.feature.file" names.
 */
package com.samsung.android.feature;

import java.util.Map;

public class SemCscFeature {
    private static SemCscFeature sInstance;

    private final Map<String, String> mFeatures = SemFloatingFeature.read(System.getProperty("csc.feature.file"));

    public static synchronized SemCscFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemCscFeature();
        }
        return sInstance;
    }

    public String getString(String tag) {
        return mFeatures.getOrDefault(tag, "");
    }

    public boolean getBoolean(String tag) {
        return Boolean.parseBoolean(mFeatures.get(tag));
    }
}
