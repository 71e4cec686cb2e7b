/*
 * Drives the account screens end to end through AppHarness. Each test starts activities with
 * Robolectric, types into fields, taps views and follows the intents they start, then checks what
 * the Backend and the app's stores hold. Most tests create the account with AppHarness.signUp,
 * while the register and find-password tests go through the screens and get the code from an SMS
 * broadcast. Results are read from the next started intent, from toast or dialog texts, and from
 * raw Http answers parsed with fastjson, where errcode 00000 means success. Every test relies on
 * the @Before reset in AppHarness for a fresh server and empty preferences.
 */
package com.branezo.geek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.Http;
import com.branezo.geek.ui.ChangePassActivity;
import com.branezo.geek.ui.FindPassFirstActivity;
import com.branezo.geek.ui.FindPassSecondActivity;
import com.branezo.geek.ui.LoginActivity;
import com.branezo.geek.ui.MainActivity;
import com.branezo.geek.ui.PersonalActivity;
import com.branezo.geek.ui.RegisterFirstActivity;
import com.branezo.geek.ui.SettingActivity;
import com.branezo.geek.ui.SplashActivity;
import com.branezo.geek.util.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import server.Backend;

/** 账号：启动、注册、登录、找回密码、修改密码、退出、个人资料、隐私、通讯录 */
public class AccountTest extends AppHarness {

    /**
     * One account shared by all tests; the server is reset before each test, so every test can
     * sign it up again.
     */
    static final String PHONE = "13800138000", PWD = "abc1234";

    @Test
    public void startGoesToLoginThenAutoLogsIn() {
        // With no saved account, the splash screen leads straight to the login page.
        Activity first = next(start(SplashActivity.class));
        assertTrue(first instanceof LoginActivity);
        signUp(PHONE, PWD);
        assertOpens(MainActivity.class, logIn((LoginActivity) first, PHONE, PWD));
        // Clearing the in-memory user leaves only the saved preferences, so the second splash run
        // must log in from them; the nick check shows loginModel was filled again.
        Constant.loginModel = null;
        assertOpens(MainActivity.class, nextIntent(start(SplashActivity.class)));
        assertEquals(PHONE, Constant.loginModel.getNick());
    }

