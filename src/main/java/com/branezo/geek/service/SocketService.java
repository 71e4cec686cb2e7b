/*
 * Keeps one TCP connection to Constant.HOST on port 8000. A reader thread turns incoming JSON text
 * into local broadcasts, and a heartbeat keeps the link checked every 10 seconds. onCreate starts
 * a HandlerThread whose handler runs both heartbeats and MyBinder sends, then InitSocketThread
 * connects off the main thread and schedules the first heartbeat. When a heartbeat cannot be
 * written, the current reader and socket are closed and a new connect is started, which schedules
 * the heartbeat again. mSocket and readThread are replaced by the connect thread and read from the
 * handler thread, and sendTime is shared by every successful write.
 */
package com.branezo.geek.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

public class SocketService extends Service {
    /**
     * Points at the socket of the latest successful connect. When it is null or cleared, sendMsg
     * returns false, and the heartbeat takes that as the signal to reconnect.
     */
    private WeakReference<Socket> mSocket;
    /**
     * Reader for the current socket; it is released before every reconnect and in onDestroy.
     */
    private ReadThread readThread;
    private static final long HEART_BEAT_RATE = 10 * 1000;//每隔10秒进行一次对长连接的心跳检测
    /**
     * Time in ms of the last successful write of any message, not only heartbeats, so normal
     * traffic postpones heartbeats. It starts at 0, so the first check always sends.
     */
    private  long sendTime = 0L;
    /**
     * This action and GETPOS_ACTION are set on the local broadcast for incoming messages whose
     * "Cmd" is DES or GETPOS.
     */
    public static final String DES_ACTION = "com.branezo.des_ACTION";
    public static final String GETPOS_ACTION = "com.branezo.getpos_ACTION";
    private LocalBroadcastManager mLocalBroadcastManager; // 广播发送

