package com.beltavan.itlms.view.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavan.itlms.R;
import com.beltavan.itlms.view.RoundImageView;

/**
 * 侧拉菜单的内容：头像、姓名、学校、本年度学时和三个菜单项
 */
public class ResideMenuInfo extends LinearLayout {

    public RoundImageView headIcon; //头像
    public TextView nameText; //姓名
    public TextView schoolText; //所在学校
    public TextView yearHourLabel; //“xxxx年度继教学时”
    public TextView majorHourText; //专业课学时
    public TextView electiveHourText; //选修课学时
    public RelativeLayout mineInfoLayout; //我的信息
    public LinearLayout modifyPwdLayout; //修改密码
    public LinearLayout exitLoginLayout; //退出登录

    public ResideMenuInfo(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.residemenu_info, this, true);
        headIcon = (RoundImageView) findViewById(R.id.iv_menu_head_icon);
        nameText = (TextView) findViewById(R.id.tv_menu_name);
        schoolText = (TextView) findViewById(R.id.tv_menu_school);
        yearHourLabel = (TextView) findViewById(R.id.tv_menu_year_hour);
        majorHourText = (TextView) findViewById(R.id.tv_menu_major_hour);
        electiveHourText = (TextView) findViewById(R.id.tv_menu_elective_hour);
        mineInfoLayout = (RelativeLayout) findViewById(R.id.rl_mine_info);
        modifyPwdLayout = (LinearLayout) findViewById(R.id.ll_modify_password);
        exitLoginLayout = (LinearLayout) findViewById(R.id.ll_exit_login);
    }
}
