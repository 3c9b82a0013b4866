/*
 * A compound row view that inflates mine_info_item into itself and fills it from XML attributes: a
 * label, a value text, an optional required marker, and an arrow and a divider that can be hidden.
 * The attribute-reading constructors go through setCustomAttributes, and setContentText later
 * replaces only the value text.
 */
package com.beltavan.itlms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;

public class CustomMineInfoItem extends RelativeLayout{

    private Context context;
    private boolean mustWrite = false;
    private String infoType;
    private String contentText;
    private boolean showArrow = true;
    private boolean showLine = true;
    private TextView contentView;

    /**
     * Reads no attributes, so text and visibility stay as the layout defines them; contentView is
     * still looked up so that setContentText works.
     */
    public CustomMineInfoItem(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mine_info_item, this,true);
        contentView = (TextView)findViewById(R.id.tv_mine_info_content);
    }

    public CustomMineInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mine_info_item, this,true);
        setCustomAttributes(attrs);
    }

    public CustomMineInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mine_info_item, this,true);
        setCustomAttributes(attrs);
    }

    /**
     * Visibility only moves away from the layout defaults: the marker is shown only when
     * itemMustWrite is true, and the arrow and line are hidden only when their flags are false.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomMineInfoItem);
        // By default the marker is hidden and the arrow and line are shown.
        mustWrite = a.getBoolean(R.styleable.CustomMineInfoItem_itemMustWrite, false);
        showArrow = a.getBoolean(R.styleable.CustomMineInfoItem_itemShowArrow,true);
        showLine = a.getBoolean(R.styleable.CustomMineInfoItem_itemShowLine,true);
        // A missing text attribute yields null, which leaves the TextView empty.
        infoType = a.getString(R.styleable.CustomMineInfoItem_itemTypeLabel);
        contentText = a.getString(R.styleable.CustomMineInfoItem_itemValueText);
        contentView = (TextView)findViewById(R.id.tv_mine_info_content);
        if (mustWrite) {
            findViewById(R.id.tv_must_write).setVisibility(View.VISIBLE);
        }
        if (!showArrow) {
            findViewById(R.id.img_more_arrow).setVisibility(View.GONE);
        }
        if (!showLine) {
            findViewById(R.id.mine_info_line).setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.tv_mine_info_type)).setText(infoType);
        contentView.setText(contentText);
        // The TypedArray is returned to the system for reuse, so every read must come before this
        // call.
        a.recycle();
    }

    /**
     * Replaces only the value text; the label set from attributes stays unchanged.
     */
    public void setContentText(String text){
        contentView.setText(text);
    }
}
