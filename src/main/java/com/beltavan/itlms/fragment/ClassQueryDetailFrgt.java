/*
 * Shows the hour summary for one plan year taken from the parent HomeClassQueryFrgt: a total, the
 * major and elective counts, a two-slice pie chart, and a sliding notice of any shortfall. When
 * the fragment becomes visible, a background thread waits 100 ms and sends a message, so
 * refreshStats runs on the handler's thread and reads the parent's planYears and selectedIndex.
 * refreshStats sets both shortfall fields before showNotify reads them to choose how long the
 * notice stays. The detail button opens StudyHourDetaiActivity with the selected planYear, and the
 * close icon hides the notice.
 */
package com.beltavan.itlms.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.beltavan.itlms.R;
import com.beltavan.itlms.activity.StudyHourDetaiActivity;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.entitiy.HomeQueryEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassQueryDetailFrgt extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private PieChart pieChart;
    private Button detailButton;
    private TextView hourCountText, majorCountText, takeCountText, messageText;
    private ImageView closeImage;
    private LinearLayout notifyLayout, noDataLayout, dataLayout;
    /**
     * selectedIndex starts at -1 and is overwritten from the parent in refreshStats. buildPieData
     * and the detail click index queryItems with it, so both rely on refreshStats having run
     * first.
     */
    private int majorShortfall, electiveShortfall, selectedIndex = -1;
    private List<HomeQueryEntity.HomeQueryInfo> queryItems;
    /**
     * The handler is built with the fragment, so it is bound to the looper of the thread that
     * creates it. Any message triggers a refresh, whatever its what value; setUserVisibleHint
     * sends 0.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshStats();
        }
    };

    /**
     * A single shared instance, so that removeCallbacks can cancel a pending hide by identity.
     */
    private Runnable hideNotifyTask = new Runnable() {

        @Override
        public void run() {
            hideNotify();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.hour_query_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh is sent from a short-lived thread after 100 ms instead of running inline, so
        // it happens on the handler's thread after this call has returned.
        if (isVisibleToUser)
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();
        else if (notifyLayout != null) {
            // Leaving the page cancels any pending auto-hide. The null check covers calls made
            // before onCreateView has found the views.
            notifyLayout.removeCallbacks(hideNotifyTask);
        }
    }

    private void refreshStats() {
        int major = 0, elective = 0;

        // The parent's list reference and index are copied on every refresh, so the display
        // follows the parent's current selection. The casts require the parent to be a
        // HomeClassQueryFrgt.
        queryItems = ((HomeClassQueryFrgt) getParentFragment()).planYears;
        selectedIndex = ((HomeClassQueryFrgt) getParentFragment()).selectedIndex;

        // The total is xuanxiu plus zhuanye, and gongxu is not counted; for example, 10 and 30
        // show 40.
        hourCountText.setText((queryItems.get(selectedIndex).xuanxiu + queryItems
                .get(selectedIndex).zhuanye) + "");
        elective = queryItems.get(selectedIndex).xuanxiu;
        major = queryItems.get(selectedIndex).zhuanye;
        // Pass marks are 42 major and 12 elective. For example, major 30 turns the count red and
        // gives a shortfall of 12; a count that meets its mark is drawn as in the layout, with none.
        if (major < 42) {
            majorCountText.setTextColor(Color.RED);
            majorShortfall = 42 - major;
        } else {
            majorCountText.setTextColor(getResources().getColor(R.color.black));
            majorShortfall = 0;
        }
        if (elective < 12) {
            takeCountText.setTextColor(Color.RED);
            electiveShortfall = 12 - elective;
        } else {
            takeCountText.setTextColor(getResources().getColor(R.color.black));
            electiveShortfall = 0;
        }
        majorCountText.setText(major + "个");
        takeCountText.setText(elective + "个");
        // The empty layout is shown only when both counts are zero; one non-zero count is enough
        // to show the data layout.
        if (major == 0 && elective == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
        // 设置并初始化饼图
        PieData data = buildPieData(2);
        configureChart(pieChart, data);

        // 设置提示文字
        String message = "";
        // One of three messages is chosen by which shortfalls are positive. For example, elective
        // 5 with the major mark met gives electiveShortfall 7 in the second message. With no
        // shortfall, the text is cleared and showNotify is not called, so a notice already shown
        // stays until its timer hides it.
        if (majorShortfall > 0 && electiveShortfall <= 0) {
            message = "您还差" + majorShortfall + "个学时的专业课才合格!";
            showNotify();
        } else if (electiveShortfall > 0 && majorShortfall <= 0) {
            message = "您还差" + electiveShortfall + "个学时的选修课才合格";
            showNotify();
        } else if (electiveShortfall > 0 && majorShortfall > 0) {
            message = "您还差" + majorShortfall + "个学时的专业课和" + electiveShortfall
                    + "个学时的选修课才合格";
            showNotify();
        }
        messageText.setText(message);
    }

    private void initViews() {
        // Each cast must match the view type declared in hour_query_fragment.
        pieChart = (PieChart) rootView.findViewById(R.id.spread_pie_chart);
        detailButton = (Button) rootView.findViewById(R.id.bt_study_query_detail);
        hourCountText = (TextView) rootView.findViewById(R.id.tv_hour_count);
        majorCountText = (TextView) rootView.findViewById(R.id.tv_major_count);
        takeCountText = (TextView) rootView.findViewById(R.id.tv_take_count);
        notifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_notify_hour_study);
        closeImage = (ImageView) rootView.findViewById(R.id.image_close);
        messageText = (TextView) rootView.findViewById(R.id.tv_text);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_query_data);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.ll_data);

        pieChart.setVisibility(View.VISIBLE);
        detailButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    /**
     * Sets the view to GONE first, then attaches a 1 s animation that moves it up by 40 dp,
     * converted to pixels by DensityUtils, and starts it at once.
     */
    public void hideNotify() {
        notifyLayout.setVisibility(View.GONE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                -DensityUtils.dip2px(activity, 40));
        anim.setDuration(1000);
        notifyLayout.setAnimation(anim);
        anim.startNow();
    }

    public void showNotify() {
        notifyLayout.setVisibility(View.VISIBLE);
        // Mirror of hideNotify: the layout slides down from 40 dp above into place over 1 s.
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                -DensityUtils.dip2px(activity, 40), 0);
        anim.setDuration(1000);
        notifyLayout.setAnimation(anim);
        anim.startNow();
        // The notice stays 4 s, or 10 s when both shortfalls are positive. Removing the task
        // before posting keeps only one hide pending, so a repeat call restarts the timer.
        int duration = 4000;
        if (majorShortfall > 0 && electiveShortfall > 0) {
            duration = 10000;
        }
        notifyLayout.removeCallbacks(hideNotifyTask);
        notifyLayout.postDelayed(hideNotifyTask, duration);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 构建饼图数据
     */
    private PieData buildPieData(int count) {
        // One blank x label per slice keeps the slices unlabeled.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++)
            xVals.add("");
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Slice 0 is zhuanye and slice 1 is xuanxiu. Colors follow the same order, so the major
        // slice gets rgb(251,85,49).
        float major = queryItems.get(selectedIndex).zhuanye, elective = queryItems
                .get(selectedIndex).xuanxiu;
        yVals1.add(new Entry(major, 0));
        yVals1.add(new Entry(elective, 1));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2);
        // Value text is drawn in the transparent color, which hides the numbers on the slices.
        dataSet.setValueTextColor(getResources().getColor(R.color.transparent));

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.rgb(251, 85, 49));
        colors.add(Color.rgb(57, 172, 221));
        dataSet.setColors(colors);
        // The selection shift is 2 dp in pixels: densityDpi/160 gives the scale, so at 320 dpi the
        // shift is 4 px.
        dataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 2);
        return new PieData(xVals, dataSet);
    }

    /**
     * 配置饼图
     */
    private void configureChart(PieChart mPieChart, PieData pieData) {
        // A hole radius of 60 with a transparent circle of 62 leaves a thin ring around the hole.
        // The rotation is fixed at 270 with turning off, the legend is hidden, and the chart
        // animates for 1 s on both axes on every refresh.
        mPieChart.setHoleColorTransparent(true);
        mPieChart.setHoleRadius(60);
        mPieChart.setTransparentCircleRadius(62);
        mPieChart.setDescription("");
        mPieChart.setDrawCenterText(false);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(270);
        mPieChart.setRotationEnabled(false);
        mPieChart.setUsePercentValues(false);
        mPieChart.setData(pieData);
        mPieChart.getLegend().setEnabled(false);
        mPieChart.animateXY(1000, 1000);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bt_study_query_detail:
                // The selected entry's planYear is passed to the detail screen as the extra
                // "intentTag".
                String intentTag = queryItems.get(selectedIndex).planYear;
                intent = new Intent(getActivity(), StudyHourDetaiActivity.class);
                intent.putExtra("intentTag", intentTag);
                startActivity(intent);
                break;
            case R.id.image_close:
                hideNotify();
                break;
        }
    }
}
