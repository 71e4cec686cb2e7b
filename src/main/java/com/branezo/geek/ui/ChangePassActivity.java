/*
 * Lets the logged-in user change their password using three fields: the old password, the new one
 * and the new one repeated. Watchers on the two new-password fields update isRight as the user
 * types. The submit button calls changePwd, which runs its checks in a fixed order and shows a
 * toast for the first one that fails. When every check passes, it sends the old password, the new
 * password and the user id from Constant.loginModel through Http.changePwd while a ConfrimDialog
 * shows progress. On a success response, the dialog's success callback closes this screen and
 * opens LoginActivity; on any failure, the dialog shows the failure message.
 */
package com.branezo.geek.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.branezo.dialog_library.ConfrimDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;
import com.branezo.geek.util.ViewUtil;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change)
public class ChangePassActivity extends BaseActivity {
    @ViewInject(R.id.change_old)
    private EditText change_old;
    @ViewInject(R.id.change_new)
    private EditText change_new;
    @ViewInject(R.id.change_new_re)
    private EditText change_new_re;

	/**
	 * Set by whichever new-password field was last edited at six or more characters. changePwd
	 * reads it as the letter-and-digit check.
	 */
	private boolean isRight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// All three fields get the shared ViewUtil.listener as their key listener, which takes
		// over key handling from the EditText default.
		change_old.setKeyListener(ViewUtil.listener);
		change_new.setKeyListener(ViewUtil.listener);
		change_new_re.setKeyListener(ViewUtil.listener);
		Utils.openKeyword(change_old);
		change_new.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check runs at a length of 6 or more; deleting below 6 leaves the flag unchanged.
				if (s.length()>=6){
					// The check is repeated on every change at length six or more, so typing from
					// "abc12" to "abc123" runs it again, and the latest result replaces the
					// earlier one.
					isRight = Utils.isLetterDigit(s.toString());
					if (!isRight){
						toast("密码需由字母和数字组成");
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		change_new_re.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>=6){
					// Example: if change_new is "abcdef" (fails) and this field is then typed as
					// "abc123" (passes), isRight ends up true; the equals check in changePwd still
					// stops the mismatch.
					isRight = Utils.isLetterDigit(s.toString());
					if (!isRight){
						toast("密码需由字母和数字组成");
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

    }

    /**
     * The three input fields are routed here as well, so tapping one passes it to
     * ViewUtil.setCursor.
     */
    @Event({R.id.change_back,R.id.change_old,R.id.change_new,R.id.change_new_re,R.id.change_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_back:
                exit();
                break;
            case R.id.change_right:
                changePwd();
                break;
		case R.id.change_old:
			ViewUtil.setCursor(change_old);
			break;
		case R.id.change_new:
			ViewUtil.setCursor(change_new);
			break;
		case R.id.change_new_re:
			ViewUtil.setCursor(change_new_re);
			break;
        }
    }

    /**
     * Only the repeat field's length is checked against six; the final equals check ties that
     * length to newPwd, and nothing is sent unless every earlier branch is passed.
     */
    private void changePwd() {
        String oldPwd = change_old.getText().toString();
        String newPwd = change_new.getText().toString();
        String newPwd_Re = change_new_re.getText().toString();
        if (oldPwd.length() == 0) {
			toast("请输入原密码");
		}else if (newPwd.length() == 0) {
			toast("请输入新密码");
		}else if(newPwd_Re.length() < 6){
			toast("密码长度不能小于6位");
		}else if (!isRight){
			toast("密码需由字母和数字组成");
		}
		else if (newPwd_Re.length() == 0) {
			toast("请再次输入新密码");
		} else if (!newPwd.equals(newPwd_Re)) {
			toast("两次密码不一致");
		} else {
			final ConfrimDialog dialog = new ConfrimDialog(this,"正在提交");
			dialog.show();
			// Constant.loginModel must already hold the logged-in user, because its id is read
			// directly here.
			Http.changePwd(oldPwd, newPwd, Constant.loginModel.getId(), true, new Callback.CacheCallback<String>() {
				@Override
				public boolean onCache(String result) {
					// Returning false tells xUtils not to accept a cached result, so the request
					// still goes to the network.
					return false;
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.i("修改密码失败 -- " + ex);
					// Failures are reported through the same dialog rather than a toast.
					dialog.setFail("修改密码失败");
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					LogUtil.i("修改密码成功 ==" + result);
					boolean isSuccess = DataUtil.checkIsSuccess(result);
					// The error message is read for every response but is used only on the failure
					// branch.
					String fail = DataUtil.getErrorMsg(result);
					if (isSuccess) {
						dialog.setSuccess("修改成功", new ConfrimDialog.MyCallBack() {
							@Override
							public void callBack() {
								// Runs only once the user has gone through the dialog's success
								// callback, so the screen stays open until then.
								finish();
								goToOtherClass(LoginActivity.class);
							}
						});
					} else {
						dialog.setFail(fail);
					}
				}

			});
		}
    }
}
