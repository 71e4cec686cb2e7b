/*
 * Second sign-up step: collects a password for the phone number passed in by RegisterFirstActivity
 * and submits both with Http.submitPwd. A TextWatcher keeps isRight up to date with whether the
 * text is a letter-and-digit mix once it reaches six characters. submit checks these rules in
 * order and shows a ConfrimDialog while the request runs. pwdShow switches between masked and
 * plain display and flips isHidden on each call; onCreate calls it once, so the screen starts with
 * the password visible.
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
import com.branezo.geek.util.Utils;
import com.branezo.geek.util.ViewUtil;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_second)
public class RegisterSecondActivity extends BaseActivity {
    @ViewInject(R.id.register_second_title)
    private TextView title;
    @ViewInject(R.id.register_second_pwd)
    private EditText pwd;
    @ViewInject(R.id.register_second_code)
    private TextView code;
    /**
     * Starts true, but the pwdShow call in onCreate flips it to false after showing the text
     * plainly; true means the next toggle will reveal the password.
     */
    private boolean isHidden = true; //控制密码显示隐藏的标志
    /**
     * Only recalculated when the text has six or more characters; shorter text keeps the previous
     * value, which is safe because submit rejects short passwords first.
     */
    private boolean isRight = false; //密码是否是字母和数字的组合
    private int type;
    private String hint; //提示文本
    private String phone; //电话号码
    private ConfrimDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("设置密码");
        // Read once; if the extra is missing, submit's phone-format check is what stops the
        // request.
        phone = getIntent().getStringExtra("phone");
        // Restricts which characters can be typed into the field, using the shared listener from
        // ViewUtil.
        pwd.setKeyListener(ViewUtil.listener);
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks and warns on every keystroke from the sixth character on, so a bad mix
                // toasts repeatedly as typing continues.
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
        // With isHidden true this shows the password plainly, labels the toggle "隐藏密码" and sets
        // isHidden to false.
        pwdShow();
    }

    @Event(value = {R.id.register_second_back, R.id.register_second_next, R.id.register_second_code})
    private void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.register_second_back:
                exit();
                break;
            case R.id.register_second_next:
                submit();
                break;
            case R.id.register_second_code: //密码的显示与隐藏
                // Toggling is ignored while the field is empty.
                if (pwd.getText().length() != 0 && pwd.getText() != null) {
                    pwdShow();
                }
                break;
        }
    }

    private void submit() {
        String password = pwd.getText().toString();
        // Checks run in a fixed order: empty, phone format, length under 6, then the letter-digit
        // rule; only the first failure is reported.
        if (password.length() == 0) {
            toast("密码不能为空");
        } else if (!Utils.checkPhoneNum(phone)) {
            toast("电话号码格式不正确");
        } else if (password.length() < 6) {
            toast("密码长度不能小于6位");
        } else if (!isRight) {
            toast("密码需由字母和数字组成");
        } else {
            hint = "正在注册";
            dialog = new ConfrimDialog(this, hint);
            dialog.show();
            Http.submitPwd(phone, pwd.getText().toString(), new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    boolean isSuccess = DataUtil.checkIsSuccess(s);
                    // hint holds either the success text or the server's error message, and
                    // whichever it is goes into the dialog.
                    hint = isSuccess ? "注册成功" : DataUtil.getErrorMsg(s);
                    if (isSuccess) {
                        // Navigation to LoginActivity happens only when the dialog runs its
                        // success callback, not directly in onSuccess.
                        dialog.setSuccess(hint, new ConfrimDialog.MyCallBack() {
                            @Override
                            public void callBack() { //成功后加载这个回调
                                goToOtherClass(LoginActivity.class);
                            }
                        });
                    } else { //失败
                        dialog.setFail(hint);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    dialog.setFail("注册失败");
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });


        }
    }

    //用来处理密码的显示与隐藏
    private void pwdShow() {
        if (isHidden) { //显示密码
            // HideReturnsTransformationMethod shows the characters plainly, and the label offers
            // to hide them.
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            code.setText("隐藏密码");
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            code.setText("显示密码");
        }
        CharSequence charSequence = pwd.getText();
        // Changing the transformation method can move the cursor, so the selection is put back at
        // the end of the text.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
        // Flipped last, so the flag always describes what the next call will do.
        isHidden = !isHidden;
    }
}
