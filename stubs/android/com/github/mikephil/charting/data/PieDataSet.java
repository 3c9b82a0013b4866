// Stand-in for the chart library's PieDataSet (the library is not served here), written for this app.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图的一组数据：各块的数值、颜色、块间距、数值文字颜色和选中时的偏移（PieChart在饼四周留出这段距离）
 */
public class PieDataSet {

    private List<Entry> yVals;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace = 0f; //块之间的间隔（角度）
    private int valueTextColor = Color.BLACK;
    private float selectionShift = 12f; //选中的块向外移出的距离（像素）

    // label是数据组的名称，本应用传的都是空串，不显示
    public PieDataSet(List<Entry> yVals, String label) {
        // The label argument is ignored in this stub, while the library's data set keeps it as the
        // label its legend shows.
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    // 间隔角度限制在0到45度
    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(degrees, 45f));
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    // 颜色按顺序循环使用
    public int getColor(int index) {
        if (colors == null || colors.isEmpty()) {
            return Color.rgb(140, 234, 255);
        }
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    // 所有数值（取绝对值）的和
    public float getYValueSum() {
        float sum = 0f;
        for (Entry entry : yVals) {
            sum += Math.abs(entry.getVal());
        }
        return sum;
    }
}
