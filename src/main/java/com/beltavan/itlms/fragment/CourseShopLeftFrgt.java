/*
 * Shows a pull-to-refresh list of course projects that it fetches page by page from
 * filterCoursesUrl by POST, using the filter fields and pageIndex current when the request body is
 * built. setQuery or loadDefaultQuery sets the filters and asks for page 1. Pulling down reloads
 * page 1, and pulling up asks for the next page only while the list looks full. parseProjects
 * fills the projects list, clearing it for page 1 and appending otherwise, then creates the
 * adapter or notifies it. Tapping a row opens PromotionActivity for that project.
 */
package com.beltavan.itlms.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.BaseListAdapter;
import com.beltavan.itlms.adapter.ViewHolder;
import com.beltavan.itlms.activity.PromotionActivity;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.entitiy.ShopProListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseShopLeftFrgt extends BaseFragment{

    private View rootView;
    private PullToRefreshListView listView;

    /**
     * setQuery and loadDefaultQuery write these filters, and getParams reads them each time a
     * request body is built, so a later pull uses the newest values.
     */
    public String teachSubject,teachStage,topic,isAllTopic,termId;

    private List<ShopProListEntity> projects = new ArrayList<>();
    private String courseType;
    /**
     * Counts setQuery calls: only the first call loads page 1 without asking for a progress
     * dialog.
     */
    private int requestCount = 1;
    private ProjectListAdapter projectAdapter;

    /**
     * One shared field that bindView rebuilds for every row it binds, so it only holds the label
     * of the row bound last.
     */
    private String topicLabel;
    private String intentTag; /** 记录方法加载初始入口*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_shop_left_item_fragment, null);
        initListView();
        // getArguments must not be null here; only the tag "isFirstFragment" loads at once, and
        // any other fragment waits for setQuery.
        intentTag = getArguments().getString("intentTag");
        if("isFirstFragment".equals(intentTag)) loadDefaultQuery();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The projects list outlives the view. Dropping the adapter makes initListView or the next
        // parseProjects build a new one and attach it to the new list view.
        projectAdapter = null;
    }

    private void initListView(){
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_shop_left_list);
        // A view made again shows the projects this page still holds.
        if (!projects.isEmpty()) {
            projectAdapter = new ProjectListAdapter(activity, projects, R.layout.course_list_pro_project);
            listView.setAdapter(projectAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PromotionActivity.class);
                // List positions are one ahead of indices in projects, so tapping position 1 opens
                // projects.get(0).
                intent.putExtra("intentTag",projects.get(position-1).id);
                intent.putExtra("tempId",termId);
                startActivity(intent);
            }
        });
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> mListView) {
                // Pull-down resets to page 1, and parseProjects then replaces the list instead of
                // appending to it.
                pageIndex=1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> mListView) {
                // A page counts as full at 10 items: 10 items after page 1 gives 10 >= 10, so page
                // 2 is requested, while 14 items after page 2 gives 14 < 20, so no request is sent
                // and the refresh indicator is closed after 100 ms.
                if (projects.size()>=pageIndex*10) {
                    pageIndex++;
                    loadData(false);
                }else{
                    listView.postDelayed(new Runnable(){

                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 100);
                }
            }

        });
    }

    private void loadData(boolean progress){
        // Only callers passing true get a dialog; pulls rely on the list's own refresh indicator.
        if (progress) progressDialog = showLoadingDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.filterCoursesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The dialog and the refresh state end before parsing, so they close even
                        // when the response code is not "00".
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        listView.onRefreshComplete();
                        if (s != null) parseProjects(s);
                    }
                },errorListener){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> prams = new HashMap<String,String>();
                prams.put("courseType",courseType);
                prams.put("teachSubject",teachSubject);
                prams.put("teachStage",teachStage);
                // "全部" is sent as an empty topic and any other value as it is; for isAllTopic,
                // "全部" becomes empty and every other value, null included, becomes "Y".
                if ("全部".equals(topic)) prams.put("topic","");
                else  prams.put("topic",topic);
                if ("全部".equals(isAllTopic)) prams.put("isAllTopic","");
                else prams.put("isAllTopic","Y");
                // pageIndex is read when Volley builds the body, not when this request object is
                // created.
                prams.put("currentPage",pageIndex+"");
                prams.put("termId",termId);
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored cookie goes with each request, or an empty header when none is
                // stored.
                headers.put("Cookie",app.getStringPref(AppConstants.proCookieKey,""));
                return headers;
            }
        };
        app.addToRequestQueue(stringRequest);
    }
    private void parseProjects(String jsonstr){
        CommonDataEntity proE = JsonUtils.fromJson(jsonstr,CommonDataEntity.class);
        String responseCode = proE.getResponseCode();
        // Any code other than "00" leaves the projects list and the adapter untouched.
        if (responseCode == null || !"00".equals(responseCode)) return;

        if (pageIndex == 1) projects.clear();
        // responseData is cast to a String that holds a JSON list of projects.
        List<ShopProListEntity> subEntities = JsonUtils.fromJsonList((String) proE.getResponseData(), ShopProListEntity.class);
        projects.addAll(subEntities);

        // Each view builds one adapter over the same projects list, and later pages only notify
        // it.
        if (projectAdapter == null) {
            projectAdapter = new ProjectListAdapter(activity, projects, R.layout.course_list_pro_project);
            listView.setAdapter(projectAdapter);
        }
        else projectAdapter.notifyDataSetChanged();
    }

    /**
     * The filters are always stored. A request for page 1 goes out only on the first call or when
     * progress is true. For example, a second call with progress false only sets the filters used by the next
     * pull.
     */
    public void setQuery(String courseType,String teachSubject,String teachStage,String topic,String isAllTopic,String termId,boolean progress){
        this.courseType = courseType;
        this.termId = termId;
        this.teachSubject=teachSubject;
        this.teachStage=teachStage;
        this.topic=topic;
        this.isAllTopic=isAllTopic;

        if (requestCount == 1|| progress) {
            pageIndex = 1;
            loadData(progress);
        }
            requestCount++;

    }
    /**
     * Binds each ShopProListEntity to a row with its title, hours, register count, topic label and
     * image.
     */
    private class ProjectListAdapter extends BaseListAdapter<ShopProListEntity>{
        private List<String> topicList;
        private LayoutInflater inflater;
        public ProjectListAdapter(Context context, List<ShopProListEntity> values, int layoutId) {
            super(context, values, layoutId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(ViewHolder holder, ShopProListEntity obj, int position) {
            TextView tvTitle = (TextView) holder.findView(R.id.tv_course_title);
            TextView tvHour = (TextView) holder.findView(R.id.tv_hour_time_pro);
            TextView tvStudyCount = (TextView) holder.findView(R.id.tv_person_count);
            ImageView imgIcon = (ImageView) holder.findView(R.id.img_course_icon);
            TextView tvTopic = (TextView) holder.findView(R.id.tv_t_pro_lable);
            // obj.topic is parsed as a JSON list of strings and joined with " / ", so ["A","B"]
            // shows "A / B", while a null or empty list shows "".
            topicList = JsonUtils.fromJsonList(obj.topic, String.class);
            topicLabel = "";
            if(topicList != null && topicList.size()>0){
                for(int i=0 ;i<topicList.size(); i++){
                    if( i==0 ){
                        topicLabel = topicList.get(i);
                    }else{
                        topicLabel = topicLabel + " / " + topicList.get(i) ;
                    }
                }
            }

            tvTopic.setText(topicLabel);

            tvTitle.setText(obj.courseName);
            // Hours and register counts are shown with fixed suffixes after the numbers.
            tvHour.setText(obj.hours + "学时");
            tvStudyCount.setText(obj.registerCount + "人报读");

            // The default picture is shown while the image loads and also when loading fails.
            ImageLoader.ImageListener listener =  ImageLoader.getImageListener(imgIcon,
                    R.drawable.home_defaut_pic, R.drawable.home_defaut_pic);
            app.getImageLoader().get(obj.courseImage, listener);
        }

    }

    /** 从ShopLeftFrgt进入时调用 此方法*/
    public void loadDefaultQuery(){
        // Takes the first entry of each dictionary list in the parent's shopProDic, so the parent
        // must be a HomeShopLeftFrgt and none of these lists may be empty.
        courseType = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.courseType.get(0).code;
        termId = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.termId;
        teachSubject = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.teachSubject.get(0).code;
        teachStage = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.teachStage.get(0).code;
        topic = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.topic.get(0);
        isAllTopic = ((HomeShopLeftFrgt)getParentFragment()).shopProDic.isAllTopic.get(0).value;
        pageIndex = 1;
        loadData(true);
    }
}
