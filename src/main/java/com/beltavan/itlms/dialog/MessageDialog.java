/*
 * Shows a prompt with a fixed title, 250 dp wide, with a confirm button and, when asked, a cancel
 * button. Confirming reports button code 1 to clickListener and always closes the dialog.
 */
package com.beltavan.itlms.dialog;

import android.content.Context;

import com.beltavan.itlms.util.DensityUtils;

public class MessageDialog extends BaseDialog {
    private String defaultTitle = "提示";
    private boolean showNegative;

    public MessageDialog(Context context, String message, boolean showNegative) {
        super(context);
        super.setMessage(message);
        this.showNegative = showNegative;
    }

    @Override
    protected void setupContent() {
        super.setTitle(defaultTitle);
        // Converted here rather than in the constructor. context is already set by then, and
        // onCreate reads the width right after this call.
        super.setWidth(DensityUtils.dpToPx(context, 250.0F));
        super.setPositiveText("确定");//设置"yes"按钮显示文字
        if (showNegative) {
            super.setNegativeText("取消");//设置"no"按钮显示文字
        }
    }

    @Override
    protected boolean onPositiveClick() {
        if (clickListener != null) {
            clickListener.onClick(this, 1);
        }
        return true;
    }

    @Override
    protected void onNegativeClick() {

    }

    @Override
    protected void onDismissed() {

    }
}
