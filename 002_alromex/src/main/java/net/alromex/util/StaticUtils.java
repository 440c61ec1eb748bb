package net.alromex.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Shared helpers for the utility classes.
 */
class StaticUtils {

    /**
     * Created on first use; SecureRandom is safe to share between threads.
     */
    private static volatile SecureRandom secureRandom;

    private StaticUtils() {
    }

    static Random getSecureRandom() {
        SecureRandom r = secureRandom;
        if (r == null) {
            synchronized (StaticUtils.class) {
                r = secureRandom;
                if (r == null) {
                    r = new SecureRandom();
                    secureRandom = r;
                }
            }
        }
        return r;
    }
}
