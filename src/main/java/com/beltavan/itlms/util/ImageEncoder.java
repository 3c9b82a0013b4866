/*
 * Compresses a bitmap to JPEG at quality 100 and returns it as single-line Base64, or an empty
 * string for a null bitmap.
 */
package com.beltavan.itlms.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64
 */
public class ImageEncoder {

    /**
     * 以 JPEG 压缩后转成不换行的 Base64 文本
     */
    public static String encodeToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels are not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
