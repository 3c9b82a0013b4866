/*
 * The right course-shop tab fills three chooser lists from string-array resources and builds a
 * pager of CourseShopRightFrgt pages, one per take_course_type entry, titled by that entry. Clicks
 * on the chooser lists only move the selection highlight; nothing is passed to the pages.
 * Expanding the chooser hides the pager and HomeActivity's tabGroup. Collapsing it, either by
 * tapping the arrow again or by any pager scroll-state change while the pager is hidden, brings
 * both back.
 */
package com.beltavan.itlms.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.StringAdapter;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.view.HorizontalListView;
import com.beltavan.itlms.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeShopRightFrgt extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Inflated in onCreateView; initViews finds every view through it.
	 */
	private View rootView;
	private PagerSlidingTabStrip tabStrip;
	private RelativeLayout chooseLayout;	//缩放箭头布局
	private TextView chooseText;
	private ImageView arrowImage;
	private ViewPager viewPager;
	private HorizontalListView courseTypeList;
	private HorizontalListView levelList;
	private HorizontalListView speciesList;

	private StringAdapter courseTypeAdapter;
	private StringAdapter schoolTypeAdapter;
	private StringAdapter speciesAdapter;
	/**
	 * The list outlives the view, so each new view reuses the pages made before and only adds
	 * missing ones.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * Shared by the course-type chooser and getPageTitle, so page i and chooser item i show the
	 * same name.
	 */
	private String[] courseTypeNames;
	/**
	 * Switches the chooser tap between expandChooser and collapseChooser.
	 */
	private boolean chooserExpanded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.course_shop_fragment, null);
        initViews();
		return rootView;
	}

	private void initViews() {
		courseTypeList = (HorizontalListView) rootView.findViewById(R.id.hlist_take_course_type);
        levelList = (HorizontalListView) rootView.findViewById(R.id.hlist_take_course_level);
        speciesList = (HorizontalListView) rootView.findViewById(R.id.hlist_take_course_species);
        
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.home_sliding_tab_left);
		viewPager = (ViewPager) rootView.findViewById(R.id.course_shop_viewpager);
		chooseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_click_choose);
		chooseText = (TextView) rootView.findViewById(R.id.tv_click_choose);
		arrowImage = (ImageView) rootView.findViewById(R.id.image_arrow_choose);
		// Must run before setAdapter, because it fills fragments, which the pager's getCount
		// reads.
		initChoosers();
		viewPager.setAdapter(new RightCoursePagerAdapter(getChildFragmentManager()));
		tabStrip.setViewPager(viewPager);
		chooseLayout.setOnClickListener(this);
		// The reset button has no field; the switch in onClick matches it by its id.
		rootView.findViewById(R.id.bt_reset_right).setOnClickListener(this);
		tabStrip.setOnPageChangeListener(this);
	}

	private void initChoosers() {
		List<String> courseTypeValues = new ArrayList<>();
		courseTypeNames = getResources().getStringArray(R.array.take_course_type);
		// Arrays.asList gives a fixed-size list backed by the resource array, so the adapter's
		// items cannot be added to or removed.
		courseTypeValues = Arrays.asList(courseTypeNames);
		courseTypeAdapter = new StringAdapter(activity, courseTypeValues, R.layout.hlistview_course_type_item);
		courseTypeList.setAdapter(courseTypeAdapter);
		courseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				courseTypeAdapter.setSelectedPosition(position);
				courseTypeAdapter.notifyDataSetChanged();
			}
		});
		// One page per take_course_type entry, so page i gets the title courseTypeNames[i]. A view
		// made again keeps the pages already made, which the child FragmentManager still holds.
		for(int i = fragments.size(); i < courseTypeNames.length; i++) {
			fragments.add(new CourseShopRightFrgt());
		}
		
		List<String> schoolTypevalues = new ArrayList<>();
		String[] schoolTypeName = getResources().getStringArray(R.array.take_school_type);
		schoolTypevalues = Arrays.asList(schoolTypeName);
		schoolTypeAdapter = new StringAdapter(activity, schoolTypevalues, R.layout.hlistview_course_type_item);
		levelList.setAdapter(schoolTypeAdapter);
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				schoolTypeAdapter.setSelectedPosition(position);
				schoolTypeAdapter.notifyDataSetChanged();
			}
		});
		
		List<String> specieValues = new ArrayList<>();
		String[] speceisTypeName = getResources().getStringArray(R.array.take_course_type_pro);
		specieValues = Arrays.asList(speceisTypeName);
		speciesAdapter = new StringAdapter(activity, specieValues, R.layout.hlistview_course_type_item);
		speciesList.setAdapter(speciesAdapter);
		speciesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				speciesAdapter.setSelectedPosition(position);
				speciesAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Moves all three highlights back to position 0. The pages are not touched.
		case R.id.bt_reset_right:
			speciesAdapter.setSelectedPosition(0);
			speciesAdapter.notifyDataSetChanged();
			schoolTypeAdapter.setSelectedPosition(0);
			schoolTypeAdapter.notifyDataSetChanged();
			courseTypeAdapter.setSelectedPosition(0);
			courseTypeAdapter.notifyDataSetChanged();
			break;
		case R.id.rl_layout_click_choose:
			if (chooserExpanded) {
				collapseChooser();
			} else {
				expandChooser();
			}
			break;
		default:
			break;
		}
	}

	private void expandChooser() {
		// Hiding the pager is also the signal onPageScrollStateChanged checks to decide whether
		// the chooser is open.
		viewPager.setVisibility(android.view.View.GONE);
		((HomeActivity)getActivity()).tabGroup.setVisibility(View.GONE);
		chooseText.setTextColor(getResources().getColor(R.color.common_theme_orange));
		arrowImage.setImageResource(R.drawable.choose_arrow_ckeched);
		chooserExpanded = true;
	}
	
	private void collapseChooser() {
		viewPager.setVisibility(android.view.View.VISIBLE);
		((HomeActivity)getActivity()).tabGroup.setVisibility(View.VISIBLE);
		arrowImage.setImageResource(R.drawable.choose_arrow);
		chooseText.setTextColor(getResources().getColor(R.color.black));
		chooserExpanded = false;
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// A pager that is GONE means the chooser is open, so only then does a scroll event
		// collapse it.
		if (viewPager.getVisibility() == android.view.View.GONE) {
			collapseChooser();
		}
	}
	
	/**
	 * getItem returns the page already built in fragments. The title of each page comes from
	 * courseTypeNames at the same index.
	 */
	class RightCoursePagerAdapter extends FragmentPagerAdapter {

		public RightCoursePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return courseTypeNames[position];
		}
		
	}
}
