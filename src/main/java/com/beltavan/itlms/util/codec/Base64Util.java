/*
 * Delegates byte-array Base64 decoding to android.util.Base64, which throws
 * IllegalArgumentException on malformed input.
 */
package com.beltavan.itlms.util.codec;

import android.util.Base64;

/**
 * Base64 解码，flags 同 android.util.Base64
 */
public class Base64Util {

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
