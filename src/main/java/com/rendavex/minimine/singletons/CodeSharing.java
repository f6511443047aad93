package com.rendavex.minimine.singletons;

/**
 * Share codes: whole numbers written in base 36.
 */
public class CodeSharing {

    /**
     * The largest multiple of 20000 that is still a six-character code ("zzzzzz" is 36^6 - 1).
     * Divided by 20000 it gives 108839, which fits in an int.
     */
    public static final long MaxCode = 2176780000L;

    /**
     * Lower-case digits and letters, e.g. 60000 gives "1aao".
     */
    public static String base36Encode(long value) {
        return Long.toString(value, 36);
    }
}
