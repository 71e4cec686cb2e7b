/*
 * Collects one piece of text in a dialog that caps input by its GB18030 byte length rather than
 * its character count. xUtils injects the views from the inflated layout, which are then filled
 * with the title, hint and starting content, and ViewUtil places the cursor. Cancel only
 * dismisses. Submit dismisses and then passes the current text to the EditDialogCallBack.
 */
package com.branezo.geek.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branezo.geek.R;
import com.branezo.geek.util.ViewUtil;

import java.io.UnsupportedEncodingException;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EditDialog extends Dialog {

    @ViewInject(R.id.edit_dialog_title)
    private TextView dialog_title;
    @ViewInject(R.id.edit_dialog_edit)
    private EditText edit_dialog_edit;
    @ViewInject(R.id.edit_dialog_submit)
    private TextView edit_dialog_submit;

    private Context context;
    private EditDialogCallBack callBack;
    private String title, hint, content;
    /**
     * Counted in GB18030 bytes, where ASCII takes one byte and common Chinese characters take two.
     * With a limit of 10 and 8 bytes already typed, one Chinese character (2 bytes) fits, but
     * "abc" (3 bytes) is dropped.
     */
    private int maxLength;//最大长度

    public EditDialog(Context context, String title, String content,
                      String hint, int maxLength, EditDialogCallBack callBack) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.hint = hint;
        this.maxLength = maxLength;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_edit_layout, null);
        // Injection must come before the fields are used below, or they would still be null.
        x.view().inject(this, view);
        setContentView(view);
        dialog_title.setText(title);
        edit_dialog_edit.setHint(hint);
        // The filter is installed before setText(content), so the starting content passes through
        // it too. Content longer than maxLength bytes is dropped, leaving the field empty.
        edit_dialog_edit.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                try {
                    int destBytes = dest.toString().getBytes("GB18030").length;
                    int sourceBytes = source.toString().getBytes("GB18030").length;
                    // Input that would overflow is rejected whole, not cut to fit. destBytes counts
                    // all current text, including any selection being replaced.
                    if (destBytes + sourceBytes > maxLength) {
                        source = "";
                    } else {
                        if (source.length() < 1 && (dend - dstart) >= 1) {
                            source = "";
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If the encoding is unavailable, every insertion is rejected.
                    source = "";
                }
                return source;
            }
        } });
        edit_dialog_edit.setText(content);
        ViewUtil.setCursor(edit_dialog_edit);
    }

    @Event({ R.id.edit_dialog_cancel, R.id.edit_dialog_submit })
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.edit_dialog_cancel:
                dismiss();
                break;
            case R.id.edit_dialog_submit:
                // The dialog closes before the callback runs, so the callback sees it already
                // dismissed.
                dismiss();
                callBack.success(edit_dialog_edit.getText().toString());
                break;
        }
    }

    public interface EditDialogCallBack {
        void success(String content);
    }
}
