/*
 * Shows the signed-in user's course list in two sections, one for the project courses of the
 * current term and one for the major courses, in a pull-to-refresh list. The major courses load
 * when the view is created, and the project courses load only once the host activity passes a term
 * id through onTermReceived. Each parse method replaces its own list, updates the empty-state
 * layout from both lists and installs a new MyClassAdapter. Whichever response arrives last
 * therefore rebuilds the list from the current contents of both lists.
 */
package com.beltavan.itlms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltavan.itlms.R;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.PromotionActivity;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.CommonDataEntity;
import com.beltavan.itlms.entitiy.MyProClassEntity;
import com.beltavan.itlms.entitiy.MyProListEitity;
import com.beltavan.itlms.entitiy.ShopDicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */
public class HomeMyClassFrgt extends BaseFragment implements HomeActivity.TermCallback {

    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Set by loadProjectCourses; pull-down refresh reloads project courses only when it is
     * non-null, and item clicks pass it on as "tempId".
     */
    private String termId;
    private List<MyProClassEntity.MyProClassInfo> majorCourses = new ArrayList<>();
    /**
     * Entries are read by list position in the adapter and in the click handler, so its order is
     * the display order.
     */
    private List<MyProListEitity> projectCourses = new ArrayList<>();
    private LinearLayout noDataLayout;
    /**
     * Dictionary whose code/value pairs turn a project course's courseType code into one of the
     * three styled type labels.
     */
    private List<ShopDicInfo> courseTypes;
    /**
     * Rebuilt for each project row in getView by joining that course's topics.
     */
    private String topicText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.home_my_class_fragment, null);
        initListView();
        // Only major courses load here; project courses depend on a term id that arrives later
        // through onTermReceived.
        loadMajorCourses(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化列表及其刷新、点击监听
     */
    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view_my_class);
        // Only pull-down is enabled, so onPullUpToRefresh below is never triggered.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refreshes without the loading dialog; the spinner is cleared by whichever
                // response or network check completes first.
                loadMajorCourses(false);
                if (termId != null) {
                    onTermReceived(termId);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_class_data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The accepted range 2..size+1 maps through position-2 to indexes 0..size-1 of
                // projectCourses; with 3 project courses, positions 2, 3 and 4 open courses 0, 1
                // and 2, and all other positions (headers, major rows) are ignored.
                if (position > 1 && position <= projectCourses.size()+1) {
                    Intent intent = new Intent(activity, PromotionActivity.class);
                    intent.putExtra("intentTag", projectCourses.get(position -2).courseId);
                    intent.putExtra("tempId", termId);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 加载信息能力提升工程课程列表
     *
     * @param termId
     */
    private void loadProjectCourses(final String termId) {
        // Stored before the network check, so a later pull-down retries with this term even if
        // this request never ran.
        this.termId = termId;
        if (!checkNetwork()) {
            listView.onRefreshComplete();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.userCourseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("我的提升工程课程列表", response);
                listView.onRefreshComplete();
                if (response != null) {
                    parseProjectCourses(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                // Any Volley failure, including timeouts, shows the same dialog.
                showTimeoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // termId is the captured parameter, so the value sent is the term passed to this
                // call.
                params.put("termId", termId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The session cookie stored under proCookieKey is sent by hand; an empty string
                // goes out when none is stored.
                headers.put("Cookie", app.getStringPref(AppConstants.proCookieKey, ""));
                return headers;
            }
        };
        app.addToRequestQueue(request);
    }

    public void parseProjectCourses(String response) {
        CommonDataEntity entity = JsonUtils.fromJson(response, CommonDataEntity.class);
        String responseCode = entity.getResponseCode();
        // Only the code "00" counts as success; any other code leaves the list and adapter
        // unchanged.
        if (responseCode == null || !"00".equals(responseCode)) {
            return;
        }


        if (pageIndex == 1) {
            projectCourses.clear();
        }

        // responseData holds a string containing a nested JSON array, which is parsed a second
        // time into the course list.
        projectCourses = JsonUtils.fromJsonList((String) entity.getResponseData(), MyProListEitity.class);
        if (projectCourses == null) {
            projectCourses = new ArrayList<>();
        }

        // The empty-state layout shows only when both sections are empty, so one non-empty section
        // hides it.
        if ((projectCourses == null || projectCourses.size() == 0) && (majorCourses == null || majorCourses.size() == 0)) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        listView.setAdapter(new MyClassAdapter());

    }

    /**
     * Fetches the user's major courses using identity values from stored preferences; showLoading
     * is true only for the first load from onCreateView.
     */
    private void loadMajorCourses(boolean showLoading) {
        if (!checkNetwork()) {
            listView.onRefreshComplete();
            return;
        }
        if(showLoading){
            // The dialog is kept in progressDialog so the success listener can dismiss it.
            progressDialog = showLoadingDialog();
        }

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.remoteTrainsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An empty body is treated as no data and leaves the current list as it is.
                if (response == null || "".equals(response)) {
                    return;
                }
                parseMajorCourses(response);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("loginUser.id", app.getStringPref(AppConstants.userIdKey, ""));
                params.put("loginUser.realName", app.getStringPref(AppConstants.realNameKey, ""));
                params.put("loginUser.paperworkNo", app.getStringPref(AppConstants.personNumberKey, ""));
                return params;
            }
        };
        // 20000 ms timeout, 0 retries, backoff multiplier 1, so a slow server produces a single
        // error instead of repeated POSTs.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        app.addToRequestQueue(request);
    }

    private void parseMajorCourses(String response) {
        // Unlike the project response, this body passes through StringDecoder before it is parsed
        // as JSON.
        MyProClassEntity myProClassEntity = JsonUtils.fromJson(StringDecoder.decode(response), MyProClassEntity.class);
        String responseCode = myProClassEntity.responseCode;
        if (responseCode == null || !"00".equals(responseCode)) {
            return;
        }
        if (pageIndex == 1) {
            majorCourses.clear();
        }

        // Replaces the list object; a missing items field becomes an empty list so that size()
        // calls in the adapter work.
        majorCourses = myProClassEntity.responseData.items;
        if (majorCourses == null) {
            majorCourses = new ArrayList<>();
        }

        if ((projectCourses == null || projectCourses.size() == 0) && (majorCourses == null || majorCourses.size() == 0)) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
        Log.e("parsingJson", "我的专业课获取成功");
        listView.setAdapter(new MyClassAdapter());
    }

    /**
     * 首页课程列表
     */
    class MyClassAdapter extends BaseAdapter {

        private final int TYPE_PROJECT = 0;
        private final int TYPE_MAJOR = 1;
        private final int TYPE_HEADER = 2;

        private int viewType;

        private LayoutInflater inflater;
        private List<String> topics;

        public MyClassAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Layout: 0 is the project header, 1..p are project rows, p+1 is the major header, and
            // p+2..p+m+1 are major rows; with p=2 and m=3 the count is 7. Both header positions
            // exist even when a section is empty.
            return majorCourses.size() + projectCourses.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 1..p are project rows; headers and major rows all report TYPE_MAJOR.
            if (position > 0 && position < projectCourses.size() + 1) {
                viewType = TYPE_PROJECT;
            } else {
                viewType = TYPE_MAJOR;
            }
            return viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Headers and course rows share this one layout and differ only in which child
                // layout is visible.
                convertView = inflater.inflate(R.layout.course_list_item_promotion_project, null);
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title_leibie);
                holder.divideView = (TextView) convertView.findViewById(R.id.divide_view);
                holder.courseTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
                holder.hoursText = (TextView) convertView.findViewById(R.id.tv_hour_time_pro);
                holder.courseLayout = (LinearLayout) convertView.findViewById(R.id.course_layout);
                holder.courseIcon = (ImageView) convertView.findViewById(R.id.img_course_icon);
                holder.typeLabel = (TextView) convertView.findViewById(R.id.tv_class_type);
                holder.topicLabel = (TextView) convertView.findViewById(R.id.tv_t_lable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Header rows hide the course layout and show the title only when their section has
            // items, so an empty section leaves an invisible row.
            if (position == 0) {
                if (projectCourses.size() != 0) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLayout.setVisibility(View.GONE);
                }
                holder.divideView.setText("信息能力提升工程课程");
                holder.courseLayout.setVisibility(View.GONE);
            } else if (position == projectCourses.size() + 1) {
                if (majorCourses.size() != 0) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLayout.setVisibility(View.GONE);
                }
                holder.divideView.setText("我的专业课");
                holder.courseLayout.setVisibility(View.GONE);
            } else if (position > 0 && position < projectCourses.size() + 1) {
                holder.courseTitle.setText(projectCourses.get(position - 1).courseName);
                holder.hoursText.setText(projectCourses.get(position - 1).hours + "学时");
                // topic is a JSON array string, parsed into the topic names for this row.
                topics = JsonUtils.fromJsonList(projectCourses.get(position - 1).topic, String.class);
                holder.typeLabel.setVisibility(View.VISIBLE);
                // Every dictionary entry whose code equals the course's courseType applies its
                // style; only the three listed values change the label.
                for (ShopDicInfo shopDicInfo : courseTypes) {
                    if (shopDicInfo.code.equals(projectCourses.get(position -1).courseType)) {
                        if ("专业发展课".equals(shopDicInfo.value)) {//专业发展课
                            holder.typeLabel.setText("专业发展课");
                            holder.typeLabel.setTextColor(getResources().getColor(R.color.my_class_major_bg));
                            holder.typeLabel.setBackgroundResource(R.drawable.my_class_tyle_lable_major);
                        } else if ("核心课".equals(shopDicInfo.value)) {
                            holder.typeLabel.setText("核心课");
                            holder.typeLabel.setTextColor(getResources().getColor(R.color.common_theme_orange));
                            holder.typeLabel.setBackgroundResource(R.drawable.my_class_tyle_lable_orange);
                        } else if ("技术素养课".equals(shopDicInfo.value)) {
                            holder.typeLabel.setText("技术素养课");
                            holder.typeLabel.setTextColor(getResources().getColor(R.color.my_class_jishu));
                            holder.typeLabel.setBackgroundResource(R.drawable.my_class_tyle_lable_blue);
                        }
                    }
                }


                // 不沿用上一行课程的专题文字
                topicText = "";
                // Topics are joined with " / ", so ["A","B","C"] becomes "A / B / C"; a null or
                // empty list leaves the label empty.
                if (topics != null && topics.size() > 0) {
                    for (int i = 0; i < topics.size(); i++) {
                        if (i == 0) {
                            topicText = topics.get(i);
                        } else {
                            topicText += " / " + topics.get(i);
                        }
                    }
                }
                holder.topicLabel.setText(topicText);
                // courseImage is requested as given, and home_defaut_pic shows while loading and
                // on error.
                app.getImageLoader().get(projectCourses.get(position - 1).courseImage, ImageLoader.getImageListener(
                        holder.courseIcon, R.drawable.home_defaut_pic, R.drawable.home_defaut_pic
                ));
                holder.titleLayout.setVisibility(View.GONE);
                holder.courseLayout.setVisibility(View.VISIBLE);
            } else {
                // Major rows hide the type label and clear the topic text, since a recycled view
                // may still hold a project row's values.
                holder.typeLabel.setVisibility(View.GONE);
                holder.topicLabel.setText("");
                // Major rows start after the project header, the p project rows and the major
                // header, hence position-2-p; with p=2, position 4 is major course 0.
                holder.courseTitle.setText(majorCourses.get(position - 2 - projectCourses.size()).courseName);
                holder.hoursText.setText(majorCourses.get(position - 2 - projectCourses.size()).studyHours + "学时");
                // Major course images are stored as paths and are prefixed with ApiUrls.hostGlpt
                // to form the URL.
                app.getImageLoader().get(ApiUrls.hostGlpt + majorCourses.get(position - 2 - projectCourses.size()).courseImg,
                        ImageLoader.getImageListener(holder.courseIcon, R.drawable.home_defaut_pic, R.drawable.home_defaut_pic));
                holder.titleLayout.setVisibility(View.GONE);
                holder.courseLayout.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        private TextView divideView;
        private LinearLayout titleLayout;
        private LinearLayout courseLayout;
        private TextView courseTitle;
        private TextView hoursText;
        private ImageView courseIcon;
        private TextView typeLabel;
        private TextView topicLabel;

    }

    @Override
    public void onTermReceived(String termId) {
        // The request is only queued here; its response arrives later on the main thread, after
        // courseTypes below has been assigned, and getView reads courseTypes when it draws project
        // rows.
        loadProjectCourses(termId);
        courseTypes = ((HomeActivity) getActivity()).shopDic.courseType;
    }
}
