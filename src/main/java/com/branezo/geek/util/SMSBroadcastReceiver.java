/*
 * Receives incoming SMS broadcasts, joins the message parts, takes the first standalone
 * 4-to-6-digit number and posts it as a SET_CODE message to the Handler given at construction.
 */
package com.branezo.geek.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：从收到的短信里取出验证码（4 到 6 位数字），交给页面的 handler 填充
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * 与 RegisterFirstActivity / FindPassFirstActivity 的 SET_CODE 相同
     */
    private static final int SET_CODE = 1;
    /**
     * The lookarounds reject digits inside longer numbers: "code 123456." yields "123456", while
     * "1234567" yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Handler handler;

    public SMSBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) return;
        StringBuilder body = new StringBuilder();
        // The parts of a long message are joined first, so a code split across parts is still
        // found.
        for (SmsMessage message : messages) {
            if (message != null) body.append(message.getMessageBody());
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            // The code is carried in Message.obj with what set to SET_CODE, and it is handled on
            // the handler's own thread.
            handler.obtainMessage(SET_CODE, matcher.group()).sendToTarget();
        }
    }
}
