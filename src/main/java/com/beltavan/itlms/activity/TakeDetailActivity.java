/*
 * Shows a detail page with three parts: a header image sized from the stored screen width, a text
 * block that collapses to three lines behind a toggle, and a title bar that fades in as the header
 * scrolls away. setupViews estimates the text's line count to pick the starting state. The
 * collapsed flag is what onViewClick reads to choose between expandContent and collapseContent.
 * onScroll uses the same coverHeight as both the image size and the fade threshold.
 */
package com.beltavan.itlms.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.util.DensityUtils;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.view.MyScrollView;

public class TakeDetailActivity extends BaseActivity implements MyScrollView.ScrollListener{

    //返回键
    private LinearLayout backLayout;
    //上部分不联动的顶部
    private View statusView;
    //上部分不联动的背景图片
    private ImageView coverImage;
    //可监听滚动的ScrollView
    private MyScrollView scrollView;
    //高度
    private int coverHeight;
    //联动的顶部
    private RelativeLayout titleLayout;
    //记录图片的坐标
    private int[] location = new int[2];
    //联动的顶部标题
    private TextView scrollTitleText;
    // 需要展开收起的内容的textview
    private TextView needExpandText;
    // 点击切换文本展开和收起状态的按钮
    private TextView expandButton;
    //标记内容是否处于只显示三行的状态
    private boolean collapsed;
    //三角图标
    private Drawable arrowDrawable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before calling super.onCreate so the value is already set for anything the base
        // onCreate does with it.
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_take_detail);
        hideTitleBar();
        coverImage=(ImageView)findViewById(R.id.img_take_project);
        statusView=findViewById(R.id.pro_statu_view);
        scrollView=(MyScrollView) findViewById(R.id.scrollView_take);
        scrollTitleText=(TextView) findViewById(R.id.tv_pro_title);
        titleLayout=(RelativeLayout)findViewById(R.id.rl_title_pro_take);
        needExpandText=(TextView) findViewById(R.id.tv_text_need_expand);
        expandButton=(TextView) findViewById(R.id.tv_text_expand_button);
        backLayout=(LinearLayout)findViewById(R.id.ll_pro_back);
        setupViews();
    }

    private void setupViews() {
        setStatuBar(statusView);
        statusView.setVisibility(View.INVISIBLE);
        // The layout parameters are cast to FrameLayout's, so the image must sit in a FrameLayout.
        // The cover is 3/5 of the screen width, e.g. 1080 px gives 648 px.
        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)coverImage.getLayoutParams();
        layoutParams.width= app.getIntPref(AppConstants.screenWidthKey,0);
        coverHeight=app.getIntPref(AppConstants.screenWidthKey,0) * 3 / 5;
        layoutParams.height=coverHeight;
        coverImage.setLayoutParams(layoutParams);
        //得到估算的行数
        int courseLineNum=countLines(needExpandText);
        Log.e("textviewline",""+countLines(needExpandText));
        // The estimate is made once, from the text present when the layout is inflated.
        if(courseLineNum>3){
            //超过三行时默认只显示三行
            collapseContent();
            expandButton.setVisibility(View.VISIBLE);
        }else{
            //不超过三行时全部显示
            expandContent();
            expandButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        scrollView.setOnScrollListener(this);
        expandButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * 按屏幕宽度和字体大小估算文本的行数
     */
    private int countLines(TextView textView) {
        // Assumes every character is 13sp wide, so characters per line = (screen width − 75dp) /
        // 13sp in px. For example, 1080 px at density and font scale 3 gives (1080−225)/39 = 21
        // per line, and 70 characters make 3 full lines plus a remainder, so 4.
        String text=textView.getText().toString();
        //每个字的宽度，尺寸为 13 sp
        int eachSize=DensityUtils.sp2px(this, 13f);
        //留出间隙,本次为75dip
        int countEach=(app.getIntPref(AppConstants.screenWidthKey,0)- DensityUtils.dip2px(this, 75f))/eachSize;
        int lines=text.length()/countEach;
        //有余数的时候（一排没写满的情况）
        if(text.length()%countEach>0){
            lines++;
        }
        return lines;
    }

    private void expandContent() {
        // collapsed is the only state onViewClick checks, so each of these two methods sets it
        // along with the line limit, label and icon.
        collapsed = false;
        // 显示全部内容
        needExpandText.setMaxLines(Integer.MAX_VALUE);
        expandButton.setText("收起内容");
        //获取箭头图标并设置大小
        arrowDrawable = getResources().getDrawable(R.drawable.arrow_up);
        // setCompoundDrawables needs explicit bounds, unlike its WithIntrinsicBounds variant, so
        // the icon is sized to its minimum width and height here.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        //设置左上右下
        expandButton.setCompoundDrawables(null, null, arrowDrawable, null);
    }

    private void collapseContent() {
        collapsed = true;
        //重新设置最多行数
        needExpandText.setMaxLines(3);
        expandButton.setText("展开内容");
        //三角向下
        arrowDrawable = getResources().getDrawable(R.drawable.arrow_down_expand);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        expandButton.setCompoundDrawables(null, null, arrowDrawable, null);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.ll_pro_back:// 左上角返回
                finish();
                break;
            case R.id.tv_text_expand_button:// 点击切换文本展开和收起状态
                if(collapsed){
                    expandContent();
                }else{
                    collapseContent();
                    // After collapsing, the page scrolls to coverHeight − 45dp, and the title bar
                    // is put straight into its transparent state with the title hidden.
                    scrollView.scrollTo(0,coverHeight-DensityUtils.dip2px(this, 45f));
                    titleLayout.setBackgroundResource(R.color.transparent);
                    scrollTitleText.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // location is reused across scroll callbacks; index 1 is the cover's top on screen, which
        // is negative once it has scrolled above.
        coverImage.getLocationOnScreen(location);
        //60是标题栏的高度，这样就是当图片滑出屏幕的时候，标题栏刚好完全显现
        if (location[1] <= -coverHeight + DensityUtils.dip2px(this, 60f)) {
            scrollTitleText.setVisibility(View.VISIBLE);
            // Alpha grows by 256 for every 100 px past the point where the cover's bottom is 60dp
            // from the top. For example, 25 px gives 64, hex "40", colour #40F3F3F3, and one-digit
            // hex is zero-padded. At 100 px or more the hex has three digits and the opaque
            // default colours stay.
            int alpha = (int) ((-location[1] - coverHeight + DensityUtils.dip2px(this, 60f)) / 100f * 256);
            String hex = Integer.toHexString(alpha);
            String bgHexColor = "#ffF3F3F3";
            String textHexColor = "#ff222530";
            if (hex.length() == 1) {
                bgHexColor = "#0" + hex + "F3F3F3";
                textHexColor = "#0" + hex + "222530";
            } else if (hex.length() == 2) {
                bgHexColor = "#" + hex + "F3F3F3";
                textHexColor = "#" + hex + "222530";
            }
            //设置背景颜色
            titleLayout.setBackgroundColor(Color.parseColor(bgHexColor));
            //设置字体颜色
            scrollTitleText.setTextColor(Color.parseColor(textHexColor));
        } else {// 显示完全透明的头部，隐藏标题
            // Here the unfaded bar uses a transparent colour resource rather than a drawable
            // background.
            titleLayout.setBackgroundResource(R.color.transparent);
            scrollTitleText.setVisibility(View.GONE);
        }
    }
}
