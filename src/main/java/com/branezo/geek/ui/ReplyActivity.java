/*
 * Screen for writing a reply: it takes the fid and id ints from the launching Intent, sends the
 * typed text with Http.replay, and shows a progress dialog while the request runs. On success it
 * reports REQUEST_CODE_REPLAY as the result code and closes, so the caller can react to the new
 * reply.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 回复某人的界面
 */

@ContentView(value = R.layout.activity_comment)
public class ReplyActivity extends BaseActivity{
    //动态的id和要评论的用户的id
    private int fid,id;
    @ViewInject(R.id.comment_et)
    private EditText comment_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both default to -1 when the extra is absent, and that value would be sent unchanged to
        // Http.replay.
        fid = getIntent().getIntExtra("fid",-1);
        id = getIntent().getIntExtra("id",-1);
    }


    @Event(value = {R.id.comment_back,R.id.comment_right})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.comment_back:
                exit();
                break;
            case R.id.comment_right:
                submit();
                break;
        }
    }

    private void submit(){
        String desc = comment_et.getText().toString();
        // Only an empty string is rejected; whitespace-only text passes.
        if(desc.length() == 0){
            toast("还未添加评论");
            return;
        }
        // Final so the callback can dismiss it in onFinished.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setHint("正在提交");
        dialog.show();

        Http.replay(fid, id, desc, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("回复成功 == "+s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if(isSuccess){
                    toast("提交成功");
                    // REQUEST_CODE_REPLAY is passed as the result code, which is what the caller's
                    // onActivityResult sees.
                    setResult(ActivityRestCode.REQUEST_CODE_REPLAY);
                    exit();
                }else{
                    // A failure leaves the screen open with the text intact, so the user can
                    // submit again.
                    toast("提交失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                toast("提交失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismissing here rather than in onSuccess and onError closes the dialog with one
                // call after either outcome.
                dialog.dismiss();
            }
        });
    }
}
