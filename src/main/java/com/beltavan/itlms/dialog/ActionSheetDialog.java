/*
 * Builds a bottom-anchored option menu in three steps. addSheetItem collects text, color and
 * callback records in order. build turns them into a vertical stack of TextViews with a trailing
 * cancel row and sets up the dialog window. show then displays it. build must run before show,
 * because the dialog gets its content only there. Every row dismisses the dialog on tap; option
 * rows then report their 1-based index to their own listener, while the cancel row only dismisses.
 */
package com.beltavan.itlms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单，最后一行为"取消"
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Kept in insertion order; a record's index in this list plus one is the which value reported
     * when it is clicked.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.alert);
    }

    /**
     * 添加一项
     * @param text 文字
     * @param color 文字颜色，null 为默认颜色
     * @param listener 点击回调，which 从 1 开始按添加顺序计
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        // Returns this so calls chain, as in new
        // ActionSheetDialog(ctx).addSheetItem(...).build().show().
        sheetItems.add(new SheetItem(text, color, listener));
        return this;
    }

    /**
     * 生成菜单视图
     */
    public ActionSheetDialog build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The grey root background shows through the 1px gaps between white rows and through the
        // gap above cancel, and these gaps form the dividers.
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));

        for (int i = 0; i < sheetItems.size(); i++) {
            final SheetItem item = sheetItems.get(i);
            // Captured per row, so the second item added reports which = 2.
            final int which = i + 1;
            // A null color falls back to Blue, the only constant defined.
            SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
            TextView itemView = createItemView(item.text, Color.parseColor(color.getName()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so it is already closing
                    // even if the listener opens another dialog.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onSheetItemClick(which);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 各项之间留 1px 分割线
            params.bottomMargin = 1;
            root.addView(itemView, params);
        }

        // 取消
        TextView cancelView = createItemView("取消", Color.parseColor(SheetItemColor.Blue.getName()));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp gap separates the cancel row from the options above it.
        cancelParams.topMargin = DensityUtils.dpToPx(context, 8f);
        root.addView(cancelView, cancelParams);

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // 贴在底部，宽度铺满
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background removes the dialog's default frame, so only the
            // root's own colors are drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with zero offsets and MATCH_PARENT width pins the sheet to the
            // screen's bottom edge across its full width.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Every row shares this look: centered 18sp text on white, at least 45dp tall.
     */
    private TextView createItemView(String text, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setMinHeight(DensityUtils.dpToPx(context, 45f));
        return view;
    }

    public interface OnSheetItemClickListener {
        void onSheetItemClick(int which);
    }

    /**
     * 选项文字颜色
     */
    public enum SheetItemColor {
        /**
         * The name holds a hex color string that build passes to Color.parseColor.
         */
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Plain record of one option as passed to addSheetItem; listener may be null, and then tapping
     * the row only dismisses.
     */
    private static class SheetItem {
        String text;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
