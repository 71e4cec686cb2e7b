/*
 * Runs the first step of password recovery: it asks the server to send an SMS verification code to
 * the typed phone number, then checks that code against the server. Pressing the code button
 * starts a 60-second countdown on a worker thread and the getSms request at the same time. The
 * worker thread, the SMS broadcast receiver and the HTTP callbacks all talk to the UI through one
 * Handler, and share the volatile countdown field. A correct phone and code open
 * FindPassSecondActivity with the phone and the id the server returned.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branezo.dialog_library.ConfrimDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.SMSBroadcastReceiver;
import com.branezo.geek.util.Utils;
import com.branezo.geek.util.ViewUtil;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_first)
public class FindPassFirstActivity extends BaseActivity {

    /**
     * Message.what value that the handler treats as an arriving code: obj is turned into text and
     * written into the code box.
     */
    public static final int SET_CODE = 1;

    @ViewInject(R.id.register_first_title)
    private TextView title;
    @ViewInject(R.id.register_first_phone)
    private EditText phone;
    @ViewInject(R.id.register_first_code_ed)
    private EditText code_ed;
    @ViewInject(R.id.register_first_code_tv)
    private TextView code_tv;


    /**
     * Static, so the value outlives this activity instance; it is written both by the SMS handler
     * and by a successful getSms reply.
     */
    private static String code = "";
    /**
     * These two values share the handler's switch with SET_CODE (1), so all three must stay
     * distinct.
     */
    public final int RESET_BTN = 2;
    public final int SHOW_TIMER = 3;
    private SMSBroadcastReceiver smsReceiver;
    /**
     * Volatile because the UI thread writes it (sendMsg, callbacks, handler) while the timer
     * thread decrements it; writing 1 ends the countdown on the next tick.
     */
    private volatile int countdown;
    /**
     * Set in sendMsg and cleared only by RESET_BTN; while true, further code requests are refused.
     */
    private boolean isTimer = false;
    private ConfrimDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("手机验证");
        setReceiver();
    }


    //创建短信广播接收器，收到的验证码交给 handler 填充
    private void setReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority places this receiver as early as possible among ordered receivers of
        // the SMS broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);


        // The receiver gets the handler so that a code it finds is delivered on the UI thread.
        smsReceiver = new SMSBroadcastReceiver(handler);
        registerReceiver(smsReceiver, intentFilter);
    }

    @Event({R.id.register_first_back, R.id.register_first_code_tv, R.id.register_first_next})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.register_first_back://返回
                exit();
                break;
            case R.id.register_first_code_tv://获取验证码

                if (isTimer) {
                    toast("验证码正在发送，请耐心等待");
                    return;
                }

                sendMsg();
                break;
            case R.id.register_first_next://下一步
                judge();
                break;
        }
    }

    /*
    获取验证码
     */
    private void sendMsg() {
        String phoneNumber = phone.getText().toString();
        if (phoneNumber.length() == 0) {
            toast("电话号码不能为空");
            return;
        } else {
            boolean isSuccess = Utils.checkPhoneNum(phoneNumber);
            if (!isSuccess) {
                toast("电话号码格式不正确");
                return;
            }
        }

        // With 60 the button shows "59", "58" and so on, once per second, and resets after about
        // 59 seconds.
        countdown = 60;
        isTimer = true;


        // The timer starts before the request, so the button is locked even if the request fails;
        // the failure paths then set countdown to 1.
        new Thread(mRunable).start();//启动倒计时线程


        Http.getSms("find", phoneNumber, new CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                LogUtil.i("请求缓存 == " + result);
                // Returning false means the cached reply is not used and the request goes to the
                // network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    LogUtil.i("返回值" + isSuccess + "   " + result);
                    if (isSuccess) {
                        code = DataUtil.getData(result);
                    } else {
                        String error = DataUtil.getErrorMsg(result);
                        toast(error);
                        // With countdown at 1, the timer's next pass drops it to 0 and resets the
                        // button, so the user can retry within about a second.
                        countdown = 1;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("请求失败== " + ex);
                toast("验证码获取失败");
                countdown = 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });


    }


    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            // Each pass decrements first: from 1 it reaches 0, sends RESET_BTN and stops without
            // sleeping; otherwise it shows the new value and waits one second.
            while (countdown > 0) {
                countdown--;

                if (countdown == 0) {
                    handler.sendEmptyMessage(RESET_BTN);
                    break;
                } else {
                    handler.sendEmptyMessage(SHOW_TIMER);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /*
   判断验证码是否正确
    */
    private void judge() {
        // Only emptiness is checked here; whether the code is correct is decided by the resetPwd
        // reply.
        if (code_ed.getText().toString().length() == 0) {
            toast("验证码不能为空");
            return;
        }

        // The dialog stays up until onSuccess dismisses it or onError switches it to the failure
        // state.
        dialog = new ConfrimDialog(this, "");
        dialog.show();
        //修改密码的验证码
        Http.resetPwd(phone.getText().toString(), code_ed.getText().toString(), new CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("验证验证码 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The returned data is passed on as "id"; FindPassSecondActivity parses it
                    // with Integer.valueOf, so it must be a decimal integer string.
                    String id = DataUtil.getData(result);
                    Intent intent = new Intent(FindPassFirstActivity.this, FindPassSecondActivity.class);
                    intent.putExtra("phone", FindPassFirstActivity.this.phone.getText().toString());
                    intent.putExtra("id", id);
                    goToOtherClass(intent);
                } else {
                    String error = DataUtil.getErrorMsg(result);
                    toast(error);
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.setFail("验证失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /*
    修改默认的验证码
    由短信广播接收器设置验证码
     */
    private void setCursor(String code) {
        code_ed.setText(code);
        ViewUtil.setCursor(code_ed);
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_CODE:

                    String msg_code = msg.obj.toString();
                    code = msg_code;
                    // A code that arrives by SMS also stops the countdown on the timer's next
                    // tick.
                    countdown = 1;
                    setCursor(msg_code);
                    break;
                case RESET_BTN:

                    code_tv.setText("验证码");
                    isTimer = false;
                    break;
                case SHOW_TIMER:

                    code_tv.setText(countdown + "秒后重发");
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setReceiver; without it the receiver stays registered
        // after the activity is gone.
        unregisterReceiver(smsReceiver);
    }
}
