/*
 * Settings menu: each row opens its own activity, and the exit row clears the stored login and
 * returns to the login screen. exitSystem writes empty strings over the saved user name and
 * password and sets isFirstApp back to true. It then starts LoginActivity and calls Utils.exit
 * with this activity.
 */
package com.branezo.geek.ui;

import android.view.View;

import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.util.SharedPreferencesUtil;
import com.branezo.geek.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    /**
     * All six ids go to one handler, which dispatches on the view id.
     */
    @Event(value = {R.id.setting_back, R.id.set_personal_layout, R.id.set_pass_layout,
            R.id.set_account_layout, R.id.set_privacy_layout, R.id.set_exit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                exit();
                break;
            case R.id.set_personal_layout:
                goToOtherClass(PersonalActivity.class);
                break;
            case R.id.set_pass_layout:
                goToOtherClass(ChangePassActivity.class);
                break;
            case R.id.set_account_layout:
                goToOtherClass(AccountActivity.class);
                break;
            case R.id.set_privacy_layout:
                goToOtherClass(PrivacyActivity.class);
                break;
            case R.id.set_exit:
                exitSystem();
                break;
        }
    }

    /**
     * Stored values are overwritten with empty strings rather than removed, so anything reading
     * them must treat an empty string as logged out.
     */
    private void exitSystem(){
        //清空账号密码
        SharedPreferencesUtil.setParameter("UserName","");
        SharedPreferencesUtil.setParameter("UserPassWord","");
        // Resets isFirstApp to true, the same as on a first launch.
        SharedPreferencesUtil.setParameter("isFirstApp",true);

        // LoginActivity is started before Utils.exit runs, so the new screen is already queued
        // when this activity is passed to Utils.exit.
        goToOtherClass(LoginActivity.class);
        Utils.exit(this);
    }
}
