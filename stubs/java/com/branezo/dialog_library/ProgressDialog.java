// 代替作者的 com.branezo.dialog_library 库里的 ProgressDialog（该库无处可得）：转圈加一行提示的等待框。
package com.branezo.dialog_library;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 等待弹框：转圈和提示文字，由调用者 show / dismiss
 */
public class ProgressDialog extends Dialog {
    private TextView text;

    public ProgressDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.progress_dialog_layout);
        setCanceledOnTouchOutside(false);
        text = (TextView) findViewById(R.id.progress_text);
    }

    /**
     * 设置提示文字，show 前后都可调用
     */
    public void setHint(String hint) {
        text.setText(hint);
    }
}
