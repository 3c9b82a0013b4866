/*
 * Loads the study-hour years for the stored user id, decodes the response with StringDecoder and
 * parses it into HomeQueryEntity. It then puts the current calendar year at the front if the
 * server did not send it. It builds one ClassQueryDetailFrgt per year and binds them to a
 * ViewPager with a tab strip titled by planYear. The pager adapter indexes pageFragments and
 * planYears by the same position, so both lists must keep the same length and order. selectedIndex
 * records the chosen tab, which comes back when the pager is set up again, and onDestroy resets
 * it.
 */
package com.beltavan.itlms.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.HomeQueryEntity;
import com.beltavan.itlms.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeClassQueryFrgt extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    private PageChangeListener pageListener;
    private PagerSlidingTabStrip tabStrip;

    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * Public so it can be read from outside, and it lasts across view recreation because only
     * onDestroy resets it.
     */
    public int selectedIndex = 0;
    public List<HomeQueryEntity.HomeQueryInfo> planYears = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_class_query_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(){
        pageListener = new PageChangeListener();
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.pager_sliding_tab_hour);
        loadPlanYears();
    }


    private void loadPlanYears() {
        // When checkNetwork fails, no dialog or request is made and the pager stays unset.
        if (checkNetwork()) {
            progressDialog = showLoadingDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.studyHoursByUserUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // A null or empty body is skipped, but the dialog is still dismissed
                            // first.
                            if (s != null && !"".equals(s)) parseResponse(s);
                        }
                    }, errorListener){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId",app.getStringPref(AppConstants.userIdKey,""));
                    return params;
                }
            };
            // The request uses a 20 second timeout and 0 retries, so a slow server produces one
            // failure through errorListener instead of repeated POSTs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            app.addToRequestQueue(stringRequest);
        }
     }

    private void parseResponse(String response) {
        String jsonResult = StringDecoder.decode(response);
        Log.e("jsonResult",jsonResult);

        HomeQueryEntity queryEntity = JsonUtils.fromJson(jsonResult, HomeQueryEntity.class);
        String responseCode = queryEntity.responseCode;
        if(null != responseCode && "00".equals(responseCode)){
            // The server list replaces planYears, and addCurrentYear may then insert at index 0,
            // which shifts every tab by one.
            planYears = queryEntity.responseData.items; /**从服务端读取的队列*/

            addCurrentYear();
            // A recreated view loads again, so the pages of the last load are dropped first.
            pageFragments.clear();
            for(HomeQueryEntity.HomeQueryInfo homeQueryInfo : planYears){
                // Pages are made fresh, with no arguments set here, one per year in planYears
                // order.
                pageFragments.add(new ClassQueryDetailFrgt());
            }
            // After addCurrentYear the list holds at least one year, so when the code is "00" the
            // pager is set up.
            if(pageFragments != null && pageFragments.size() > 0){
                setupViewPager();
            }
        }
    }

    private void addCurrentYear() {
        // For example, if the server sends years A and B but not the current year, the tabs read
        // current year, A, B.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        String currentYearStr = currentYear + "";
        boolean isExist = false; /** 默认不存在*/
        for(HomeQueryEntity.HomeQueryInfo info: planYears){
            if(currentYearStr.equals(info.planYear)) isExist = true; /** 目前已存在*/
        }
        int currentMajorDone = 0, currentElectiveDone = 0;
        // If a stored value is not a number, the catch leaves both counts at 0 and goes on.
        try {
            currentMajorDone = Integer.parseInt(app.getStringPref(AppConstants.currentMajorHourKey, "0"));
            currentElectiveDone =  Integer.parseInt(app.getStringPref(AppConstants.currentElectiveHourKey, "0"));
        } catch (Exception e) {
        }
        /** 当前不存在，则往上头添加 当前年份 的新纪录*/
        if(!isExist) planYears.add(0,new HomeQueryEntity.HomeQueryInfo(currentYearStr, currentElectiveDone, 0, currentMajorDone));
    }


    @Override
    public void onStop() {
        super.onStop();
    }




    private void setupViewPager() {


        viewPager = (ViewPager)rootView.findViewById(R.id.hour_query_viewpager);
        viewPager.setAdapter(new ClassQueryPagerAdapter(getChildFragmentManager()));
        // ViewPager treats limits below 1 as 1, so neighbour pages are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageListener);

        /**  先设置 viewPager  再 指定当前页 */
        viewPager.setCurrentItem(selectedIndex);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists are emptied and the index reset, so a later instance of this object starts
        // from the first tab.
        pageFragments.clear();
        planYears.clear();
        selectedIndex = 0;
        Log.e("学时查询","onDestroy");
    }

    class ClassQueryPagerAdapter extends FragmentPagerAdapter{
        public ClassQueryPagerAdapter(FragmentManager supportFragmentManager) {
                super(supportFragmentManager);
        }
        @Override
        public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment for that position is
                // already in the child manager, so after recreation a fragment already there can
                // be shown instead of this instance.
                return pageFragments.get(position);
        }
        @Override
        public int getCount() {
                return pageFragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
                /**  用于  page 的显示*/
                return planYears.get(position).planYear;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
              // Records the tab the user chose so setupViewPager can show it again after a reload.
              viewPager.setCurrentItem(position);
            selectedIndex=position;

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    @Override
    public void onClick(View v) {
        // Every view id falls to default and does nothing.
        switch (v.getId()) {

            default:
                break;
        }
    }
}
