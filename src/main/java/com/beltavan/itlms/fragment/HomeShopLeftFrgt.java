/*
 * The left course-shop tab reads the filter dictionary held by HomeActivity and shows one of three
 * things: an enrol prompt, a survey prompt, or a paged course list with a drop-down chooser. The
 * paged list has one child CourseShopLeftFrgt per course type. The chooser has four horizontal
 * lists (all/recommend, subject, stage, topic), and each list click stores an index per list.
 * applyFilter turns those indexes into codes and passes them through setQuery to the page at
 * currentFragmentIndex. When the user swipes to a page, onPageSelected reads that page's filter
 * fields back into indexes, resets the chooser to "全部" and queries the page again. initAdapters
 * adds a leading "全部" to each dictionary list, so chooser positions and dictionary indexes match
 * one to one.
 */
package com.beltavan.itlms.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.adapter.ShopDicAdapter;
import com.beltavan.itlms.adapter.StringAdapter;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.base.BaseFragment;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.entitiy.ShopDicInfo;
import com.beltavan.itlms.entitiy.ShopProDicEntity;
import com.beltavan.itlms.view.HorizontalListView;
import com.beltavan.itlms.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课界面
 */
public class HomeShopLeftFrgt extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Inflated in onCreateView; initViews and showShopState look up every view through it, so they
     * must run after inflation.
     */
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private RelativeLayout chooseLayout;    //弹出筛选器的点此处
    private RelativeLayout chooseDropLayout;
    private TextView chooseText;
    private ImageView arrowImage;
    /**
     * Page i shows course type i. The list outlives the view, so a new view reuses the pages
     * already created instead of adding duplicates.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private HorizontalListView courseTypeList;
    private HorizontalListView subjectList;
    private HorizontalListView schoolList;
    private HorizontalListView levelList;

    private ShopDicAdapter allTopicAdapter;//是否推荐 allTopic,recommend
    private ShopDicAdapter subjectAdapter;//教学科目 subjectDic
    private ShopDicAdapter stageAdapter;//教学学段stageDic
    private StringAdapter topicAdapter;//课程分类 topicDic
    private StringAdapter recommendAdapter;//推荐模式下的课程分类 recommendTopic
    private int allTopicIndex;//是否推荐 allTopic,recommend位置
    private int subjectIndex;//教学科目 subjectDic位置
    private int stageIndex;//教学学段stageDic位置
    private int topicIndex;//课程分类 topicDic位置 或推荐模式下recommendTopic位置
    private String selectedTopic;//当前选中的课程分类

    private RelativeLayout topLayout;   //整个上部布局部分
    private TextView noDataView;
    private Button resetButton;
    private Button sureButton;
    /**
     * Set together with currentFragmentIndex in onPageSelected. Both start at 0, which matches
     * page 0 before any swipe.
     */
    private int selectedPageIndex;    //左右滑动时ViewPager选中小标签对应的position
    private int currentFragmentIndex; //当前显示页面对应的index值
    private boolean chooseExpanded = false;        //点此筛选区域是否展开
    /**
     * Decides which list levelList shows and which list applyFilter looks up topicIndex in.
     * Positions 1 and 0 of the all/recommend list set it to true and false.
     */
    private boolean recommendMode = false;        //是否是推荐模式
    /**
     * Read again from HomeActivity.shopDic on each showShopState call, so it always refers to the
     * activity's current dictionary object.
     */
    public ShopProDicEntity shopProDic;        //筛选器数据
    /**
     * Compared by reference, not by content. A new dictionary object from the activity therefore
     * gets its own "全部" items, and the same object never gets them twice.
     */
    private ShopProDicEntity allAddedDic;      //已插入"全部"的筛选器数据
    private String surveyUrl;//测评地址
    private LinearLayout haveNotJoinLayout;      //没有报名 或者 没有参测试 的布局提示
    private TextView hintText;
    /**
     * Passed as the last setQuery argument in onPageSelected. It records whether the newly
     * selected page had any filter other than "全部".
     */
    private boolean needRefresh = false;        //切换页面时筛选条件不是全部则需要刷新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("left父Fragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_shop_fragment, null);
        Log.e("推荐测评", "参加完了测评回来刷新界面");
        topLayout = (RelativeLayout) rootView.findViewById(R.id.ll_top);
        hintText = (TextView) rootView.findViewById(R.id.tv_text_hint);
        haveNotJoinLayout = (LinearLayout) rootView.findViewById(R.id.ll_have_not_join);
        // Builds the survey address from the stored user id, which is what the tv_text_hint click
        // opens.
        surveyUrl = "http://survey.example/Self_Testing.html?userid=" + app.getStringPref(AppConstants.userIdKey, "");
        showShopState();
        return rootView;
    }

    /**
     * Chooses one of three states. A null termId shows the enrol prompt. A null recommendTopic
     * shows a clickable survey prompt. Otherwise the pages and chooser are built. A null
     * shopProDic or one without course types also takes the last branch, and initViews then shows
     * the no-data view.
     */
    public void showShopState() {
        // The cast requires HomeActivity to host this fragment. The dictionary may be null, and in
        // that case the pager branch runs.
        shopProDic = ((HomeActivity) getActivity()).shopDic;
        // termId is checked before recommendTopic, so a user who has not enrolled sees the enrol
        // prompt even when recommendTopic is also null.
        if (shopProDic != null && shopProDic.termId == null) {
            haveNotJoinLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            hintText.setText("请先报名再选课");
        } else if (shopProDic != null && shopProDic.recommendTopic == null) {
            haveNotJoinLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            hintText.setText("请先参加测评再选课");
            hintText.setTextColor(getResources().getColor(R.color.blue));
            // Only this branch makes the hint clickable. The tv_text_hint case in onClick then
            // opens surveyUrl.
            hintText.setOnClickListener(this);
            Log.e("cepingAddress", surveyUrl);
        } else {
            haveNotJoinLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            // createFragments must run first, because initViews picks between the pager and the
            // no-data view by checking whether fragments is empty.
            createFragments();
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("left 父Fragment", "onResume");
    }

    /**
     * 每个课程分类创建一个Fragment
     */
    private void createFragments() {
        // One page per courseType entry. If courseType is null, no pages are created. A view made
        // again keeps the pages already made, which the child FragmentManager still holds.
        if (shopProDic != null && shopProDic.courseType != null) {
            for (int i = fragments.size(); i < shopProDic.courseType.size(); i++) {
                fragments.add(new CourseShopLeftFrgt());
                Log.e("CourseShopLeftFrgt", "正在创建第个Fragment");
                // Each page gets its arguments right after it is constructed and before the pager
                // attaches it. Only page 0 is tagged "isFirstFragment"; every later page is tagged
                // "isNotFirstFragment".
                if (i == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intentTag", "isFirstFragment");
                    fragments.get(0).setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("intentTag", "isNotFirstFragment");
                    fragments.get(i).setArguments(bundle);
                }
            }
        }
    }

    private void initViews() {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.home_sliding_tab_left);
        chooseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_click_choose);
        chooseDropLayout = (RelativeLayout) rootView.findViewById(R.id.layout_choose_left);
        arrowImage = (ImageView) rootView.findViewById(R.id.image_arrow_choose);
        chooseText = (TextView) rootView.findViewById(R.id.tv_click_choose);
        viewPager = (ViewPager) rootView.findViewById(R.id.course_shop_viewpager);
        courseTypeList = (HorizontalListView) rootView.findViewById(R.id.hlist_course_type_two);
        subjectList = (HorizontalListView) rootView.findViewById(R.id.hlist_subject_cate);
        schoolList = (HorizontalListView) rootView.findViewById(R.id.hlist_school_cate);
        levelList = (HorizontalListView) rootView.findViewById(R.id.hlist_level);
        resetButton = (Button) rootView.findViewById(R.id.bt_reset);
        noDataView = (TextView) rootView.findViewById(R.id.view_no_data);
        sureButton = (Button) rootView.findViewById(R.id.bt_sure_choose);

        // The four list views above must already be found, because initAdapters sets their
        // adapters and click listeners.
        initAdapters();

        // Example: a dictionary with 4 course types gives 4 pages and a tab strip. A null
        // courseType leaves fragments empty, so the top area is hidden and the no-data text is
        // shown.
        if (shopProDic != null && !fragments.isEmpty()) {
            viewPager.setAdapter(new CourseTypePagerAdapter(getChildFragmentManager()));
            tabStrip.setViewPager(viewPager);
            // Keeps up to 3 pages on each side of the current one alive. With 4 course types, no
            // page is torn down while the user swipes.
            viewPager.setOffscreenPageLimit(3);
        } else {                //课程分类没有数据的时候
            topLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        Log.e("", "初始加载数据");
        chooseLayout.setOnClickListener(this);
        // Page events reach onPageSelected and onPageScrollStateChanged through the tab strip's
        // listener, which is set after setViewPager has linked the strip to the pager.
        tabStrip.setOnPageChangeListener(this);
        resetButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Inserts "全部" at position 0 of topic, isAllTopic, recommendTopic, teachSubject and
     * teachStage. This is why index 0 means "all" everywhere. These lists belong to the object
     * that HomeActivity holds, so it sees the inserted items too, and a view made again on the
     * same object inserts none.
     */
    private void initAdapters() {
        if (shopProDic != null) {
            // Example: on the first call allAddedDic is null, so addAll is true and every list
            // gains "全部". On a second call with the same object, addAll is false and nothing is
            // inserted.
            boolean addAll = allAddedDic != shopProDic;
            allAddedDic = shopProDic;
            if (addAll) shopProDic.topic.add(0, "全部");
            if (addAll) shopProDic.isAllTopic.add(0, new ShopDicInfo("", "全部"));
            if (shopProDic.recommendTopic == null) {
                shopProDic.recommendTopic = new ArrayList<>();
            }
            if (addAll) shopProDic.recommendTopic.add(0, "全部");
            topicAdapter = new StringAdapter(activity, shopProDic.topic, R.layout.hlistview_course_type_item);
            recommendAdapter = new StringAdapter(activity, shopProDic.recommendTopic, R.layout.hlistview_course_type_item);
            levelList.setAdapter(topicAdapter);
            // The new lists show "全部" and the plain topics, so the mode and indexes start there too.
            recommendMode = false;
            allTopicIndex = 0;
            subjectIndex = 0;
            stageIndex = 0;
            topicIndex = 0;
            // A topic click highlights the item in whichever adapter levelList currently shows,
            // then applies the filter straight away without waiting for the confirm button.
            levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (recommendMode) {
                        recommendAdapter.setSelectedPosition(position);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        topicAdapter.setSelectedPosition(position);
                        topicAdapter.notifyDataSetChanged();
                    }
                    topicIndex = position;
                    applyFilter();
                }
            });

            allTopicAdapter = new ShopDicAdapter(activity, shopProDic.isAllTopic, R.layout.hlistview_course_type_item);
            courseTypeList.setAdapter(allTopicAdapter);
            courseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    allTopicAdapter.setSelectedPosition(position);
                    allTopicAdapter.notifyDataSetChanged();
                    allTopicIndex = position;
                    // Position 1 switches levelList to the recommended topics and position 0
                    // switches it back to the plain topics. Any other position leaves the mode and
                    // the list as they are.
                    if (position == 1) {
                        recommendMode = true;
                        levelList.setAdapter(recommendAdapter);
                    } else if (position == 0) {
                        recommendMode = false;
                        levelList.setAdapter(topicAdapter);
                    }
                    applyFilter();
                }
            });

            // This insert and the stage insert below use the same addAll flag as the topic lists,
            // so all five lists stay aligned with their chooser positions.
            if (addAll) shopProDic.teachSubject.add(0, new ShopDicInfo("", "全部"));
            subjectAdapter = new ShopDicAdapter(activity, shopProDic.teachSubject, R.layout.hlistview_course_type_item);
            subjectList.setAdapter(subjectAdapter);
            subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    subjectAdapter.setSelectedPosition(position);
                    subjectAdapter.notifyDataSetChanged();
                    subjectIndex = position;
                    applyFilter();
                }
            });

            if (addAll) shopProDic.teachStage.add(0, new ShopDicInfo("", "全部"));
            stageAdapter = new ShopDicAdapter(activity, shopProDic.teachStage, R.layout.hlistview_course_type_item);
            schoolList.setAdapter(stageAdapter);
            schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    stageAdapter.setSelectedPosition(position);
                    stageAdapter.notifyDataSetChanged();
                    stageIndex = position;
                    applyFilter();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_layout_click_choose:
                if (chooseExpanded) {
                    collapseChooser();
                } else {
                    expandChooser();
                }
                break;
            // Moves every highlight and index back to 0 and shows the plain topic list. No query
            // is sent here; the page keeps its current results until confirm or a list click calls
            // applyFilter.
            case R.id.bt_reset:
                allTopicAdapter.setSelectedPosition(0);
                allTopicAdapter.notifyDataSetChanged();
                subjectAdapter.setSelectedPosition(0);
                subjectAdapter.notifyDataSetChanged();
                stageAdapter.setSelectedPosition(0);
                stageAdapter.notifyDataSetChanged();
                topicAdapter.setSelectedPosition(0);
                topicAdapter.notifyDataSetChanged();
                recommendAdapter.setSelectedPosition(0);
                recommendAdapter.notifyDataSetChanged();
                levelList.setAdapter(topicAdapter);
                recommendMode = false;
                allTopicIndex = 0;
                subjectIndex = 0;
                stageIndex = 0;
                topicIndex = 0;
                break;
            // Closes the drop-down first, then sends the current indexes to the page the pager is
            // on.
            case R.id.bt_sure_choose:
                collapseChooser();
                applyFilter();
                break;
            // The pref flag is written before the browser activity starts. The survey address is
            // opened with a plain ACTION_VIEW intent.
            case R.id.tv_text_hint:
                app.putPref(AppConstants.toEvalRefreshLayoutKey, true);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse(surveyUrl);
                intent.setData(url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the topic string from recommendTopic or topic depending on the mode, takes the subject
     * and stage codes and the all/recommend value by index, and takes the course type from the
     * current page's index. It always passes true as the last argument. Example: on page 2 with
     * subjectIndex 3, the page receives courseType[2].code and teachSubject[3].code.
     */
    private void applyFilter() {
        if (recommendMode) {
            selectedTopic = shopProDic.recommendTopic.get(topicIndex);
        } else {
            selectedTopic = shopProDic.topic.get(topicIndex);
        }

        //1.课程分类(使用ViewPager中Fragment定义的)、2.教学科目、3.教学学段、4.课程分类（列表选中的）、5.是否为推荐课程、6.termId
        ((CourseShopLeftFrgt) fragments.get(currentFragmentIndex)).setQuery(shopProDic.courseType.get(currentFragmentIndex).code, shopProDic.teachSubject.get(subjectIndex).code, shopProDic
                .teachStage.get(stageIndex).code, selectedTopic, shopProDic
                .isAllTopic.get(allTopicIndex).value, shopProDic.termId, true);

        // Keeps the pager on the page that was just queried.
        viewPager.setCurrentItem(currentFragmentIndex);
    }

    /**
     * Shows the drop-down and hides HomeActivity's tabGroup. chooseExpanded lets the chooser tap
     * switch between this method and collapseChooser.
     */
    private void expandChooser() {
        Log.e("测评推荐", "第" + selectedPageIndex + "个Fragment...." + ((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).isAllTopic);

        chooseDropLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).tabGroup.setVisibility(View.GONE);

        chooseText.setTextColor(getResources().getColor(R.color.common_theme_orange));
        arrowImage.setImageResource(R.drawable.choose_arrow_ckeched);
        chooseExpanded = true;
    }

    /**
     * Undoes expandChooser: hides the drop-down, shows the activity's tabGroup again, and restores
     * the plain arrow and black text.
     */
    private void collapseChooser() {
        chooseDropLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).tabGroup.setVisibility(View.VISIBLE);
        arrowImage.setImageResource(R.drawable.choose_arrow);
        chooseText.setTextColor(getResources().getColor(R.color.black));
        chooseExpanded = false;
    }

    /**
     * Every scroll-state change, including settling back to idle, closes the chooser. Starting a
     * swipe therefore always collapses it.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        collapseChooser();
    }

    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

    /**
     * arg0 is the newly selected page. Each of the three loops keeps the last list entry that
     * equals the page's field. A null or empty page field forces that index to 0. Example: if the
     * page's isAllTopic equals the value at position 1, allTopicIndex becomes 1, recommend mode is
     * switched on, and the topic is looked up in recommendTopic.
     */
    @Override
    public void onPageSelected(int arg0) {
        selectedPageIndex = arg0;
        currentFragmentIndex = arg0;
        //根据当前页面Fragment的筛选值找到各列表中的位置
        for (int i = 0; i < shopProDic.isAllTopic.size(); i++) {
            if (shopProDic.isAllTopic.get(i).value.equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).isAllTopic)) {
                allTopicIndex = i;
            }
            //当前Fragmnet里面没有该字段
            if (((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).isAllTopic == null || "".equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).isAllTopic)) {
                allTopicIndex = 0;
            }
        }
        if (allTopicIndex == 0) {
            recommendMode = false;
            selectTopic();
        } else {
            recommendMode = true;
            selectRecommendTopic();
        }
        for (int i = 0; i < shopProDic.teachStage.size(); i++) {
            if (shopProDic.teachStage.get(i).code.equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachStage)) {
                stageIndex = i;
            }
            if (((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachStage == null || "".equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachStage)) {
                stageIndex = 0;
            }
        }
        for (int i = 0; i < shopProDic.teachSubject.size(); i++) {
            if (shopProDic.teachSubject.get(i).code.equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachSubject)) {
                subjectIndex = i;
            }
            if (((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachSubject == null || "".equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).teachSubject)) {
                subjectIndex = 0;
            }
        }
        //当前如果都是全部的话,就不需要刷新
        if (allTopicIndex == 0 && topicIndex == 0 && stageIndex == 0 && subjectIndex == 0) {
            needRefresh = false;
        } else {
            needRefresh = true;
        }
        //把都设置为全部
        allTopicAdapter.setSelectedPosition(0);
        allTopicAdapter.notifyDataSetChanged();
        subjectAdapter.setSelectedPosition(0);
        subjectAdapter.notifyDataSetChanged();
        stageAdapter.setSelectedPosition(0);
        stageAdapter.notifyDataSetChanged();
        topicAdapter.setSelectedPosition(0);
        topicAdapter.notifyDataSetChanged();
        recommendAdapter.setSelectedPosition(0);
        recommendAdapter.notifyDataSetChanged();
        levelList.setAdapter(topicAdapter);
        recommendMode = false;
        allTopicIndex = 0;
        subjectIndex = 0;
        stageIndex = 0;
        topicIndex = 0;
        ((CourseShopLeftFrgt) fragments.get(arg0)).setQuery(shopProDic.courseType.get(arg0).code, shopProDic.teachSubject.get(subjectIndex).code, shopProDic.teachStage.get(stageIndex).code, shopProDic
                .topic.get(topicIndex), shopProDic.isAllTopic.get(allTopicIndex).value, shopProDic.termId, needRefresh);
        Log.e("onPageSelected", "onPageSelected");
    }

    /**
     * 选择已有的推荐课程,recommendTopic字段遍历比较
     */
    private void selectRecommendTopic() {
        // Matches the page's topic against the recommended-topic list. A null or empty page topic
        // gives 0.
        for (int j = 0; j < shopProDic.recommendTopic.size(); j++) {
            if (shopProDic.recommendTopic.get(j).equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic)) {
                topicIndex = j;
            }
            if (((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic == null || "".equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic)) {
                topicIndex = 0;
            }
        }
    }

    /**
     * Same lookup as selectRecommendTopic, but against the plain topic list, used when the page is
     * not in recommend mode.
     */
    private void selectTopic() {
        for (int j = 0; j < shopProDic.topic.size(); j++) {
            if (shopProDic.topic.get(j).equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic)) {
                topicIndex = j;
            }
            if (((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic == null || "".equals(((CourseShopLeftFrgt) fragments.get(selectedPageIndex)).topic)) {
                topicIndex = 0;
            }
        }
    }

	/**
	 * getItem hands back the page already built in fragments instead of creating one. The count is
	 * the size of fragments, and the title of page i is the value of courseType i.
	 */
	class CourseTypePagerAdapter extends FragmentPagerAdapter {

		public CourseTypePagerAdapter(FragmentManager fm) {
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
			return shopProDic.courseType.get(position).value;
		}
	}
}
