/*
 * Shows a fixed two-slice donut chart. onCreate loads the layout, builds the data with
 * createPieData and passes it to setupChart, which styles the chart and starts its animation.
 */
package com.beltavan.itlms.test;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;

import java.util.ArrayList;

public class ShareFileTest extends BaseActivity {

    private PieChart pieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_class_query_fragment);

        pieChart = (PieChart) findViewById(R.id.spread_pie_chart);
        // With count 2, createPieData makes one empty label for each of its two entries.
        PieData mPieData = createPieData(2, 64f);
        setupChart(pieChart, mPieData);
    }

    private void setupChart(PieChart pieChart, PieData pieData) {
        // The hole at 60% of the radius and the translucent circle at 62% leave a thin ring
        // between them.
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(60f);//半径
        pieChart.setTransparentCircleRadius(62f);//半透明圈
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        // An angle of 270 degrees starts drawing at the top, and disabling rotation keeps it
        // there.
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        // Slices show raw values rather than percentages.
        pieChart.setUsePercentValues(false);
        // The centre text is a fixed string, not computed from the slice values.
        pieChart.setCenterText("64");
        pieChart.setCenterTextSize(50f);
        pieChart.setData(pieData);

        Legend mLegend = pieChart.getLegend();  //设置比例图标示
        mLegend.setEnabled(false);

        pieChart.animateXY(1000, 1000);  //设置动画

    }

    private PieData createPieData(int count, float range) {

        // The x index of each entry selects its label, so there must be a label for indices 0 and
        // 1.
        ArrayList<String> xValues = new ArrayList<String>();  //xVals用来表示每个饼块上的内容
        for (int i = 0; i < count; i++) {
            xValues.add("");
        }

        ArrayList<Entry> yValues = new ArrayList<Entry>();  //yVals用来表示封装每个饼块的实际数据

        // 饼图数据
        float quarterly1 = 12;
        float quarterly2 = 42;

        // The second argument is the x index; 12 takes the first colour and 42 the second, so the
        // slices cover 12/54 ≈ 22% and 42/54 ≈ 78% of the circle.
        yValues.add(new Entry(quarterly1, 0));
        yValues.add(new Entry(quarterly2, 1));


        //y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(2f); //设置个饼状图之间的距离

        ArrayList<Integer> colors = new ArrayList<>();

        // 饼图颜色
        colors.add(Color.rgb(63, 189, 195));
        colors.add(Color.rgb(248, 93, 49));

        pieDataSet.setColors(colors);
        // 选中时饼块的偏移距离
        pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5);

        return new PieData(xValues, pieDataSet);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
