/*
 * Stand-in for the ad mediation SDK (an ad service, not served): reads a numeric ad slot id.
 */
package adapter.util;

public final class AdUtils {
    private AdUtils() {
    }

    public static long toLong(String value) {
        return Long.parseLong(value.trim());
    }
}
