/*
 * Gives each test a fresh Backend and cleared app state, plus helpers that run the app's Http
 * calls directly, start activities with Robolectric and tap views the way a user would. Every
 * helper that waits goes through waitFor, which keeps idling the main looper until a condition
 * holds or 15 seconds pass. call, ok, signUp and login build on each other: call collects a raw
 * answer, ok requires it to succeed, and the account helpers chain ok calls. Activities a screen
 * opens are found through the shadow's next started intent.
 */
package com.branezo.geek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.LoginModel;
import com.branezo.geek.util.SharedPreferencesUtil;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

import server.Backend;

/** Runs the app under Robolectric against the server stand-in, the way a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Before
    public void freshServerAndStore() {
        // start runs before reset. The two statics below outlive a test, so they are nulled to
        // drop a previous test's preferences and user.
        Backend.start();
        Backend.reset();
        SharedPreferencesUtil.share = null;
        Constant.loginModel = null;
    }

    /** Idles the main looper, where xUtils delivers HTTP answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 15000 ms; the assert fails the test once it has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round idles the main looper, then sleeps 10 ms so work off the main thread can
            // make progress before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever is already queued once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs one of the app's Http calls and waits for its raw answer. A request that fails answers
     * {"errcode":"error ..."}, which reads as JSON and is no success.
     */
    public static String call(Consumer<Callback.CacheCallback<String>> request) {
        // A one-element array lets the callback store its answer from inside the anonymous class.
        String[] out = new String[1];
        request.accept(new Callback.CacheCallback<String>() {
            // Returning false from onCache means a cached answer is not taken as the result.
            public boolean onCache(String result) { return false; }
            public void onSuccess(String result) { out[0] = result; }
            public void onError(Throwable ex, boolean isOnCallback) {
                out[0] = new JSONObject().fluentPut("errcode", "error " + ex).toJSONString();
            }
            public void onCancelled(Callback.CancelledException cex) { }
            public void onFinished() { }
        });
        // Waits until either onSuccess or onError has set the answer.
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Runs a call that must succeed (errcode 00000) and returns its answer. */
    public static String ok(Consumer<Callback.CacheCallback<String>> request) {
        String result = call(request);
        // The answer itself is the assert message, so a failure shows the server's reply.
        assertTrue(result, DataUtil.checkIsSuccess(result));
        return result;
    }

    /** Signs a user up through the app's own calls: texted code (60), code checked (100), password (61). */
    public static void signUp(String phone, String pwd) {
        // Each step must succeed before the next one runs; Backend.lastCode supplies the code that
        // the first step just sent.
        ok(cb -> Http.getSms("reg", phone, cb));
        ok(cb -> Http.judgeCode(phone, Backend.lastCode(phone), cb));
        ok(cb -> Http.submitPwd(phone, pwd, cb));
    }

    /** Logs in (72) as the app does: the user becomes Constant.loginModel. */
    public static LoginModel login(String phone, String pwd) {
        String result = ok(cb -> Http.Login(phone, pwd, cb));
        // Parses the data part of the answer, assigns it as the logged-in user, and returns it in
        // one step.
        return Constant.loginModel = JSON.parseObject(DataUtil.getData(result), LoginModel.class);
    }

    /**
     * A user's tap. xUtils drops an @Event click that comes within 300 ms of the one before, so the
     * time of the last one is cleared first; then the main looper runs what the click posted.
     */
    public static void tap(View v) {
        // Resets the xUtils click guard's static field by reflection before the click.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHarness.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        // performClick returns false when the view has no click listener, so tapping a view that
        // isn't wired up fails the test.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the activity starts another one, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] got = new Intent[1];
        // Each next started intent is taken only once, so every call to next follows one new
        // start.
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The intent's component names the class to build, and the same intent is passed on so
            // the new activity sees its extras.
            Class<T> cls = (Class<T>) Class.forName(got[0].getComponent().getClassName());
            return start(cls, got[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts a user sees on the screen. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that aren't visible are skipped along with all their children; empty TextViews add
        // nothing, and texts are joined with " | ".
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
