/*
 * Start screen that chooses the first real screen. If the isFirstApp flag is set it goes to
 * LoginActivity. Otherwise it requests auto-login and opens MainActivity on success, or
 * LoginActivity on a failed reply or an error. Every outcome goes through open, which starts the
 * target and finishes this activity.
 */
package com.branezo.geek.ui;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.LoginModel;
import com.branezo.geek.util.SharedPreferencesUtil;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;

/**
 * 启动页：有保存的账号时自动登录进入主页，否则进入登录页
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any network call, so this branch never contacts the server.
        if (SharedPreferencesUtil.getBooleanData("isFirstApp")) {
            open(LoginActivity.class);
            return;
        }
        Http.autoLogin(new CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply counts as a login only when DataUtil.checkIsSuccess accepts it; any
                // other reply is handled like a network error.
                if (DataUtil.checkIsSuccess(result)) {
                    // Stored before MainActivity starts, so that screen can read the user from
                    // Constant.loginModel.
                    Constant.loginModel = JSON.parseObject(DataUtil.getData(result), LoginModel.class);
                    open(MainActivity.class);
                } else {
                    open(LoginActivity.class);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                open(LoginActivity.class);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached reply is not used in place of the network result.
                return false;
            }
        });
    }

    private void open(Class<?> cls) {
        goToOtherClass(cls);
        // finish removes the splash from the back stack, so pressing Back on the next screen does
        // not return here.
        finish();
    }
}
