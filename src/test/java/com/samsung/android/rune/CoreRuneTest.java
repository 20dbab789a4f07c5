/*
 * Checks that CoreRune's public static boolean switches are computed, when the class initialises,
 * from a features file and from system properties. Each test writes the file, points the two file
 * properties at it and sets the three flag properties to one value. It then loads CoreRune in a
 * new class loader, so its static initialisation runs again, and reads the switches by reflection.
 * After each test the properties are cleared.
 */
package com.samsung.android.rune;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

/** Runs in the plain JVM, where the host stand-ins come before android-all. */
public class CoreRuneTest {
    /**
     * The two names ending in ".file" get the temp file's path, and the other three get flagsOn as
     * "true" or "false".
     */
    private static final String[] PROPERTIES = {"floating.feature.file", "csc.feature.file",
            "applock.supported", "debug.productdev", "factory.mode"};

    @After
    public void clearProperties() {
        for (String p : PROPERTIES) {
            // System properties are JVM-wide, so without this a value would carry into the next
            // test's initialisation of CoreRune.
            System.clearProperty(p);
        }
    }

    /** Initialises CoreRune afresh in its own class loader, reading the given features file. */
    private static Class<?> coreRune(String features, boolean flagsOn) throws Exception {
        Path file = Files.createTempFile("features", ".txt");
        Files.writeString(file, features);
        file.toFile().deleteOnExit();
        for (String p : PROPERTIES) {
            System.setProperty(p, p.endsWith(".file") ? file.toString() : String.valueOf(flagsOn));
        }
        URL classes = CoreRune.class.getProtectionDomain().getCodeSource().getLocation();
        // The platform loader as parent does not hold CoreRune, so the class is defined anew from
        // its own code location rather than reused, already initialised, from the test's loader.
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader());
        // Passing true runs the static initialisers at once, so the properties set above are the
        // ones read.
        return Class.forName(CoreRune.class.getName(), true, loader);
    }

    private static void assertFlags(Class<?> rune, boolean expected, String... names) throws Exception {
        for (String name : names) {
            // getField finds only public fields, and a null receiver works because the switches
            // are static; the switch name is the failure message.
            assertEquals(name, expected, rune.getField(name).getBoolean(null));
        }
    }

    @Test
    public void computedSwitchesFollowTheFeatureStores() throws Exception {
        Class<?> rune = coreRune("SEC_FLOATING_FEATURE_FRAMEWORK_CONFIG_NAVIGATION_BAR_THEME=SupportForceTouch,SupportCustomBgColor\n"
                + "CscFeature_Framework_ConfigOpSetupWizard=VZW\n"
                + "CscFeature_Framework_ConfigActionForMultiPowerPress=panicmode\n"
                + "SEC_FLOATING_FEATURE_COMMON_CONFIG_DEF_PERFORMANCE_MODE=HIGH\n"
                + "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE=TRUE\n", true);
        assertFlags(rune, true, "FW_NAVBAR_FORCE_TOUCH", "FW_NAVBAR_CUSTOM_COLOR", "FW_VZW_SETUP_WIZARD",
                "FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL", "FW_HIGH_PERFORMANCE_MODE", "SAFE_DEBUG",
                "FW_FORCE_DISPLAY_CUTOUT_MODE", "MD_DEBUG_LOG", "MD_DEX_EMULATOR", "FW_AMS_WHO_LET_THE_DOG_LOG",
                "FW_SET_DRAWS_SYSTEM_BAR_BACKGROUNDS_IN_FACTORY_MODE", "SUPPORT_APPLOCK", "FW_SA_LOGGING",
                "SYSPERF_SLUGGISH_BIGDATA_REPORT", "MW_FREEFORM_USAGE_LOGGING", "MW_SPLIT_USAGE_LOGGING",
                "MD_DEX_USAGE_LOGGING");
        // The theme key is present, yet this switch stays off with these values.
        assertFlags(rune, false, "FW_NAVBAR_DEFAULT_LIGHT");
    }

    @Test
    public void missingKeysAndOtherCasesLeaveFlagsOff() throws Exception {
        // The lowercase values and flagsOn false must leave every switch off, so the test expects
        // matching to respect case.
        Class<?> rune = coreRune("SEC_FLOATING_FEATURE_FRAMEWORK_CONFIG_NAVIGATION_BAR_THEME=supportforcetouch\n"
                + "CscFeature_Framework_ConfigOpSetupWizard=vzw\n", false);
        assertFlags(rune, false, "FW_NAVBAR_FORCE_TOUCH", "FW_NAVBAR_CUSTOM_COLOR", "FW_VZW_SETUP_WIZARD",
                "FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL", "FW_HIGH_PERFORMANCE_MODE", "SAFE_DEBUG",
                "MD_DEBUG_LOG", "FW_SET_DRAWS_SYSTEM_BAR_BACKGROUNDS_IN_FACTORY_MODE", "SUPPORT_APPLOCK",
                "FW_SA_LOGGING", "MD_DEX_USAGE_LOGGING");
    }
}
