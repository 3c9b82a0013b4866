/*
 * Stores the screen size in preferences, fades in the splash image, then moves on to the next
 * screen. PromotionActivity and TakeDetailActivity size their header images from the width stored
 * here, so without this step they read 0.
 */
package com.beltavan.itlms.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.base.BaseActivity;
import com.beltavan.itlms.config.AppConstants;

public class SplashActivity extends BaseActivity {

    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useStatusBar = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        addContentLayout(R.layout.activity_start);
        hideTitleBar();
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Width and height are stored in pixels, as reported by the default display.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height=getWindowManager().getDefaultDisplay().getHeight();
        app.putPref(AppConstants.screenHeightKey,height);
        app.putPref(AppConstants.screenWidthKey,width);
        splashImage = (ImageView) findViewById(R.id.img_splash);
        startSplashAnimation();
    }

    @Override
    protected void initData() {

    }

    private void startSplashAnimation() {
        // Alpha rises from 0.2 to 1.0, and the 1000 ms set on the AnimationSet applies to the
        // child animation.
        AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(1000);
        set.addAnimation(anim);
        splashImage.setAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {//动画结束立刻跳转

                // firstLaunchKey defaults to true, so with nothing stored the user goes to
                // LoginActivity. finish then removes the splash from the back stack.
                if(app.getBooleanPref(AppConstants.firstLaunchKey, true)){
                    navigateTo(LoginActivity.class);
                }
                else{
                    navigateTo(HomeActivity.class);
                }
                finish();
            }
        });
    }

}
