/*
 * Provides a template dialog whose subclasses supply the title, message, button texts and size
 * from setupContent. onCreate calls setupContent right after inflating the shared layout and
 * before any of those values are read. onCreate then shows either the message area or a custom
 * view, hides buttons that have no text, sizes the window and styles the buttons by how many
 * remain. The button listeners route clicks to the abstract hooks, and the installed dismiss
 * listener runs cleanup and then forwards the event.
 */
package com.beltavan.itlms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;

public abstract class BaseDialog extends Dialog {

    protected Context context;
    private String positiveText;
    private String negativeText;
    private CharSequence title;
    private String message;
    private boolean fullScreen = false;
    private int width = 0;
    private int height = 0;
    private int minWidth = 0;
    private int minHeight = 0;
    private int margin = 0;
    private final int unsetValue = -1;
    protected Button positiveButton;
    protected Button negativeButton;
    protected View customView;
    /**
     * Declared as DialogInterface.OnClickListener, which is inherited through Dialog. BaseDialog
     * never calls it, so subclasses decide when to notify it and with which button code.
     */
    protected OnClickListener clickListener;
    /**
     * Called last by the dismiss listener that onCreate installs. That installed listener replaces
     * any listener set with setOnDismissListener before show, so outside code gets the event
     * through this field.
     */
    protected OnDismissListener dismissListener;

    public BaseDialog(Context context) {
        super(context, R.style.alert);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Must run before the title, message and button texts are read below, because subclasses
        // supply those values here.
        setupContent();
        ((TextView) findViewById(R.id.dialog_title)).setText(getTitle());
        ((TextView) findViewById(R.id.dialog_message)).setText(getMessage());
        LinearLayout bottom = (LinearLayout) findViewById(R.id.dialog_bottom);
        // A custom view replaces the content panel; without one, the empty custom panel is hidden
        // instead.
        if (customView != null)
        {
            FrameLayout customPanel = (FrameLayout) findViewById(R.id.dialog_custom);
            customPanel.addView(customView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
        }
        positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
        negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
        // A null or empty text hides the button. When the positive button is hidden, the left and
        // right spacers are shown instead.
        if (positiveText != null && positiveText.length() > 0) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(createPositiveListener());
        } else {
            positiveButton.setVisibility(View.GONE);
            findViewById(R.id.dialog_leftspacer).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_rightspacer).setVisibility(View.VISIBLE);
        }
        if (negativeText != null && negativeText.length() > 0) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(createNegativeListener());
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // When neither button is visible, the whole bottom bar is hidden.
        if (View.GONE == positiveButton.getVisibility() && View.GONE == negativeButton.getVisibility()) {
            bottom.setVisibility(View.GONE);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes are applied in order, so a positive minimum replaces the plain value rather than
        // bounding it: width 300 with minWidth 200 ends as lp.width 200. fullScreen overrides
        // both.
        if (getWidth() > 0) {
            lp.width = getWidth();
        }
        if (getHeight() > 0) {
            lp.height = getHeight();
        }
        if (getMinWidth() > 0) {
            lp.width = getMinWidth();
        }
        if (getMinHeight() > 0) {
            lp.height = getMinHeight();
        }
        if (fullScreen) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(lp);
        setOnDismissListener(createDismissListener());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //按两个按钮的显示情况分别设置背景
        if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE) {
            negativeButton.setBackgroundResource(R.drawable.base_dialog_left_btn);
            positiveButton.setBackgroundResource(R.drawable.base_dialog_right_btn);
        } else if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.GONE) {
            positiveButton.setBackgroundResource(R.drawable.base_dialog_ban_circle_btn);
        }
    }

    /**
     * Installed by onCreate. The subclass hook runs first, while all references are still set.
     * Then context, customView and both buttons are nulled, so they must not be used after
     * dismissal. dismissListener is notified last.
     */
    protected DialogInterface.OnDismissListener createDismissListener() {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismissed();
                setOnDismissListener(null);
                customView = null;
                context = null;
                positiveButton = null;
                negativeButton = null;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        };
    }

    protected View.OnClickListener createPositiveListener() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when the hook returns true, so a subclass can keep the dialog
                // open, for example after failed input validation.
                if (onPositiveClick()) {
                    dismiss();
                }
            }
        };
    }

    protected View.OnClickListener createNegativeListener() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the positive button, the dialog always closes after the negative hook,
                // whatever the hook does.
                onNegativeClick();
                dismiss();
            }
        };
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 获取标题
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title and does not call Dialog.setTitle. The title is copied into
        // dialog_title once, in onCreate, so calling this after the dialog is created does not
        // change what is shown.
        this.title = title;
    }

    /**
     * Called once per onCreate, after the layout is set and before it is populated. This is where
     * subclasses call the protected setters.
     */
    protected abstract void setupContent();

    /**
     * 获取弹框内容
     */
    protected String getMessage() {
        return message;
    }

    /**
     * 设置弹框内容
     */
    protected void setMessage(String msg) {
        message = msg;
    }

    /**
     * 获取弹框宽度
     */
    protected int getWidth() {
        return width;
    }

    /**
     * 设置弹框宽度
     */
    protected void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取弹框高度
     */
    protected int getHeight() {
        return height;
    }

    /**
     * 获取弹框最小宽度
     */
    public int getMinWidth() {
        return minWidth;
    }

    /**
     * 获取弹框最小高度
     */
    public int getMinHeight() {
        return minHeight;
    }

    /**
     * 设置"positive"按钮显示文字
     */
    protected void setPositiveText(String text) {
        positiveText = text;
    }

    /**
     * 设置"negative"按钮显示文字
     */
    protected void setNegativeText(String text) {
        negativeText = text;
    }

    /**
     * 当"positive"按钮点击事件，返回false时弹框不消失
     */
    protected abstract boolean onPositiveClick();

    /**
     * 当"negative"按钮点击事件
     */
    protected abstract void onNegativeClick();

    /**
     * 弹框消失事件
     */
    protected abstract void onDismissed();
}
