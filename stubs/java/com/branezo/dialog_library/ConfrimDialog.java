// 代替作者的 com.branezo.dialog_library 库里的 ConfrimDialog（该库无处可得）：提交中转圈，出结果后显示结果。
package com.branezo.dialog_library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 提交弹框：先转圈显示提示。setSuccess 带回调时关闭弹框并立即回调；
 * setSuccess / setFail 只给文字时停止转圈、显示文字，点外面或返回键关闭
 */
public class ConfrimDialog extends Dialog {
    private View progress;
    private TextView msg;

    public ConfrimDialog(Context context, String hint) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.confrim_dialog_layout);
        setCancelable(false);
        progress = findViewById(R.id.dialog_confirm);
        msg = (TextView) findViewById(R.id.dialog_msg);
        msg.setText(hint);
    }

    public void setSuccess(String text, MyCallBack callBack) {
        msg.setText(text);
        dismiss();
        callBack.callBack();
    }

    public void setSuccess(String text) {
        showResult(text);
    }

    public void setFail(String text) {
        showResult(text);
    }

    private void showResult(String text) {
        progress.setVisibility(View.GONE);
        msg.setText(text);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 成功后的回调
     */
    public interface MyCallBack {
        void callBack();
    }
}
