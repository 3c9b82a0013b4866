/*
 * Shows each ShopDicInfo's value on a Button in a row built by the base adapter, sets margins by
 * position, and marks one position as selected. Callers choose the highlighted row with
 * setSelectedPosition. Rows on screen pick up the change only when they are rebound, for example
 * after notifyDataSetChanged.
 */
package com.beltavan.itlms.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beltavan.itlms.R;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.entitiy.ShopDicInfo;

import java.util.List;

public class ShopDicAdapter extends BaseListAdapter<ShopDicInfo> {

    private List<ShopDicInfo> shopInfos;
    private Context hostContext;
    /**
     * Defaults to 0, so the first row shows as selected until another position is set; a value
     * outside the list selects no row.
     */
    private int selectedIndex;

    public void setSelectedPosition(int position) {
        selectedIndex = position;
    }

    public ShopDicAdapter(Context context, List<ShopDicInfo> infos, int layoutResId) {
        super(context, infos, layoutResId);
        this.shopInfos = infos;
        this.hostContext = context;
    }

    @Override
    public void bindView(ViewHolder holder, ShopDicInfo info, int position) {
        Button textView = holder.findView(R.id.hlist_view_text);
        textView.setText(info.value);
        // The cast requires the Button's parent in the row layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Values go through DensityUtils.dpToPx. Row 0 gets a left margin of 20 and row 1 a left
        // of 30 with a right of -5; all other rows use 10 on both sides. Every row gets 15 on top
        // and 10 at the bottom.
        if (position == 0) {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 20f), DensityUtils.dpToPx(hostContext, 15f),
                    DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 10f));
        } else if (position == 1) {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 30f), DensityUtils.dpToPx(hostContext, 15f),
                    DensityUtils.dpToPx(hostContext, -5f), DensityUtils.dpToPx(hostContext, 10f));
        } else {
            layoutParams.setMargins(DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 15f),
                    DensityUtils.dpToPx(hostContext, 10f), DensityUtils.dpToPx(hostContext, 10f));
        }

        // Reassigning the edited params makes the Button lay out again with the new margins.
        textView.setLayoutParams(layoutParams);

        // Both branches are needed: a recycled Button may still be selected from the row it showed
        // before.
        if (position == selectedIndex) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }

    }
}
