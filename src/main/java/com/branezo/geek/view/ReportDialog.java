/*
 * Shows a single report option in a dialog. Tapping it calls onClick on the hosting context, which
 * must implement the nested IOnClickListener.
 */
package com.branezo.geek.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branezo.geek.R;

/**
 * 举报的对话框
 */
public class ReportDialog extends Dialog {
    private Context context;
    private IOnClickListener iOnclicklistener;

    public ReportDialog(Context context) {
        super(context, R.style.ReportDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dialog_layout);

        TextView report = (TextView) findViewById(R.id.report_dialog_text);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens on each tap, so a context without the interface fails with
                // ClassCastException only when the option is pressed. The dialog itself is not
                // dismissed here.
                iOnclicklistener = (IOnClickListener) context;
                iOnclicklistener.onClick();
            }
        });
    }

    public interface IOnClickListener {
        void onClick();
    }
}
