/*
 * Drives the first step of sign-up: the user enters a phone number, requests an SMS code, then
 * submits the typed code for server checking before moving on to the password screen. Requesting a
 * code sets countdown to 60, starts a background thread running mRunable and calls Http.getSms.
 * That thread posts SHOW_TIMER and RESET_BTN messages to handler, which updates code_tv on the
 * main thread. The SMS receiver is registered in onCreate, unregistered in onDestroy, and is
 * handed the same handler. isTimer stays true from the request until RESET_BTN, so a second
 * request cannot start while a countdown is running.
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

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_first)
public class RegisterFirstActivity extends BaseActivity {
    @ViewInject(R.id.register_first_title)
    private TextView title;
    @ViewInject(R.id.register_first_phone)
    private EditText phone;
    @ViewInject(R.id.register_first_code_ed)
    private EditText code_ed;
    @ViewInject(R.id.register_first_code_tv)
    private TextView code_tv;
    /**
     * Written by the timer thread and by the network callbacks and handler, hence volatile;
     * setting it to 1 from outside makes the timer finish on its next pass.
     */
    private volatile int countdown;//定时器
    private static String code; //验证码
    private SMSBroadcastReceiver smsReceiver;//短信监听
    private ConfrimDialog dialog;//正在验证时的自定义弹框
    public static final int SET_CODE = 1;
    public final int RESET_BTN = 2; //修改按钮内容
    public final int SHOW_TIMER = 3;//显示定时器
    /**
     * Guards against starting a second timer thread and SMS request while one countdown is still
     * running.
     */
    private boolean isTimer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("快速注册");
        // The receiver must be registered here because onDestroy unregisters it without checking
        // whether it exists.
        setReceiver();
    }

    @Event(value = {R.id.register_first_back, R.id.register_first_code_tv, R.id.register_first_next})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.register_first_back:
                exit();
                break;
            case R.id.register_first_code_tv:
                // isTimer is true from sendMsg until the handler processes RESET_BTN, so taps
                // during the countdown only show a message.
                if (isTimer) {
                    toast("验证码正在发送，请耐心等待");
                } else {
                    sendMsg();
                }
                break;
            case R.id.register_first_next:
                judge();
                break;
        }
    }

    //获取验证码
    private void sendMsg() {
        final String phoneNumber = phone.getText().toString();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            toast("电话号码不能为空");
            return;
        }
        boolean isSuccess = Utils.checkPhoneNum(phoneNumber);
        if (!isSuccess) {
            toast("电话号码格式不正确");
            return;
        }
        // Set before the thread starts so its while condition sees a positive value; with 60, the
        // button shows 59 down to 1 and then resets, roughly 59 seconds in total.
        countdown = 60;
        isTimer = true;
        // The countdown starts at once, independent of the request outcome; a failed request
        // shortens it by setting countdown to 1.
        new Thread(mRunable).start();
        Http.getSms("reg", phoneNumber, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                LogUtil.i("请求缓存");
                // Returning false tells xUtils not to use a cached response, so every code request
                // goes to the server.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    boolean isSuccess = DataUtil.checkIsSuccess(s);
                    LogUtil.i("返回值" + isSuccess);
                    if (isSuccess) {
                        // Stores the data payload of a successful response in the static code
                        // field; judge never reads it and sends the typed code to the server
                        // instead.
                        code = DataUtil.getData(s);
                    } else {
                        String error = DataUtil.getErrorMsg(s);
                        toast(error);
                        // Makes the timer thread decrement to 0 on its next pass and post
                        // RESET_BTN, so the user can request again after about one second.
                        countdown = 1;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("请求失败== " + throwable);
                toast("验证码获取失败");
                countdown = 1;
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    //定时器
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            // Each pass decrements first: with countdown 2 it becomes 1, posts SHOW_TIMER and
            // sleeps; the next pass makes it 0, posts RESET_BTN and leaves the loop.
            while (countdown > 0) {
                countdown--;
                if (countdown != 0) {
                    handler.sendEmptyMessage(SHOW_TIMER);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(RESET_BTN);
                    break;
                }
            }
        }
    };

    //判断验证码是否匹配
    private void judge() {
        if (code_ed.getText().toString().length() == 0) {
            toast("验证码不能为空");
            return;
        }
        // A new dialog is created on every submit; success dismisses it, while a network error
        // leaves it showing a failure state.
        dialog = new ConfrimDialog(this, "正在验证");
        dialog.show();
        // The server decides whether the code is correct, using the current phone text and the
        // typed code.
        Http.judgeCode(phone.getText().toString(), code_ed.getText().toString(), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if (isSuccess) { //验证成功后进入输入密码页面
                    Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                    // The phone number is passed on as the "phone" extra, which
                    // RegisterSecondActivity reads and checks again before submitting.
                    intent.putExtra("phone", phone.getText().toString());
                    goToOtherClass(intent);
                } else {
                    toast("验证码不正确请重试");
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.setFail("验证失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //创建短信验证码监听器
    private void setReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE asks for the highest priority among receivers of the incoming-SMS
        // broadcast, so this receiver is offered the message early.
        filter.setPriority(Integer.MAX_VALUE);
        // The receiver gets the activity handler; SET_CODE is the message case here that takes a
        // code from msg.obj.
        smsReceiver = new SMSBroadcastReceiver(handler);
        registerReceiver(smsReceiver, filter);
    }

    //设置光标自动在EditText里面
    private void setCursor(String code) {
        code_ed.setText(code);
        ViewUtil.setCursor(code_ed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsReceiver);
    }

    /**
     * Runs on the main thread, so both the timer thread and the SMS receiver can update views
     * safely through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_CODE: //验证码自动填充
                    code = msg.obj.toString();
                    // Cutting countdown to 1 ends the countdown after the next tick, because a
                    // filled-in code needs no resend wait.
                    countdown = 1; //验证码不为空就将倒计时改为1秒
                    setCursor(code);
                    break;
                case RESET_BTN: //倒计时结束重置textview的内容
                    code_tv.setText("验证码");
                    isTimer = false;
                    break;
                case SHOW_TIMER: //在textView上显示剩余时间
                    // Reads countdown when the message is handled, so the number shown can be one
                    // lower than the value at the time it was posted.
                    code_tv.setText(countdown + "秒后重发");
                    break;
            }
        }
    };
}
