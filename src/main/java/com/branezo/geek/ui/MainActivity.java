/*
 * Hosts two tab fragments, home and mine, in one container and switches between them when a tab
 * view is tapped, while a third tab opens ImagesActivity instead. tabs and fragmens hold views and
 * fragments at matching indices; setCurrent marks the tab view selected, then fragment() adds the
 * chosen fragment if needed and show() hides every other one and updates currentTab. Results from
 * child screens are routed to the fragment showing the affected data. The back key needs two
 * presses within waitTime to exit.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.fragment.FragmentMain;
import com.branezo.geek.fragment.FragmentMine;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页面
 *
 * @FileName: com.branezo.geek.ui.MainActivity.java
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private FragmentMain fragmentMain;
    private FragmentMine fragmentMine;

    private List<View> tabs = new ArrayList<>();
    private List<Fragment> fragmens = new ArrayList<>();

    @ViewInject(R.id.tab_main_home)
    private LinearLayout home;

    @ViewInject(R.id.tab_main_mine)
    private LinearLayout mine;

    @ViewInject(R.id.tab_main_content)
    private FrameLayout content;

    /**
     * Index into fragmens of the visible fragment; only show() changes it.
     */
    private int currentTab;

    /**
     * Milliseconds allowed between two back presses for the second to exit.
     */
    private long waitTime = 2000;
    private long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始话原件，数据
     */
    private void init() {
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the fragment manager may already hold the fragments under these tags,
        // so they are reused instead of stacking new copies; the tags must match those given to
        // ft.add in fragment().
        fragmentMain = manager.findFragmentByTag("FragmentMain") == null ? new FragmentMain() : (FragmentMain) manager.findFragmentByTag("FragmentMain");
        fragmentMine = manager.findFragmentByTag("FragmentMine") == null ? new FragmentMine() : (FragmentMine) manager.findFragmentByTag("FragmentMine");
        //默认第一个页面
        tabs.add(home);
        tabs.add(mine);
        fragmens.add(fragmentMain);
        fragmens.add(fragmentMine);
        setCurrent(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回到首页刷新列表
        if(resultCode == ActivityRestCode.REQUEST_CODE_MAIN){
            fragmentMain.reFreshView();
        }
        if(resultCode == ActivityRestCode.REQUEST_CODE_ZAN_COL){

            // Missing extras read as 0.
            int zan = data.getIntExtra("zan",0);
            int col = data.getIntExtra("col",0);
            int isZan = data.getIntExtra("isZan",0);
            int isCol = data.getIntExtra("isCol",0);
            fragmentMain.upZanAndCol(zan,col,isZan,isCol);
        }
        if(resultCode == ActivityRestCode.REQUEST_CODE_VAL){
            LogUtil.i("是否评论 == ");
            int isVal = data.getIntExtra("isVal", 0);
            int valNum = data.getIntExtra("valNum", 0);
            fragmentMain.upVal(isVal,valNum);
        }

        if(resultCode == ActivityRestCode.REQUEST_CODE_FRIEND){
            fragmentMine.upFriend();
        }

        if(requestCode == ActivityRestCode.REQUEST_CODE_MAIN_COMMENT){
            if(resultCode == ActivityRestCode.REQUEST_CODE_COMMENT)
            fragmentMain.upVal();
        }
    }

    /**
     * 设置Fragment页面
     *
     * @param index 页面下标
     */
    private void fragment(int index) {

        for (int i = 0; i < fragmens.size(); i++) {
            if (i == index) {
                Fragment fragment = fragmens.get(i);
                FragmentTransaction ft = obtainFragmentTransaction();
                // The outgoing fragment is paused and an already added target resumed by hand,
                // since hiding and showing alone do not call these lifecycle methods.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // A fragment not yet added is attached under the same tag init() looks up.
                    String tag = null;
                    if (fragment instanceof FragmentMain) {
                        tag = "FragmentMain";
                    } else if (fragment instanceof FragmentMine) {
                        tag = "FragmentMine";
                    }
                    ft.add(R.id.tab_main_content, fragment, tag);
                }
                // show() commits its own hide and show transactions before this add transaction is
                // committed.
                show(i);
                ft.commit();
            }
        }

    }

    /**
     * Each fragment gets its own transaction: the one at index is shown and all others hidden, so
     * one is visible.
     */
    private void show(int index) {
        for (int i = 0; i < fragmens.size(); i++) {
            Fragment fragment = fragmens.get(i);
            FragmentTransaction ft = obtainFragmentTransaction();
            if (index == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentTab = index;
    }

    /**
     * 设置view 选中状态
     *
     * @param index 选中的下标
     */
    private void setCurrent(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            if (i == index) {
                tabs.get(i).setSelected(true);
            } else {
                tabs.get(i).setSelected(false);
            }
        }
        fragment(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 与上次点击返回键时刻作差
            long currentTime = System.currentTimeMillis();
            // Example: touchTime starts at 0, so the first press always shows the toast; a press
            // at 10000 ms stores that time, a second at 11500 ms differs by 1500, below 2000, and
            // exits, while one at 12500 would restart the window.
            if((currentTime - touchTime) >= waitTime) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            }else{

                Utils.exit();
            }
            // Returning true consumes the back key, so the default handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event({R.id.tab_main_home, R.id.tab_main_mine, R.id.tab_main_camera})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.tab_main_home:
                setCurrent(0);
                break;
            case R.id.tab_main_mine:
                setCurrent(1);
                break;
            case R.id.tab_main_camera:
                // The camera tab opens a new screen without changing the selected tab.
                goToOtherClass(ImagesActivity.class);
                break;
        }

    }

    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager()
                .beginTransaction();
    }

    private Fragment getCurrentFragment() {
        return fragmens.get(currentTab);
    }

}