    @Test
    public void registerWithTheTextedCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_register);
        RegisterFirstActivity first = next(login);
        type(first, R.id.register_first_phone, PHONE);
        click(first, R.id.register_first_code_tv);
        // The code button asks the Backend to send a code; waiting for lastCode ensures the SMS
        // carries a code that exists.
        waitFor(() -> Backend.lastCode(PHONE) != null);
        // The broadcast SMS must fill the code field without any typing, which the next assert
        // checks.
        sms(Backend.lastCode(PHONE));
        assertEquals(Backend.lastCode(PHONE), text(first, R.id.register_first_code_ed));
        click(first, R.id.register_first_next);
        Activity second = next(first);
        assertEquals("设置密码", text(second, R.id.register_second_title));
        type(second, R.id.register_second_pwd, PWD);
        click(second, R.id.register_second_next);
        // Registration ends back at the login page, and the new password must then log in.
        assertOpens(LoginActivity.class, nextIntent(second));
        assertOpens(MainActivity.class, logIn(start(LoginActivity.class), PHONE, PWD));
    }

    @Test
    public void logInSavesTheAccount() {
        signUp(PHONE, PWD);
        assertOpens(MainActivity.class, logIn(start(LoginActivity.class), PHONE, PWD));
        assertEquals(PHONE, SharedPreferencesUtil.getStringData("UserName"));
        // The password is saved as its MD5 hash rather than as typed, and isFirstApp is false
        // after the first login.
        assertEquals(MD5.md5(PWD), SharedPreferencesUtil.getStringData("UserPassWord"));
        assertFalse(SharedPreferencesUtil.getBooleanData("isFirstApp"));
        assertEquals(PHONE, Constant.loginModel.getNick());
    }

    @Test
    public void findPassword() {
        signUp(PHONE, PWD);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_find);
        FindPassFirstActivity first = next(login);
        type(first, R.id.register_first_phone, PHONE);
        click(first, R.id.register_first_code_tv);
        waitFor(() -> Backend.lastCode(PHONE) != null);
        sms(Backend.lastCode(PHONE));
        click(first, R.id.register_first_next);
        Activity second = next(first);
        type(second, R.id.register_second_pwd, "xyz7890");
        click(second, R.id.register_second_next);
        assertOpens(LoginActivity.class, nextIntent(second));
        // The old password now fails and the new one works; both are checked on raw login answers,
        // not through the screens.
        assertTrue(isError(tryLogin(PHONE, PWD)));
        assertFalse(isError(tryLogin(PHONE, "xyz7890")));
    }

    @Test
    public void changePassword() {
        logInNewUser();
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.set_pass_layout);
        ChangePassActivity change = next(set);
        type(change, R.id.change_old, "wrong1");
        type(change, R.id.change_new, "new1234");
        type(change, R.id.change_new_re, "new1234");
        click(change, R.id.change_right);
        // A wrong old password brings an error dialog; only the old field is then retyped, and the
        // two new fields keep their values.
        waitFor(() -> dialogTexts().contains("原密码错误"));
        type(change, R.id.change_old, PWD);
        click(change, R.id.change_right);
        // A successful change returns to the login page, after which only the new password logs
        // in.
        assertOpens(LoginActivity.class, nextIntent(change));
        assertTrue(isError(tryLogin(PHONE, PWD)));
        assertFalse(isError(tryLogin(PHONE, "new1234")));
    }

    @Test
    public void logOut() {
        logInNewUser();
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.set_exit);
        assertOpens(LoginActivity.class, nextIntent(set));
        // Logging out clears the saved user name, so a later splash run stays on the login page.
        assertEquals("", SharedPreferencesUtil.getStringData("UserName"));
        assertOpens(LoginActivity.class, nextIntent(start(SplashActivity.class)));
    }

    @Test
    public void personalData() throws Exception {
        logInNewUser();
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.set_personal_layout);
        PersonalActivity p = next(set);
        // editDialog replaces each field's text through the edit dialog and submits it.
        editDialog(p, R.id.personal_name_layout, "极客");
        editDialog(p, R.id.personal_dec_layout, "一路向西");
        // A new account shows 神秘. Row 1 of the wheel picks 女; tapping row 2 afterwards keeps 女,
        // because the wheel reopens with the current choice in its middle row.
        assertEquals("神秘", text(p, R.id.personal_sex));
        chooseSex(p, 1);
        assertEquals("女", text(p, R.id.personal_sex));
        chooseSex(p, 2);
        assertEquals("女", text(p, R.id.personal_sex));
        // The gallery pick resolves through a cursor whose path is the PNG written here. Its bytes
        // are kept to show later that cropping never overwrites the picked file.
        File img = new File(p.getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", img);
        Uri uri = Uri.parse("content://gallery/images/1");
        shadowOf(p.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String name) { return 0; }
            public String getString(int i) { return img.getPath(); }
            public void close() { }
        });
        byte[] picked = Files.readAllBytes(img.toPath());
        // a pick with no row, then one whose file can't be read: no crash, the cursor closed
        boolean[] closed = {false};
        // none answers with no row and records that it was closed; gone points at a path where no
        // file exists.
        Uri none = Uri.parse("content://gallery/images/0"), gone = Uri.parse("content://gallery/images/2");
        shadowOf(p.getContentResolver()).setCursor(none, new BaseCursor() {
            public boolean moveToFirst() { return false; }
            public void close() { closed[0] = true; }
        });
        shadowOf(p.getContentResolver()).setCursor(gone, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String name) { return 0; }
            public String getString(int i) { return img.getPath() + ".gone"; }
            public void close() { }
        });
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        // Each pick is a head-row tap followed by the result the gallery intent would return.
        for (Uri u : new Uri[]{none, gone}) {
            click(p, R.id.personal_head_layout);
            shadowOf(p).receiveResult(nextIntent(p), Activity.RESULT_OK, new Intent().setData(u));
        }
        // The empty cursor must still be closed, and the unreadable path must end in the 无法加载图片
        // toast.
        assertTrue(closed[0]);
        waitFor(() -> "无法加载图片".equals(ShadowToast.getTextOfLatestToast()));
        // a cancelled crop, then a finished one: both work on a copy, the picked photo stays
        click(p, R.id.personal_head_layout);
        shadowOf(p).receiveResult(nextIntent(p), Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(p).receiveResult(nextIntent(p), Activity.RESULT_CANCELED, null);
        click(p, R.id.personal_head_layout);
        shadowOf(p).receiveResult(nextIntent(p), Activity.RESULT_OK, new Intent().setData(uri));
        // The crop intent's data is the output file; that path is compared later with the uploaded
        // logo.
        Intent crop = nextIntent(p);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        // Waits until loginModel's logo becomes an http URL after the finished crop.
        waitFor(() -> Constant.loginModel.getLogo().startsWith("http"));
        assertArrayEquals(picked, Files.readAllBytes(img.toPath()));
        String logo = Constant.loginModel.getLogo();
        // The right-hand button saves and finishes the page; a fresh login answer then shows every
        // edited field on the server.
        click(p, R.id.personal_right);
        waitFor(p::isFinishing);
        JSONObject user = JSON.parseObject(tryLogin(PHONE, PWD)).getJSONObject("data");
        assertEquals("极客", user.getString("nick"));
        assertEquals("一路向西", user.getString("desc"));
        // The server records 0 for the sex chosen on the wheel.
        assertEquals(0, (int) user.getInteger("sex"));
        assertEquals(logo, user.getString("logo"));
        // The image served at the logo URL must match the cropped file byte for byte.
        try (InputStream in = new URL(logo).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(crop.getData().getPath()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void privacySwitch() {
        logInNewUser();
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.set_privacy_layout);
        Activity privacy = next(set);
        CompoundButton button = privacy.findViewById(R.id.privacy_button);
        // The page shows a dialog while it works; waiting for the dialog to close, both before
        // reading the switch and after each click, keeps the server reads in order.
        waitFor(() -> !dialogShowing());
        // A new account starts checked; the first click gives ispos 1 and the second gives 0.
        assertTrue(button.isChecked());
        button.performClick();
        waitFor(() -> !dialogShowing());
        assertEquals(1, JSON.parseObject(call(cb -> Http.getPrivacy(cb))).getJSONObject("data").getIntValue("ispos"));
        button.performClick();
        waitFor(() -> !dialogShowing());
        assertEquals(0, JSON.parseObject(call(cb -> Http.getPrivacy(cb))).getJSONObject("data").getIntValue("ispos"));
    }

    @Test
    public void contactsSwitch() {
        logInNewUser();
        SettingActivity set = start(SettingActivity.class);
        click(set, R.id.set_account_layout);
        Activity account = next(set);
        CompoundButton button = account.findViewById(R.id.account_button);
        assertTrue(button.isChecked());
        button.performClick();
        // Waits until loginModel's isbook becomes 1; a fresh login answer must then show the same
        // value.
        waitFor(() -> Constant.loginModel.getIsbook() == 1);
        assertEquals(1, JSON.parseObject(tryLogin(PHONE, PWD)).getJSONObject("data").getIntValue("isbook"));
    }

    @Test
    public void rulesEmptyFieldWrongPasswordWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        // An empty form is refused with a toast, before any account exists.
        click(login, R.id.login_login);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        signUp(PHONE, PWD);
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_pwd, "bad123");
        click(login, R.id.login_login);
        // A wrong password shows the 密码错误 dialog and opens no page.
        waitFor(() -> dialogTexts().contains("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());

        RegisterFirstActivity reg = start(RegisterFirstActivity.class);
        type(reg, R.id.register_first_phone, "13900139000");
        click(reg, R.id.register_first_next);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.register_first_code_tv);
        waitFor(() -> Backend.lastCode("13900139000") != null);
        // wrong() returns a code that differs from the texted one, so the server must refuse it.
        type(reg, R.id.register_first_code_ed, wrong(Backend.lastCode("13900139000")));
        click(reg, R.id.register_first_next);
        waitFor(() -> "验证码不正确请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());

        FindPassFirstActivity find = start(FindPassFirstActivity.class);
        type(find, R.id.register_first_phone, PHONE);
        click(find, R.id.register_first_code_tv);
        waitFor(() -> Backend.lastCode(PHONE) != null);
        type(find, R.id.register_first_code_ed, wrong(Backend.lastCode(PHONE)));
        click(find, R.id.register_first_next);
        // The find-password page answers a wrong code with its own text, 验证码错误, unlike
        // registration's 验证码不正确请重试.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());
        // 验证码由服务器核对：手输短信里的验证码即可通过
        type(find, R.id.register_first_code_ed, Backend.lastCode(PHONE));
        click(find, R.id.register_first_next);
        assertOpens(FindPassSecondActivity.class, nextIntent(find));
    }

    // ---- helpers ----

    private static String wrong(String code) {
        // Returns 000000 unless the real code is 000000, in which case it returns 111111, so the
        // result always differs: 482913 gives 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Creates the account through Http calls, then logs in through the login screen, leaving saved
     * credentials and Constant.loginModel filled.
     */
    private static void logInNewUser() {
        signUp(PHONE, PWD);
        assertOpens(MainActivity.class, logIn(start(LoginActivity.class), PHONE, PWD));
    }

    /** 登录接口的原始应答（密码错误时也照样返回） */
    private static String tryLogin(String phone, String pwd) {
        // Uses call rather than ok, so a refused login returns its answer instead of failing the
        // test.
        return call(cb -> Http.Login(phone, pwd, cb));
    }

    private static boolean isError(String result) {
        // Anything other than errcode 00000 counts as an error, including the error answer that
        // call builds for a failed request.
        return !"00000".equals(JSON.parseObject(result).getString("errcode"));
    }

    /** 在登录页填写账号密码并登录，返回它打开的下一页 */
    private static Intent logIn(LoginActivity login, String phone, String pwd) {
        // nextIntent waits until the login page starts another activity and returns that intent
        // without starting it.
        type(login, R.id.login_account, phone);
        type(login, R.id.login_pwd, pwd);
        click(login, R.id.login_login);
        return nextIntent(login);
    }

    /** 收到一条带验证码的短信（GSM 短信 PDU，UCS2 正文） */
    private static void sms(String code) {
        // The body is UTF-16BE, two bytes per character: with a six-digit code the text has 16
        // characters, so 32 bytes, and the next length byte is written as 20 in hex.
        byte[] body = ("【极客】您的验证码是" + code).getBytes(StandardCharsets.UTF_16BE);
        // Fixed header fields come first as hex text; the body length is then added as one byte,
        // followed by the body bytes.
        StringBuilder hex = new StringBuilder("00040581" + "0180F6" + "0008" + "21010101010100");
        hex.append(String.format("%02X", body.length));
        for (byte b : body) {
            hex.append(String.format("%02X", b));
        }
        // Each pair of hex digits becomes one byte, so a string of 2n digits gives n bytes.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Sent as the platform's SMS_RECEIVED broadcast, with a pdus array and the 3gpp format, so
        // any receiver registered for that action gets it.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // A condition that is already true still idles the main looper once, which delivers the
        // broadcast.
        waitFor(() -> true);
    }

    private static void editDialog(Activity a, int row, String value) {
        click(a, row);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edit_dialog_edit);
        // Fills the field, selects all of it and sends one delete key, which must empty it before
        // the new value is set.
        edit.setText("旧abc");
        Selection.setSelection(edit.getText(), 0, edit.length());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", edit.getText().toString());
        edit.setText(value);
        // The submit button goes through tap, so the xUtils click guard is reset and posted work
        // runs.
        tap(d.findViewById(R.id.edit_dialog_submit));
    }

    /** 打开性别滚轮，点第 row 行（共 5 行，中间一行是打开时选中的） */
    private static void chooseSex(Activity a, int row) {
        click(a, R.id.personal_sex_layout);
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_wheelView);
        // The test takes each row to be 40 dp tall and touches the middle of the chosen row: row 1
        // at density 1 gives y = 60.
        float y = (row + 0.5f) * 40 * a.getResources().getDisplayMetrics().density;
        // A down and an up at the same point, with no movement between them, read as a tap on that
        // row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // Idles the main looper once so the wheel's choice reaches the sex field.
        waitFor(() -> true);
    }

    /**
     * Only the most recent dialog is checked; earlier dialogs are ignored.
     */
    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string while no dialog exists, so contains checks keep waiting instead
        // of failing.
        return d == null ? "" : textsOf(d.getWindow().getDecorView());
    }

    /**
     * A TextView adds its text followed by |; a ViewGroup adds its children's texts in order;
     * other views add nothing. Hidden views are included.
     */
    private static String textsOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Unlike next, this only takes the started intent and does not start the activity, for tests
     * that only check the target.
     */
    private static Intent nextIntent(Activity from) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        // Compares only the target class name taken from the intent's component.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Goes through tap, so the xUtils click guard is cleared before every click.
     */
    private static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }
}
