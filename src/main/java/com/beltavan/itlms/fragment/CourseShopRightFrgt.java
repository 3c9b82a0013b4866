/*
 * Shows a fixed list from TakeListAdapter in the same pull-to-refresh layout the left course
 * fragment uses. It sets no refresh listener and makes no network request. Each tap opens
 * TakeDetailActivity with no extras.
 */
package com.beltavan.itlms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.TakeListAdapter;
import com.beltavan.itlms.activity.TakeDetailActivity;
import com.beltavan.itlms.base.BaseFragment;

public class CourseShopRightFrgt extends BaseFragment{
    private View rootView;
    private PullToRefreshListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_shop_left_item_fragment, null);
        initListView();
        return rootView;
    }

    private void initListView(){
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_shop_left_list);
        // The adapter builds its rows with the course_list_item_take layout and gets no data list
        // from this fragment.
        TakeListAdapter adapter = new TakeListAdapter(3, activity, R.layout.course_list_item_take);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, TakeDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}
