/*
 * Posts a text comment for the item whose id arrives as the "footId" intent extra. The submit
 * button reads the EditText and rejects empty text. Otherwise it calls Http.Three with the id and
 * the text while a ProgressDialog is shown. onFinished closes the dialog whatever the outcome. On
 * success, the activity sets result code REQUEST_CODE_COMMENT and exits; on failure, it toasts the
 * server message, a network hint or a generic failure.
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
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {
    @ViewInject(R.id.comment_et)
    private EditText comment_et;
    /**
     * Defaults to -1 when the extra is missing, and is sent as-is in that case.
     */
    private int footId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        footId = getIntent().getIntExtra("footId", -1);
    }

    @Event({R.id.comment_back, R.id.comment_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                exit();
                break;
            case R.id.comment_right:
                submit();
                break;
        }
    }

    private void submit() {
        String content = comment_et.getText().toString();
        // Only empty text is rejected; text made only of spaces passes and is submitted.
        if (content.length() == 0) {
            toast("请输入评论");
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setHint("正在提交");
            dialog.show();
            Http.Three(2, footId, content, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i("发表评论失败 == " + ex);
                    // HttpException gets a check-your-network toast, and any other throwable gets
                    // the generic failure toast.
                    if (ex instanceof HttpException) {
                        toast("请检查网络");
                    } else {
                        toast("提交失败");
                    }
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the dialog is
                    // closed in every case.
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("发表评论成功 == " + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        // REQUEST_CODE_COMMENT is passed as the result code, so the calling screen
                        // matches it in onActivityResult against resultCode.
                        setResult(ActivityRestCode.REQUEST_CODE_COMMENT);
                        toast("提交成功");
                        exit();
                    } else {
                        String error = DataUtil.getErrorMsg(result);
                        toast(error);
                    }
                }
            });
        }
    }
}
