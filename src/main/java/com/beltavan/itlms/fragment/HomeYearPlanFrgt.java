/*
 * Shows the yearly training plans for a chosen year as a paged, pull-to-refresh list. initViews
 * wires the views, sends a one-off request for the project-type dictionary and builds the year
 * chooser, and then onCreateView loads page 1. Each plan response is decoded and passed to
 * showPlans, which fills the shared plans list that YearPlanAdapter draws. Project-type names live
 * in projTypes and may arrive before or after the plans, so that response refreshes the adapter
 * when one exists. Pulling down reloads page 1, pulling up asks for the next page, and picking a
 * year resets paging and reloads.
 */
package com.beltavan.itlms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.BaseListAdapter;
import com.beltavan.itlms.adapter.ViewHolder;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.HomeYearEntity;
import com.beltavan.itlms.entitiy.YearPlanProjTypeEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeYearPlanFrgt extends BaseFragment implements View.OnClickListener {

    private View rootView;


    private PullToRefreshListView planListView;
    /**
     * Backing list shared with YearPlanAdapter; a page-1 success replaces its contents and later
     * pages append to it.
     */
    private List<HomeYearEntity.HomeYearInfo> plans = new ArrayList<>();
    /**
     * 1-based page sent with each plan request; showPlans reads it to decide whether to clear
     * plans before adding.
     */
    private int currentPage = 1;
    private YearPlanAdapter planAdapter;
    private TextView yearText;
    private RelativeLayout showYearLayout;
    private LinearLayout chooseYearLayout;
    private ImageView yearArrow;
    /**
     * Whether the year dropdown is open; kept in step with chooseYearLayout's visibility and the
     * arrow icon.
     */
    private boolean expanded = false;
    private ListView yearListView;
    private YearChooseAdapter yearAdapter;
    private List<Integer> yearList;
    /**
     * Stays null until the dictionary response arrives, and until then rows show no project type.
     */
    private List<YearPlanProjTypeEntity.YearPlanProjItem> projTypes;
    private int selectedYear;
    private LinearLayout noDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_year_plan_fragment, null);
        initViews();
        // A recreated view starts again from page 1, with an adapter of its own.
        currentPage = 1;
        planAdapter = null;
        loadPlans(true);
        return rootView;
    }

    private void initViews() {
        planListView = (PullToRefreshListView) rootView.findViewById(R.id.list_year_plan);
        yearText = (TextView) rootView.findViewById(R.id.show_year_choose);
        showYearLayout = (RelativeLayout) rootView.findViewById(R.id.ll_show_year_choose);
        chooseYearLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose_year);
        yearListView = (ListView) rootView.findViewById(R.id.list_year_plan_choose);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_year_plan_data);
        yearArrow = (ImageView) rootView.findViewById(R.id.img_year_arrow);
        loadProjTypes();
        initYearChooser();
        showYearLayout.setOnClickListener(this);
        planListView.setMode(PullToRefreshBase.Mode.BOTH);
        planListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                loadPlans(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only when every page so far looks full at 10 items;
                // e.g. on page 2 with 17 plans, 17 < 20, so the last page was short and no request
                // is sent.
                if (plans.size() >= 10 * currentPage) {
                    currentPage++;
                    loadPlans(false);
                } else {
                    // No request runs on this branch, so the indicator has to be stopped here or
                    // it keeps spinning.
                    planListView.onRefreshComplete();
                }
            }
        });
    }

    private void initYearChooser() {
        yearList = new ArrayList<>();
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        selectedYear = year;
        // Builds six consecutive years: with current year Y the list is Y-4 through Y+1, and Y
        // sits at index 4.
        for (int i = 0; i < 6; i++) {
            yearList.add(year - 4 + i);
        }
        yearAdapter = new YearChooseAdapter(getActivity(), yearList, R.layout.home_year_plan_choose_item);
        yearListView.setAdapter(yearAdapter);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = yearList.get(position);
                chooseYearLayout.setVisibility(View.GONE);
                expanded = false;
                yearArrow.setImageResource(R.drawable.year_arrow_down_big);
                // Resetting to page 1 makes showPlans clear the old year's plans instead of
                // appending to them.
                currentPage = 1;
                yearText.setText(yearList.get(position) + "年");
                // Redraws the chooser so the tick moves to the newly selected year.
                yearAdapter.notifyDataSetChanged();
                loadPlans(true);
            }
        });
    }

    private void loadPlans(final boolean showLoading) {
        // When checkNetwork returns false, no request is sent and nothing else changes here.
        if (checkNetwork()) {
            if (showLoading) {
                progressDialog = showLoadingDialog();
            }
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.trainPlanUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed for every response, usable or not.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // An empty body stops only the pull indicator and leaves the list unchanged.
                    if (response == null || "".equals(response)) {
                        planListView.onRefreshComplete();
                    } else {
                        String result = StringDecoder.decode(response);
                        showPlans(result);
                    }
                }
            }, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("loginUser.deptId", app.getStringPref(AppConstants.deptIdKey, ""));
                    params.put("loginUser.counties", app.getStringPref(AppConstants.countiesKey, ""));
                    params.put("loginUser.city", app.getStringPref(AppConstants.cityKey, ""));
                    params.put("loginUser.province", app.getStringPref(AppConstants.provinceKey, ""));
                    params.put("loginUser.deptType", app.getStringPref(AppConstants.deptTypeKey, ""));
                    params.put("loginUser.deptLevel", app.getStringPref(AppConstants.deptLevelKey, ""));
                    params.put("requestParam.pagination.currentPage", "" + currentPage);
                    // The selected year goes out under two keys, "year" and "requestParam.year".
                    params.put("year", "" + selectedYear);
                    params.put("requestParam.year", "" + selectedYear);
                    return params;
                }
            };
            // 20-second timeout, no retries, backoff multiplier 1.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            app.addToRequestQueue(request);
        }
    }

    private void loadProjTypes() {
        // Runs once per view setup, with no network check and no error listener; if it fails,
        // projTypes stays as it was.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.dictTypeListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !"".equals(response)) {
                    String result = StringDecoder.decode(response);
                    YearPlanProjTypeEntity entity = JsonUtils.fromJson(result, YearPlanProjTypeEntity.class);
                    // Replaces the whole dictionary, then redraws plan rows already on screen so
                    // their type names appear.
                    projTypes = entity.responseData;
                    if (planAdapter != null) {
                        planAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "PROJ_TYPE");
                return params;
            }
        };
        app.addToRequestQueue(request);
    }

    private void showPlans(String result) {
        Log.e("年度计划列表", result);
        HomeYearEntity entity = JsonUtils.fromJson(result, HomeYearEntity.class);
        String code = entity.responseCode;
        // Any code ends the pull indicator; only response code "00" updates the list, other codes
        // leave plans as they were.
        planListView.onRefreshComplete();
        if (code != null && "00".equals(code)) {
            if (currentPage == 1) {
                // Clearing only on page 1 lets refresh and year changes replace the list while
                // later pages add to it.
                plans.clear();
            }
            List<HomeYearEntity.HomeYearInfo> listYear = entity.responseData.items;
            // For an empty page, the no-data view is shown only when the list is empty overall; an
            // empty later page keeps the existing rows and leaves the view as it was.
            if (listYear != null && listYear.size() > 0) {
                plans.addAll(listYear);
                noDataLayout.setVisibility(View.GONE);
            } else if (plans.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            // The adapter is created on the first successful load and reused; onCreateView and
            // onDestroy set it to null so a new view gets a new adapter bound to its list.
            if (planAdapter == null) {
                planAdapter = new YearPlanAdapter(getActivity(), plans, R.layout.home_year_plan_list_item);
                planListView.setAdapter(planAdapter);
            } else {
                planAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        planAdapter = null;
        Log.e("年度计划", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_show_year_choose:
                // Each tap toggles the dropdown and updates expanded and the arrow icon to match.
                if (expanded) {
                    expanded = false;
                    chooseYearLayout.setVisibility(View.GONE);
                    yearArrow.setImageResource(R.drawable.year_arrow_down_big);
                } else {
                    expanded = true;
                    chooseYearLayout.setVisibility(View.VISIBLE);
                    yearArrow.setImageResource(R.drawable.year_arrow_up_big);
                }
                break;
        }
    }

    /**
     * Binds one plan row and looks up the project-type name for the plan's projType code in
     * projTypes.
     */
    private class YearPlanAdapter extends BaseListAdapter<HomeYearEntity.HomeYearInfo> {

        public YearPlanAdapter(Context context, List<HomeYearEntity.HomeYearInfo> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void bindView(ViewHolder holder, HomeYearEntity.HomeYearInfo item, int position) {
            TextView projNameView = (TextView) holder.findView(R.id.tv_proj_name);
            TextView trainTitleView = (TextView) holder.findView(R.id.tv_train_title);
            TextView projTypeView = (TextView) holder.findView(R.id.tv_proj_type);
            TextView yearCourseView = (TextView) holder.findView(R.id.tv_year_course);
            TextView courseHourView = (TextView) holder.findView(R.id.tv_course_hour_course);

            projNameView.setText(item.projName);
            trainTitleView.setText(item.trainName);
            yearCourseView.setText(item.courseName);
            courseHourView.setText(item.studyHours + "学时");
            // Cleared before the lookup so no earlier text remains when no entry matches.
            projTypeView.setText("");

            if (projTypes != null && projTypes.size() > 0) {
                // The loop does not stop at the first match, so the last matching entry sets the
                // text.
                for (YearPlanProjTypeEntity.YearPlanProjItem info : projTypes) {
                    if (info.dictValue.equals(item.projType)) {
                        projTypeView.setText(info.dictName);
                    }
                }
            }

        }
    }

    /**
     * Draws one year row with a tick for selectedYear; it reads yearList by position, which works
     * because yearList is the list this adapter was given.
     */
    private class YearChooseAdapter extends BaseListAdapter<Integer> {

        public YearChooseAdapter(Context context, List<Integer> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void bindView(ViewHolder holder, Integer item, int position) {
            TextView itemView = (TextView) holder.findView(R.id.tv_year_item);
            itemView.setText(yearList.get(position) + "年");
            ImageView choosenImg = (ImageView) holder.findView(R.id.image_choose_year);
            // The Integer is unboxed, so this compares year values, not references.
            if (yearList.get(position) == selectedYear) {
                choosenImg.setVisibility(View.VISIBLE);
            } else {
                choosenImg.setVisibility(View.GONE);
            }
        }
    }

}
