/*
 * Shows one privacy switch that reflects the server's "ispos" value and saves each change the user
 * makes. onCreate fetches the current value; until that fetch finishes, isFirst stays true and
 * changes to the switch are not sent. After that, each toggle sets privacy and calls savePrivacy,
 * and state blocks any further save until the current one finishes. If a save fails, the switch is
 * set back, and because state is still false at that moment, the reset is not sent to the server.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.CheckSwitchButton.CheckSwitchButton;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 隐私设置
 */
@ContentView(R.layout.activity_privacy)
public class PrivacyActivity extends BaseActivity {

    @ViewInject(R.id.privacy_button)
    private CheckSwitchButton switchButton;
    /**
     * A single progress dialog is shared by the fetch and the save, and each request's onFinished
     * closes it.
     */
    private ProgressDialog dialog;
    /**
     * Becomes false when a save starts and true again in savePrivacy's onFinished, so only one
     * save runs at a time.
     */
    private boolean state = true;
    /**
     * Server ispos value: 1 shows the switch off, any other number on. Each toggle sets it from
     * the switch before savePrivacy sends it.
     */
    private int privacy;
    /**
     * Becomes false in getPrivacy's onFinished, whether the fetch succeeded or failed.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        init();
        getPrivacy();
    }

    @Event(value = {R.id.privacy_back})
    private void onClick(View view) {
        exit();
    }

    private void init() {
        switchButton.setOnCheckedChangeWidgetListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.i("当前状态 == " + isChecked);
                if (!isFirst) {
                    if (state) {
                        state = false;
                        // Switch on sends 0 and switch off sends 1, the reverse of how getPrivacy
                        // reads the value.
                        privacy = isChecked ? 0 : 1;
                        savePrivacy();
                    }
                }
            }
        });
    }

    /**
     * 获取隐私设置
     */
    private void getPrivacy() {
        dialog.show();
        dialog.setHint("正在获取...");
        Http.getPrivacy(new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取隐私设置 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // "ispos" is read as a string and parsed as an integer; 1 means the switch is
                    // off.
                    String pos = DataUtil.getData(result, "ispos");
                    privacy = Integer.valueOf(pos);
                    if (privacy == 1) {
                        switchButton.setChecked(false);
                    } else {
                        switchButton.setChecked(true);
                    }
                } else {
                    toast("获取隐私信息失败");
                    // A failed response shows the switch as on, while privacy keeps its default of
                    // 0.
                    switchButton.setChecked(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("获取隐私信息失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
                // Cleared only after setChecked calls in onSuccess, so setting the loaded value
                // does not start a save.
                isFirst = false;
            }
        });
    }

    /**
     * 保存隐私设置
     */
    private void savePrivacy() {
        dialog.show();
        dialog.setHint("正在提交...");
        Http.savePrivacy(privacy, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("提交用户隐私信息成功 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    toast("提交成功");
                } else {
                    toast("提交失败");
                    // The switch is set back to its previous position, and this change is not sent
                    // because state is still false.
                    if (switchButton.isChecked()) {
                        switchButton.setChecked(false);
                    } else {
                        switchButton.setChecked(true);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("提交失败");
                if (switchButton.isChecked()) {
                    switchButton.setChecked(false);
                } else {
                    switchButton.setChecked(true);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
                // Runs after onSuccess or onError, so any reset of the switch above happens while
                // saving is still blocked.
                state = true;
            }
        });
    }
}
