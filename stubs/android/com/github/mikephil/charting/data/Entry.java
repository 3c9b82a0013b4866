// Stand-in for the chart library's Entry (the library is not served here), written for this app.
package com.github.mikephil.charting.data;

/**
 * 一个数据点：数值；x下标（第几个标签）本应用的标签都是空串，不用
 */
public class Entry {

    private float val;

    /**
     * xIndex is dropped, unlike MPAndroidChart's Entry, which keeps it for getXIndex.
     */
    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
