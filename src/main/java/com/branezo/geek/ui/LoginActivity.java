/*
 * Checks that the account and password fields are filled, sends them to the login endpoint and, on
 * success, stores the returned user model globally and saves credentials before opening the main
 * screen. Progress and outcome both appear in one ConfrimDialog, whose success callback opens
 * MainActivity and finishes this screen, so navigation waits for that callback. The
 * forgot-password and register links just open their own screens.
 */
package com.branezo.geek.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ConfrimDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.LoginModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.SharedPreferencesUtil;
import com.github.siyamed.shapeimageview.CircularImageView;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆界面
 * @FileName: com.branezo.geek.ui.LoginActivity.java
 */
@ContentView(R.layout.avtivity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.login_login)
    private Button login;

    @ViewInject(R.id.login_loge)
    private CircularImageView loge;

    @ViewInject(R.id.login_find)
    private TextView find;

    @ViewInject(R.id.login_register)
    private TextView register;

    @ViewInject(R.id.login_account)
    private EditText account;

    @ViewInject(R.id.login_pwd)
    private EditText pwd;

    @ViewInject(R.id.login_bottom)
    private LinearLayout bottom;

    @Event({R.id.login_login,R.id.login_find,R.id.login_register})
    private void onClickListener(View view){
        switch(view.getId()){
            case R.id.login_login:
                //登陆
                login();
                break;
            case R.id.login_find:
                //忘记密码
                goToOtherClass(FindPassFirstActivity.class);
                break;
            case R.id.login_register:
                //注册
                goToOtherClass(RegisterFirstActivity.class);
                break;
        }
    }

    /**
     * 登陆
     */
    private void login(){
        final String phone = account.getText().toString();
        final String password = pwd.getText().toString();
        // Empty input never reaches the network; a toast is shown and no dialog is opened.
        if(phone.length() == 0 || password.length() == 0){
            toast("账号或密码不能为空");
            return;
        }
        final ConfrimDialog dialog = new ConfrimDialog(this, "正在登录");
        dialog.show();
        Http.Login(phone, password, new CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                LogUtil.i("登录成功 = " + result);
                if(isSuccess){
                    String resultData = DataUtil.getData(result);
                    // The parsed LoginModel goes into the shared static Constant.loginModel, where
                    // other screens can read it.
                    Constant.loginModel = JSON.parseObject(resultData, LoginModel.class);
                    SharedPreferencesUtil.setParameter("UserName",phone );
                    // Only the MD5 hash of the password is kept in preferences, next to the plain
                    // phone number.
                    SharedPreferencesUtil.setParameter("UserPassWord",MD5.md5(password) );
                    // Records that a login has succeeded at least once.
                    SharedPreferencesUtil.setParameter("isFirstApp",false);
                    dialog.setSuccess("登录成功", new ConfrimDialog.MyCallBack() {

                        @Override
                        public void callBack() {
                            goToOtherClass(MainActivity.class);
                            finish();
                        }
                    });
                }else{
                    String error = DataUtil.getErrorMsg(result);
                    // The server's error message replaces the progress text in the same dialog.
                    dialog.setFail(error);
                    LogUtil.i("登录失败 " + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or callback failures show a generic failure message instead of server
                // text.
                dialog.setFail("登录失败");
                LogUtil.i("登录失败 " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Nothing happens here, so the dialog stays open until setSuccess or setFail changes
            // it.
            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });


    }

}
