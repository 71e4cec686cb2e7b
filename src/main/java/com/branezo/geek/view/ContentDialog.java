/*
 * Shows a message dialog in one of two layouts chosen by isFlag: an untitled question with cancel
 * and submit buttons, or a titled notice with a single submit button. The constructors only store
 * the text and optional listeners. onCreate inflates the layout, then init finds the views and
 * wires the listeners, and visibility applies the layout choice. A listener that is not given
 * falls back to simply dismissing the dialog.
 */
package com.branezo.geek.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.branezo.geek.R;

/**
 * 提示内容弹窗
 */
public class ContentDialog extends Dialog {
    private Context context;
    private String title, msg;

    private TextView dialog_cancel, dialog_title, dialog_submit,
            dialog_description;
    private View dialog_line, dialog_cut;

    /**
     * Only the first constructor sets leftListener and only the first two set rightListener. The
     * others leave them null, so their buttons just dismiss.
     */
    private View.OnClickListener leftListener, rightListener;

    private boolean isFlag = false;//判断当前时是什么状态

    /**
     * This constructor sets no title, so dialog_title receives null, which a TextView shows as
     * empty text.
     */
    public ContentDialog(Context context, View.OnClickListener listenerleft,
                         View.OnClickListener listenerright, String msg, Boolean isFlag) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.leftListener = listenerleft;
        this.rightListener = listenerright;
        this.msg = msg;
        this.isFlag = isFlag;
    }

    /**
     * @param isFlag   true 显示取消按钮、隐藏标题；false 显示标题、隐藏取消按钮
     */
    public ContentDialog(Context context, View.OnClickListener listener,
                         String title, String msg, Boolean isFlag) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.rightListener = listener;
        this.title = title;
        this.msg = msg;
        this.isFlag = isFlag;
    }

    /**
     * @param isFlag true 显示取消按钮、隐藏标题；false 显示标题、隐藏取消按钮
     */
    public ContentDialog(Context context, String msg, Boolean isFlag) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.msg = msg;
        this.isFlag = isFlag;
    }

    /**
     * @param isFlag true 显示取消按钮、隐藏标题；false 显示标题、隐藏取消按钮
     */
    public ContentDialog(Context context, String title, String msg,
                         Boolean isFlag) {
        super(context, R.style.alertDialog);
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.isFlag = isFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_dialog_layout);
        init();
        // visibility must run after init, because it uses the views that init looks up.
        visibility(isFlag);
    }

    /**
     * 控件初始化
     */
    private void init() {
        dialog_description = (TextView) findViewById(R.id.dialog_description);
        dialog_submit = (TextView) findViewById(R.id.dialog_submit);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_line = findViewById(R.id.dialog_line);
        dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
        dialog_cut = findViewById(R.id.dialog_cut);

        dialog_description.setText(msg);
        dialog_title.setText(title);

        // With no submit listener, the message is aligned to the start and submit only closes the
        // dialog. A caller's listener replaces that behaviour entirely, so it must dismiss the
        // dialog itself if that is wanted.
        if (rightListener == null) {
            dialog_description.setGravity(Gravity.START);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            dialog_submit.setOnClickListener(rightListener);
        }
        if (leftListener != null) {
            dialog_cancel.setOnClickListener(leftListener);
        } else {
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * 根据具体情况设置控件的可见性
     *
     * @param flag true 显示取消按钮、隐藏标题；false 显示标题、隐藏取消按钮
     */
    private void visibility(boolean flag) {
        // For true, the title and dialog_cut are hidden, the line and cancel button are shown, and
        // submit reads 是 ("yes"). For false, the reverse holds and submit reads 确认 ("confirm").
        if (flag) {
            dialog_title.setVisibility(View.GONE);
            dialog_line.setVisibility(View.VISIBLE);
            dialog_cancel.setVisibility(View.VISIBLE);
            dialog_submit.setText("是");
            dialog_cut.setVisibility(View.GONE);
        } else {
            dialog_title.setVisibility(View.VISIBLE);
            dialog_line.setVisibility(View.GONE);
            dialog_cancel.setVisibility(View.GONE);
            dialog_cut.setVisibility(View.VISIBLE);
            dialog_submit.setText("确认");
        }
    }
}