    /**
     * Cleared by the close broadcast. Once false, a heartbeat that sends or skips no longer
     * reposts itself.
     */
    private boolean isRunning = true;
    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.geek.close.socket");
        // Registered on the context rather than on mLocalBroadcastManager, so it receives global
        // broadcasts with this action.
        registerReceiver(receiver,intentFilter);
        // 心跳和发送都在后台线程里写socket，主线程不能做网络操作
        HandlerThread thread = new HandlerThread("socket");
        thread.start();
        // handler must be set before InitSocketThread starts, because initSocket posts the
        // heartbeat on it.
        handler = new Handler(thread.getLooper());
        new InitSocketThread().start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    private Handler handler;
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: a write at t=0 and a check at t=10000 gives 10000, which is not greater
            // than 10000, so the check is skipped; the check at t=20000 sends.
            if (System.currentTimeMillis() - sendTime > HEART_BEAT_RATE) {
                JSONObject object = new JSONObject();
                object.put("cmd", "JUMP");
                // Needs Constant.loginModel to be set before the first heartbeat runs.
                object.put("from", "jk_" + Constant.loginModel.getId());
                boolean isSuccess = sendMsg(object.toJSONString());  //如果发送失败，就重新初始化一个socket
                LogUtil.i("---------------发送心跳包成功 ---------------- " + isSuccess);
                if (!isSuccess) {
                    // Drops any queued heartbeat so the reconnect's postDelayed leaves only one
                    // scheduled.
                    handler.removeCallbacks(heartBeatRunnable);
                    if (readThread != null) {
                        // Clears the reader's loop flag and closes its socket, which ends its
                        // blocking read.
                        readThread.release();
                    }
                    releaseLastSocket(mSocket);
                    new InitSocketThread().start();
                    return;//重新连接后会再开始心跳
                }
             }
            // handler is null after onDestroy, and this check keeps a late run from reposting.
            if (isRunning && handler !=null) {
                handler.postDelayed(this, HEART_BEAT_RATE);
            }
         }
     };

    /**
     * 初始化socket
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            initSocket();
        }
    }


    /**
     * 初始化Socket
     */
    private void initSocket() {
        try {
            // Blocking connect, run on InitSocketThread and not on the main thread.
            Socket so = new Socket(Constant.HOST, 8000);
            mSocket = new WeakReference<Socket>(so);
            //启用读线程
            readThread = new ReadThread(so);
            readThread.start();
            //初始化成功后，就准备发送心跳包
            handler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        } catch (IOException e) {
            e.printStackTrace();
            //连接失败也准备心跳，心跳发送失败时重新连接
            handler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        }
    }

    /**
     * 释放对象
     */
    private void releaseLastSocket(WeakReference<Socket> mSocket) {
        try {
            // null before the first successful connect; a socket that is already closed is left
            // alone.
            if (null != mSocket) {
                Socket sk = mSocket.get();
                if (null != sk && !sk.isClosed()) {
                    sk.close();
                }
            }
         } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  读线程
     */
    private class ReadThread extends Thread {
        private WeakReference<Socket> mSocket;
        /**
         * Loop flag read only between reads. A read that is already blocked ends when release
         * closes the socket and the read throws IOException.
         */
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mSocket = new WeakReference<>(socket);
        }
        public void release() {
            isStart = false;
            releaseLastSocket(mSocket);
        }
        @Override
        public void run() {
            super.run();
            Socket socket = mSocket.get();
            if (null != socket) {
                try {
                    InputStream is = socket.getInputStream();
                    // Each read is handled as one whole message. Text split across reads, or two
                    // messages in one read, fails to parse and is skipped.
                    byte[] buff = new byte[1024*4];
                    int len = 0;
                    while (!socket.isClosed()
                            && !socket.isInputShutdown()
                            && isStart) {
                        len = is.read(buff);
                        // End of stream: the thread exits, and reconnecting is left to the
                        // heartbeat.
                        if (len == -1) { return; }
                        if (len > 0) {
                            // Decoded with the platform default charset; trim removes surrounding
                            // whitespace such as line breaks.
                            String message = new String(Arrays.copyOf(buff, len)).trim();
                            JSONObject object;
                            try {
                                object = JSONObject.parseObject(message);
                            } catch (JSONException e) {//不是一条完整的消息，跳过
                                LogUtil.i("消息无法解析 == " + message);
                                continue;
                            }
                            LogUtil.i("message == " + message);
                            // Incoming messages use "Cmd", while outgoing messages use "cmd".
                            String key = object.getString("Cmd");
                            Intent intent = new Intent();
                            if ("DES".equals(key)) {
                                intent.setAction(DES_ACTION);
                            }else if ("GETPOS".equals(key)) {
                                intent.setAction(GETPOS_ACTION);
                            }
                            // Receivers get the raw JSON text, not the parsed object.
                            intent.putExtra("data",message);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
             }
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMsg(String msg)  {
        boolean isSuccess = false;
        if (mSocket == null || mSocket.get() == null) {
            LogUtil.i("心跳包 - mSocket为空");
            return isSuccess;
        }
        Socket socket = mSocket.get();
        try {
            if (!socket.isClosed() && !socket.isOutputShutdown()){
                OutputStream os = socket.getOutputStream();
                // Writes in the default charset and adds no delimiter.
                os.write(msg.getBytes());
                os.flush();
                // Any successful write pushes the next heartbeat back.
                sendTime = System.currentTimeMillis();
                isSuccess = true;
           }
         } catch (IOException e) {
            LogUtil.i("发送消息异常 == " + e.toString());
            e.printStackTrace();
        }
        return isSuccess;
    }

    public class MyBinder extends Binder {
        public boolean sendMessage(final String msg) {
            // Returns only whether the task was queued; the result of sendMsg is dropped.
            return handler.post(new Runnable() {
                @Override
                public void run() {
                    sendMsg(msg);
                }
            });
        }
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops queued heartbeats and sends.
        handler.getLooper().quit();//不再心跳
        // Makes the isRunning && handler != null check stop any heartbeat that is still running.
        handler = null;
        if (readThread != null) {
            readThread.release();
        }
        unregisterReceiver(receiver);
     }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Stops the heartbeat only; the socket and reader stay open.
                isRunning = false;
         }
    };
 }
