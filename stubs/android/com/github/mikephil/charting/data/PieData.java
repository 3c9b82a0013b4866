// Stand-in for the chart library's PieData (the library is not served here), written for this app.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图的数据：各块的标签和一组数值
 */
public class PieData {

    private List<String> xVals;
    private PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
