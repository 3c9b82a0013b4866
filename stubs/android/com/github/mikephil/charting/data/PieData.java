// Stand-in for the chart library's PieData (the library is not served here), written for this app.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * 饼图的数据：一组数值；各块的标签本应用都传空串，不画
 */
public class PieData {

    private PieDataSet dataSet;

    /**
     * xVals is dropped, unlike the library's PieData, which keeps the labels.
     */
    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
