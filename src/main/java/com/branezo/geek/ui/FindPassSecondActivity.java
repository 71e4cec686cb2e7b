/*
 * Second step of password recovery: it takes the phone number and id passed by
 * FindPassFirstActivity, lets the user type a new password and sends it with Http.changePwd. A
 * TextWatcher keeps isRight current while the text is at least six characters long. submit checks
 * emptiness, length and that flag in that order before it shows a progress dialog. On success the
 * dialog's callback opens LoginActivity. A separate button switches the field between plain and
 * masked text.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branezo.dialog_library.ConfrimDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;
import com.branezo.geek.util.ViewUtil;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_second)
public class FindPassSecondActivity extends BaseActivity {

    @ViewInject(R.id.register_second_title)
    private TextView title;
    @ViewInject(R.id.register_second_pwd)
    private EditText pwd;
    @ViewInject(R.id.register_second_code)
    private TextView code;

    /**
     * False while the password is shown as plain text, which is the state set in onCreate; pwdShow
     * flips it after each switch.
     */
    private boolean isHidden = false;
    /**
     * Result of the letter-and-digit check, recomputed only while the text has six or more
     * characters; submit rejects shorter text before reading it, so a value left over from longer
     * text is never used.
     */
    private boolean isRight = false;
    private String phone;
    private String id;
    private ConfrimDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("重置");

        // Both extras come from FindPassFirstActivity; id is later parsed as an integer.
        phone = getIntent().getStringExtra("phone");
        id = getIntent().getStringExtra("id");

        // The password starts visible, which matches isHidden being false.
        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        pwd.setKeyListener(ViewUtil.listener);
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check starts at six characters and shows a toast on every change that fails,
                // e.g. typing "abcdef" warns and "abcde1" sets isRight to true.
                if (s.length() >= 6) {
                    isRight = Utils.isLetterDigit(s.toString());
                    if (!isRight) {
                        toast("密码需由字母和数字组成");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Event({R.id.register_second_back, R.id.register_second_code, R.id.register_second_next})
    private void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.register_second_back://返回
                exit();
                break;
            case R.id.register_second_code://是否显示密码

                // An empty field leaves the display mode unchanged.
                if (pwd.getText().length() == 0 || pwd.getText() == null) {

                } else {
                    pwdShow();
                }
                break;
            case R.id.register_second_next://提交重置密码
                submit();
                break;
        }
    }

    /*
    检测数据是否正确
     */
    private void submit() {
        String password = pwd.getText().toString();
        if (password.length() == 0) {
            toast("密码不能为空");
            return;
        }
        if (password.length() < 6) {
            toast("密码长度不能小于6位");
            return;
        }
        if (!isRight) {
            toast("密码需由字母和数字组成");
            return;
        }


        dialog = new ConfrimDialog(this, "正在提交");
        dialog.show();

        // Integer.valueOf throws NumberFormatException if id is null or not a decimal integer.
        Http.changePwd(phone, pwd.getText().toString(), Integer.valueOf(id), true, new CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // LoginActivity opens only from the dialog's callback, after the success state
                    // has been shown.
                    dialog.setSuccess("设置成功", new ConfrimDialog.MyCallBack() {
                        @Override
                        public void callBack() {
                            goToOtherClass(LoginActivity.class);
                        }
                    });
                } else {
                    String error = DataUtil.getErrorMsg(result);
                    // The user sees a generic failure text; the server's message goes only to the
                    // log.
                    dialog.setFail("重设密码失败");
                    LogUtil.i("重设密码失败 == " + error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("重设密码失败  == " + ex);
                dialog.setFail("重设密码失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    private void pwdShow() {
        if (isHidden) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            code.setText("隐藏密码");
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            code.setText("显示密码");
        }
        // After the transformation changes, the cursor is put back at the end of the text so
        // typing continues after the last character.
        CharSequence charSequence = pwd.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
        isHidden = !isHidden;
    }
}
