// Stand-in for the chart library's Entry (the library is not served here), written for this app.
package com.github.mikephil.charting.data;

/**
 * 一个数据点：数值和它对应的x下标（即第几个标签）
 */
public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
