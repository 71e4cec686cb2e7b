/*
 * Base activity whose onCreate has xUtils inject views, including a @ContentView layout as on
 * SplashActivity. It also registers the activity with Utils until onDestroy removes it. Subclasses
 * get a short toast and helpers that start an activity by class or Intent, optionally for a
 * result.
 */
package com.branezo.geek.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.branezo.geek.util.Utils;

import org.xutils.x;

/**
 * 所有页面的基类：注入视图，提供提示和跳转
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so subclasses must call super.onCreate before they use
        // injected fields.
        x.view().inject(this);
        Utils.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeActivity(this);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭当前页面
     */
    public void exit() {
        finish();
    }

    public void goToOtherClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The requestCode comes back in this activity's onActivityResult; the codes are defined in
     * ActivityRestCode.
     */
    public void goToOtherClass(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void goToOtherClass(Intent intent) {
        startActivity(intent);
    }

    public void goToOtherClass(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
