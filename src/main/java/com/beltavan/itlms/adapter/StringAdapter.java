/*
 * Shows plain strings on a Button in each row and highlights the position given to
 * setSelectedPosition. It uses the same margin rules as the ShopDicInfo adapter except for a top
 * margin of 10.
 */
package com.beltavan.itlms.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltavan.itlms.R;
import com.beltavan.itlms.util.DensityUtils;

import java.util.List;

public class StringAdapter extends BaseListAdapter<String> {

    private List<String> texts;
    private Context hostContext;
    /**
     * Starts at 0, so the first row is selected until changed; positions outside the list leave
     * every row unselected.
     */
    private int selectedIndex;

    public void setSelectedPosition(int position) {
        selectedIndex = position;
    }

    public StringAdapter(Context context, List<String> texts, int layoutResId) {
        super(context, texts, layoutResId);
        this.texts = texts;
        this.hostContext = context;
    }

    @Override
    public void bindView(ViewHolder holder, String text, int position) {
        Button textView = holder.findView(R.id.hlist_view_text);
        textView.setText(text);
        // This cast only works when the Button sits directly in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Rows 0 and 1 get left margins of 20 and 30, and row 1 a right margin of -5. Later rows
        // use 10 on all four sides.
        if (position == 0) {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 20f), DensityUtils.dpToPx(hostContext, 10f),
                    DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 10f));
        } else if (position == 1) {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 30f), DensityUtils.dpToPx(hostContext, 10f),
                    DensityUtils.dpToPx(hostContext, -5f), DensityUtils.dpToPx(hostContext, 10f));
        } else {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 10f),
                    DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 10f));
        }

        // Setting the params back triggers a new layout pass so the margins take effect.
        textView.setLayoutParams(layoutParams);

        // Each bind sets the state explicitly, so a reused Button does not keep the highlight from
        // its earlier position.
        if (position == selectedIndex) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }

    }
}
