/*
 * Shows a paged, pull-to-refresh list of notices and remembers which ones the user has opened. The
 * read set is stored as a JSON list in preferences under a key equal to the user id.
 * loadReadNotices reads it at start, mergeReadState copies its isRead flags onto each page as it
 * arrives, and markAsRead adds a notice to it on first open. Pull-down reloads page 1 and replaces
 * the list, and pull-up asks for the next page only when the loaded count fills every page so far.
 * handleNoticeResponse feeds both into the one noticeList that backs the adapter.
 */
package com.beltavan.itlms.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.BaseListAdapter;
import com.beltavan.itlms.adapter.ViewHolder;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.decode.StringDecoder;
import com.beltavan.itlms.entitiy.NoticeItemEntity;
import com.beltavan.itlms.util.JsonUtils;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知公告列表
 */
public class NoticeActivity extends BaseActivity {

    /**
     * 1-based page number, sent as requestParam.pagination.currentPage.
     */
    private int currentPage = 1;
    private PullToRefreshListView listView;
    private NoticeAdapter adapter;

    private String readCacheJson;
    /**
     * noticeList accumulates all loaded pages in order and is the adapter's backing list, so it is
     * cleared in place rather than replaced. readNotices is the persisted read set.
     */
    private List<NoticeItemEntity.NoticeItemInfo> noticeList = new ArrayList<>();
    private List<NoticeItemEntity.NoticeItemInfo> readNotices = new ArrayList<>();

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_notice);
        setTitleText("通知公告");
        loadReadNotices();
        // The first load starts before listView is looked up. The request is asynchronous, so
        // listView is assigned before any response callback touches it.
        loadNotices(true);
        listView = (PullToRefreshListView) findViewById(R.id.list_notice);
    }

    private void loadNotices(final boolean isShowLoadingDialog) {
        if (checkNetwork()) {
            // 加载信息前面显示一个加载框,此处上拉加载更多不需要加载框(不传递progressDialog)
            if (isShowLoadingDialog)
                progressDialog = showLoadingDialog();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.noticeListUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response != null && !"".equals(response)) {
                                handleNoticeResponse(response);
                            } else {
                                listView.onRefreshComplete();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listView.onRefreshComplete();
                            errorListener.onErrorResponse(error);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("requestParam.pagination.currentPage", currentPage + "");
                    return map;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            app.addToRequestQueue(request);
        } else if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void loadReadNotices() {
        // The user id itself is the preference key. An empty stored string leaves readNotices as
        // the empty list.
        readCacheJson = app.getStringPref(app.getStringPref(AppConstants.userIdKey, ""), "");
        if (readCacheJson != null && !"".equals(readCacheJson)) {
            readNotices = JsonUtils.fromJsonList(readCacheJson, NoticeItemEntity.NoticeItemInfo.class);
        }
    }

    private void handleNoticeResponse(String response) {
        String decodeJson = StringDecoder.decode(response);
        NoticeItemEntity noticeEntity = JsonUtils.fromJson(decodeJson,
                NoticeItemEntity.class);
        String responseCode = noticeEntity.responseCode;
        // Called before the code check so the refresh indicator stops whatever the result. A
        // non-"00" code leaves the list unchanged.
        listView.onRefreshComplete();
        if (responseCode != null && "00".equals(responseCode)) {
            // Page 1 replaces the list (initial load or pull-down); later pages are appended.
            if (currentPage == 1) {
                noticeList.clear();
            }
            List<NoticeItemEntity.NoticeItemInfo> items = noticeEntity.responseData.items;
            // An empty page still refreshes the adapter, so a pull-down that returns nothing shows
            // the cleared list.
            if (items == null || items.size() <= 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            noticeList.addAll(items);
            mergeReadState();
            if (adapter == null) {
                adapter = new NoticeAdapter(getApplicationContext(), noticeList, R.layout.notice_list_item_parent);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches by id, stops at the first cached match and copies its isRead flag. It runs over the
     * whole list after every page, so earlier pages are merged again each time.
     */
    private void mergeReadState() {
        if (noticeList.size() == 0 || readNotices.size() == 0)
            return;
        for (NoticeItemEntity.NoticeItemInfo info : noticeList) {
            for (NoticeItemEntity.NoticeItemInfo item : readNotices) {
                if (info.id.equals(item.id)) {
                    info.isRead = item.isRead;
                    break;
                }
            }
        }
    }

    @Override
    protected void initData() {

        // BOTH enables pull-down refresh and pull-up loading.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                loadNotices(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages are taken to hold 10 items. After page 2, 20 or more loaded items mean
                // page 3 may exist. With 17, the last page was short, so no request is made and
                // the indicator is just closed after 100 ms.
                if (noticeList.size() >= currentPage * 10) {
                    currentPage++;
                    loadNotices(false);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
                // 标记已读
                noticeList.get(index - 1).isRead = true;
                // The row is flagged read in memory before markAsRead runs, so a newly cached copy
                // is stored already marked read. List-view positions run one ahead of noticeList,
                // hence index - 1.
                markAsRead(index);
                navigateTo(NoticeDetailActivity.class, noticeList.get(index - 1));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws after returning from the detail screen so the opened notice's dot turns gray.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the list-view position, not the noticeList index. If the notice is already cached,
     * only the in-memory flag is set. Otherwise the list row itself is appended and the whole read
     * list is rewritten as JSON under the user-id key.
     */
    private void markAsRead(int position) {
        boolean isContain = false;
        for (NoticeItemEntity.NoticeItemInfo info : readNotices) {
            if (noticeList.get(position - 1).id.equals(info.id)) {
                isContain = true;
                info.isRead = true;
                break;
            }
        }
        if (!isContain) {
            Log.e("setLocalDataByClick", "存储数据");
            readNotices.add(noticeList.get(position - 1));
            String localJson = JsonUtils.toJson(readNotices);
            app.putPref(app.getStringPref(AppConstants.userIdKey, ""), localJson);
        }
    }

    class NoticeAdapter extends BaseListAdapter<NoticeItemEntity.NoticeItemInfo> {

        public NoticeAdapter(Context context, List<NoticeItemEntity.NoticeItemInfo> list,
                             int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void bindView(ViewHolder viewHolder, NoticeItemEntity.NoticeItemInfo data, int position) {
            TextView title = (TextView) viewHolder
                    .findView(R.id.notice_title);
            TextView time = (TextView) viewHolder
                    .findView(R.id.tv_notice_time);
            TextView dot = (TextView) viewHolder
                    .findView(R.id.tv_dot_read);
            time.setText(data.startTime);
            title.setText(data.noticeTitle);
            // Gray dot for read notices, orange for unread ones.
            if (data.isRead) {
                dot.setBackgroundResource(R.drawable.circle_dot_gray);
            } else {
                dot.setBackgroundResource(R.drawable.circle_orange);
            }
        }
    }
}
