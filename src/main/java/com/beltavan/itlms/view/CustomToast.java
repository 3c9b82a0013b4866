/*
 * Shows a one-message Toast, optionally pinned bottom-center at a given vertical offset; each show
 * call builds a new Toast from the stored context and text.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 显示一段文字的 Toast，可指定距底部的偏移
 */
public class CustomToast {

    private Context context;
    private String message;
    private int yOffset;
    /**
     * Tells an explicit offset, even 0, apart from the two-argument constructor, which keeps the
     * system default position.
     */
    private boolean hasOffset = false;

    public CustomToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public CustomToast(Context context, String message, int yOffset) {
        this(context, message);
        this.yOffset = yOffset;
        this.hasOffset = true;
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public void show(int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        if (hasOffset) {
            // 底部居中，再向上偏移
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        toast.show();
    }
}
