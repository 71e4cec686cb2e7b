/*
 * Screen with one switch that shows and changes the isbook flag in Constant.loginModel through
 * Http.setBook. init sets the switch from the stored value while isFirst keeps the listener quiet.
 * A user toggle then sends 0 when the switch is checked or 1 when it is unchecked. On success the
 * value is stored locally; on server failure or error the switch is flipped back. state blocks new
 * requests until onFinished.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.CheckSwitchButton.CheckSwitchButton;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity {
    @ViewInject(R.id.account_button)
    private CheckSwitchButton switchButton;
    /**
     * True when no request is in flight. It is cleared when a request is sent and set again in
     * onFinished, and toggles made while it is false send nothing.
     */
    private boolean state = true;

    /**
     * Keeps the listener from sending a request for init's own setChecked call.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    @Event(R.id.titlebar_left_relative)
    private void onClick(View view) {
        exit();
    }

    private void init() {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The revert in onSuccess or onError runs while state is still false, so flipping
                // the switch back does not send another request.
                if (!isFirst && state) {
                    state = false;
                    // The mapping matches init: isbook 1 is shown unchecked, so unchecking sends
                    // 1.
                    if (isChecked) {
                        setPermission(   0  );
                    }else  {
                        setPermission(   1  );
                    }
                }
            }
        });
        // Example: isbook 1 → unchecked; 0 or any other value → checked.
        if (Constant.loginModel.getIsbook() == 1) {
            switchButton.setChecked(false);
        }else {
            switchButton.setChecked(true);
        }
        isFirst = false;
    }

    private void setPermission(final int isbook) {
        Http.setBook(isbook, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("通讯录 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess){
                    if (isbook == 0) {
                        toast("关闭成功");
                    }else {
                        toast("开启成功");
                    }
                    // Only a confirmed change is stored locally.
                    Constant.loginModel.setIsbook(isbook);
                }else {
                    toast("设置失败");
                    // Flips the switch back to its state before the user's toggle.
                    if (switchButton.isChecked()) {
                        switchButton.setChecked(false);
                    }else {
                        switchButton.setChecked(true);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("设置失败");
                if (switchButton.isChecked()) {
                    switchButton.setChecked(false);
                }else {
                    switchButton.setChecked(true);
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the switch accepts new toggles again.
                state = true;
            }
        });
    }
}
