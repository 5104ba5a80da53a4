/*
 * Reads an integer system property with Integer.getInteger, which falls back to 0 when the
 * property is absent or is not a decimal integer.
 */
package com.draritia.app.info;

/**
 * The app's numeric flag, read from the system property "com.draritia.flag"; a negative value
 * means the flag is set, and a missing property gives 0.
 */
public class FlagSource {
    public static int getValue() {
        return Integer.getInteger("com.draritia.flag", 0);
    }
}
