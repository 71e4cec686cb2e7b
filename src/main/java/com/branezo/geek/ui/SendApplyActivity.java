/*
 * Screen for sending a friend request: the target user id comes from the "friend" Intent extra,
 * and the typed message is sent with Http.addFriend. While the request runs, a ProgressDialog is
 * shown. On success the screen closes; on a server error it shows the server's message and stays
 * open.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 向某人发送好友申请的界面
 */

@ContentView(R.layout.activity_send_apply)
public class SendApplyActivity extends BaseActivity{

    @ViewInject(R.id.apply_et)
    private EditText content; //自定义消息

    /**
     * Defaults to -1 when the launching Intent has no "friend" extra, and is sent as is.
     */
    private int friend; //被申请人的id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs in onCreate after the content view is injected, so the content field already exists.
     */
    private void init(){
        friend = getIntent().getIntExtra("friend",-1);
        // Utils.openKeyword is applied to the message field as soon as the screen opens.
        Utils.openKeyword(content);
    }
    @Event(value = {R.id.apply_back,R.id.apply_right})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.apply_back:
                exit();
                break;
            case R.id.apply_right:
                send();
                break;
        }
    }

    private void send(){
        // An empty message is allowed; unlike the reply screen, send performs no length check.
        String message = content.getText().toString();

        // Final so the anonymous callback can dismiss it in onFinished.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setHint("正在发送");
        dialog.show();
        Http.addFriend(friend, message, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false keeps xUtils from answering with a cached response.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("发送申请成功 == "+s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if (isSuccess) {
                    toast("好友申请已发送");
                    exit();
                } else {
                    // Uses the server's own error text, so the user sees the reason the request
                    // was refused.
                    String error = DataUtil.getErrorMsg(s);
                    toast(error);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("发送申请失败");
                toast("发送申请失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // The single place the dialog closes, covering success and error alike.
                dialog.dismiss();
            }
        });
    }
}
