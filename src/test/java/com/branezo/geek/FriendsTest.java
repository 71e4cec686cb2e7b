/*
 * End-to-end tests of friends, friend search, friend notices and the contacts book, run against a
 * local backend with users made through the app's Http calls. The current user is switched by
 * assigning Constant.loginModel directly, which the app's Http calls then act as, so each step's
 * position decides who acts. Row checks flatten every visible TextView of a freshly built row into
 * one "text|" string, keeping the assertions independent of layout. A ContentProvider registered
 * under the contacts authority feeds fixed contacts to the book screen.
 */
package com.branezo.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.BookModel;
import com.branezo.geek.model.FriendsModel;
import com.branezo.geek.model.LoginModel;
import com.branezo.geek.ui.AddFriendActivity;
import com.branezo.geek.ui.BookActivity;
import com.branezo.geek.ui.FriendsActivity;
import com.branezo.geek.ui.NoticeActivity;
import com.branezo.geek.ui.OtherUserCenterActivity;
import com.branezo.geek.ui.SendApplyActivity;
import com.branezo.geek.util.PinyinComparator;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.Sidebar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Friends list, find and add, notices, contacts book. */
public class FriendsTest extends AppHarness {
    /**
     * One password for every test user.
     */
    static final String PWD = "123456";

    // ---- helpers: users made and logged in through the app's own Http calls ----

    /** Registers phone with nick and leaves it logged in. */
    static LoginModel user(String phone, String nick) {
        signUp(phone, PWD);
        login(phone, PWD);
        // The second login returns a LoginModel that reflects the nick just set.
        ok(cb -> Http.upUserData(-1, "", "", nick, cb));
        return login(phone, PWD);
    }

    /** from asks to, and to accepts. */
    static void befriend(LoginModel from, LoginModel to) {
        // Switches the acting user without logging in; Http calls made after this act as from.
        Constant.loginModel = from;
        ok(cb -> Http.addFriend(to.getId(), "hi", cb));
        Constant.loginModel = to;
        // Takes to's newest notice as the request from sent just now, and answers it.
        String notices = DataUtil.getData(ok(cb -> Http.getNoticeMsg(10, 1, cb)), "root");
        int id = JSON.parseArray(notices).getJSONObject(0).getIntValue("id");
        // Leaves Constant.loginModel set to to, so callers reassign it before acting as someone
        // else.
        ok(cb -> Http.doNoticeMsg(id, 1, cb));
    }

    /** The texts of the rows the list knows of (header and footer rows left out), one entry per row. */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(lv); i++) {
            // Removes the delete button's text, so rows compare the same whether or not that
            // button is visible.
            out.add(visible(row(lv, i)).replace("删除|", ""));
        }
        return out;
    }

    static View row(ListView lv, int i) {
        // A null convertView builds a new row, so each call reads the adapter's current data.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static String visible(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden view adds nothing, and neither do any of its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons included, adds its text followed by '|'; for example a letter
        // header over a nick yields "A|Amy|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(visible(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // Some screens place a plain ListView under this id and others a PullDownView wrapping
        // one.
        return v instanceof ListView ? (ListView) v
                : ((PullDownView) v).getListView();
    }

    static void click(View row, int id) {
        // performClick returns false when no click listener is set, so the assertion fails if the
        // button does nothing.
        assertTrue(row.findViewById(id).performClick());
    }

    static int count(ListView lv) {
        // Counts only data rows, leaving out header and footer rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- friends list ----

    @Test
    public void friendsListGroupedByLetterOpensPageAndDeletes() {
        LoginModel b = user("13800000002", "李雷");
        LoginModel a = user("13800000001", "王小明");
        befriend(a, b);
        // A becomes friends with both 李雷 and Amy; Amy is created last and stays logged in until
        // Constant.loginModel is reassigned.
        befriend(a, user("13800000003", "Amy"));

        Constant.loginModel = a;
        FriendsActivity fa = start(FriendsActivity.class);
        ListView lv = list(fa, R.id.friends_PullDownView);
        waitFor(() -> count(lv) == 2);
        // Friends are grouped under their first letter, 李雷 by the pinyin of its first character,
        // and the groups are sorted.
        assertEquals(Arrays.asList("A|Amy|", "L|李雷|"), rows(lv));
        Sidebar bar = fa.findViewById(R.id.friends_sidebar);     // touch "L", the 12th of 27 letters
        // y is the middle of the twelfth of 27 equal slots: 11.5 / 27 of the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0));
        assertEquals("李雷", ((FriendsModel.RootEntity.MembersEntity) lv.getSelectedItem()).getNick());

        // Clicking the friend row opens that user's page with mid set to their id.
        lv.performItemClick(row(lv, 1), 2, 2);
        Intent page = shadowOf(fa).getNextStartedActivity();
        assertEquals(OtherUserCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(b.getId(), page.getIntExtra("mid", -1));

        click(row(lv, 1), R.id.friends_item_delete);
        // After the delete toast the row is gone without a reload.
        waitToast("删除好友成功");
        assertEquals(Arrays.asList("A|Amy|"), rows(lv));

        Constant.loginModel = b;
        FriendsActivity fb = start(FriendsActivity.class);
        // The delete removes the friendship for both sides: b's list loads empty.
        waitFor(() -> fb.findViewById(R.id.refresh_state_empty).isShown());
        assertEquals(0, count(list(fb, R.id.friends_PullDownView)));
    }

    // ---- find and add ----

    @Test
    public void searchSendsRequestAndEmptySearchClearsRows() {
        LoginModel b = user("13800000002", "李雷");
        user("13800000001", "王小明");
        FriendsActivity fa = start(FriendsActivity.class);
        tap(fa.findViewById(R.id.friends_add_friend));
        AddFriendActivity add = next(fa);
        EditText ed = add.findViewById(R.id.add_friends_ed);
        ListView lv = list(add, R.id.add_friends_PullDownView);
        // The field gets focus first, as if tapped.
        shadowOf(add).setCurrentFocus(ed);   // the user taps the field
        ed.setText("李");
        // The keyboard's search action runs the query with the field's text.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(lv) == 1);
        assertEquals("李雷|加为好友|", rows(lv).get(0));

        click(row(lv, 0), R.id.friends_search_item_add);
        SendApplyActivity send = next(add);
        // SendApplyActivity receives the found user's id in the friend extra.
        assertEquals(b.getId(), send.getIntent().getIntExtra("friend", -1));
        ((EditText) send.findViewById(R.id.apply_et)).setText("我是小明");
        tap(send.findViewById(R.id.apply_right));
        waitToast("好友申请已发送");
        // The screen closes itself after the request is sent.
        assertTrue(send.isFinishing());

        // a search that finds nobody leaves no stale rows
        ed.setText("无此人");
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitToast("未查询到相关用户");
        // The earlier row is cleared, not left from the previous search.
        assertEquals(0, count(lv));

        login("13800000002", PWD);
        String notices = ok(cb -> Http.getNoticeMsg(10, 1, cb));
        // b's notices hold both the message typed in SendApplyActivity and the sender's nick.
        assertTrue(notices, notices.contains("我是小明") && notices.contains("王小明"));
    }

    // ---- notices ----

    @Test
    public void noticeAcceptMakesBothFriends() {
        LoginModel b = user("13800000002", "李雷");
        LoginModel a = user("13800000001", "王小明");
        ok(cb -> Http.addFriend(b.getId(), "我是小明", cb));
        user("13800000003", "陈静");
        ok(cb -> Http.addFriend(b.getId(), "我是陈静", cb));

        Constant.loginModel = b;
        NoticeActivity na = start(NoticeActivity.class);
        ListView lv = list(na, R.id.notice_pullDownView);
        // Newest request first: 陈静 in row 0, 王小明 in row 1.
        waitFor(() -> count(lv) == 2);
        // A pending row ends with its accept and reject buttons.
        assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("陈静|我是陈静|") && rows(lv).get(0).endsWith("接受|拒绝|"));
        assertTrue(rows(lv).get(1), rows(lv).get(1).startsWith("王小明|我是小明|"));

        // accept the second row: that row is answered, the first stays pending
        click(row(lv, 1), R.id.notice_item_accept);
        // Only the clicked row changes to accepted; row 0 stays pending.
        waitFor(() -> rows(lv).get(1).endsWith("已接受|"));
        assertTrue(rows(lv).get(0).endsWith("接受|拒绝|"));

        String mine = DataUtil.getData(ok(cb -> Http.getMineCount(cb)));
        // b's own friend count on the server is one after accepting.
        assertEquals(1, JSON.parseObject(mine).getIntValue("friends"));
        Constant.loginModel = a;
        FriendsActivity fa = start(FriendsActivity.class);
        waitFor(() -> count(list(fa, R.id.friends_PullDownView)) == 1);
        assertEquals("L|李雷|", rows(list(fa, R.id.friends_PullDownView)).get(0));
        Constant.loginModel = b;
        FriendsActivity fb = start(FriendsActivity.class);
        waitFor(() -> count(list(fb, R.id.friends_PullDownView)) == 1);
        assertEquals("W|王小明|", rows(list(fb, R.id.friends_PullDownView)).get(0));
    }

    @Test
    public void noticeRejectDeleteAndClearAll() {
        LoginModel b = user("13800000002", "李雷");
        user("13800000001", "王小明");
        ok(cb -> Http.addFriend(b.getId(), "一", cb));
        user("13800000003", "陈静");
        ok(cb -> Http.addFriend(b.getId(), "二", cb));
        LoginModel amy = user("13800000004", "Amy");
        ok(cb -> Http.addFriend(b.getId(), "三", cb));

        Constant.loginModel = b;
        NoticeActivity na = start(NoticeActivity.class);
        ListView lv = list(na, R.id.notice_pullDownView);
        waitFor(() -> count(lv) == 3);
        click(row(lv, 1), R.id.notice_item_reject);
        // Rejecting 陈静's request marks that row as rejected and adds no friend.
        waitFor(() -> rows(lv).get(1).endsWith("已拒绝|"));
        assertTrue(rows(lv).get(0).endsWith("接受|拒绝|"));
        String friends = ok(cb -> Http.getFriends(50, 1, null, cb));
        assertFalse(friends, friends.contains("陈静"));

        // Deleting the top notice, Amy's, leaves two rows with 陈静 now first.
        click(row(lv, 0), R.id.notice_delete);
        waitFor(() -> count(lv) == 2);
        assertTrue(rows(lv).get(0).startsWith("陈静|"));

        // Clearing all empties both the screen and the server's notice list.
        na.findViewById(R.id.notice_right).performClick();
        waitFor(() -> count(lv) == 0);
        assertTrue(na.findViewById(R.id.refresh_state_empty).isShown());
        String left = DataUtil.getData(ok(cb -> Http.getNoticeMsg(10, 1, cb)), "root");
        assertEquals("[]", left.replace(" ", ""));

        // five more: after a failed load more, a retry shows the first page once
        Constant.loginModel = amy;
        // Amy sends five new requests while b's screen shows the empty state.
        for (int i = 0; i < 5; i++) ok(cb -> Http.addFriend(b.getId(), "四", cb));
        Constant.loginModel = b;
        // The empty view's retry loads the five requests.
        tap(na.findViewById(R.id.refresh_state_empty));
        waitFor(() -> count(lv) == 5);
        MineTest.failMoreThenRetry(na, R.id.notice_pullDownView);
        // After the failed load more and its retry, the list still holds the five requests, none
        // doubled.
        assertEquals(5, count(lv));
    }

    // ---- contacts book ----

    /** The host's contacts, filled for the run (numbers saved with +86 and spaces, one without a number). */
    public static class Contacts extends ContentProvider {
        static final Object[][] ROWS = {
                {"李雷", "+86 138 0000 0002"}, {"Zoe", "139 0000 0009"}, {"陈静", "13800000003"},
                {"110", "110"}, {"无号码", ""}};

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Each row supplies four values, name, number and two zeros, so the requested
            // projection must name exactly four columns, or MatrixCursor rejects the row.
            for (Object[] r : ROWS) c.addRow(new Object[]{r[0], r[1], 0, 0});
            return c;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsBookShowsAddInviteAdded() {
        // Registers Contacts under the contacts authority, so the app's contacts queries read
        // ROWS.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LoginModel b = user("13800000002", "李雷");
        LoginModel c = user("13800000003", "陈静");
        LoginModel a = user("13800000001", "王小明");
        befriend(a, c);
        Constant.loginModel = a;

        // contacts setting off: nothing is read
        BookActivity off = start(BookActivity.class);
        assertTrue(texts(off), texts(off).contains("未开启通讯录隐私权限"));

        ok(cb -> Http.setBook(1, cb));
        // The local model is updated too, because the app's checks read Constant.loginModel rather
        // than the server.
        Constant.loginModel.setIsbook(1);
        Backend.stop();   // the upload fails: the error view's retry lists each contact once
        AddFriendActivity add = start(AddFriendActivity.class);
        tap(add.findViewById(R.id.add_friends_book));
        BookActivity book = next(add);
        waitFor(() -> book.findViewById(R.id.refresh_state_error).isShown());
        Backend.start();
        tap(book.findViewById(R.id.refresh_state_error));
        ListView lv = list(book, R.id.book_listView);
        // Five contacts give four rows: the one with no number is dropped.
        waitFor(() -> count(lv) == 4);
        // 陈静 is already a friend, 李雷 is registered under a number saved as +86 138 0000 0002, and
        // Zoe and 110 are not registered; digit names sort last under #.
        assertEquals(Arrays.asList("C|陈静|已添加|", "L|李雷|加为好友|", "Z|Zoe|邀请注册|", "#|110|邀请注册|"), rows(lv));

        click(row(lv, 0), R.id.friends_search_item_add);   // already a friend: nothing opens
        assertNull(shadowOf(book).getNextStartedActivity());
        // Passes row 1's view back in as the convertView for position 0, so the reused view must
        // also open nothing.
        click(lv.getAdapter().getView(0, row(lv, 1), lv), R.id.friends_search_item_add);   // and on a reused row
        assertNull(shadowOf(book).getNextStartedActivity());
        click(row(lv, 1), R.id.friends_search_item_add);
        Intent apply = shadowOf(book).getNextStartedActivity();
        assertEquals(SendApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(b.getId(), apply.getIntExtra("friend", -1));
        click(row(lv, 2), R.id.friends_search_item_add);
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to Zoe's number with its spaces removed.
        assertEquals("smsto://13900000009", sms.getData().toString());
    }

    // ---- letter grouping ----

    @Test
    public void pinyinComparatorKeepsTheContract() {
        PinyinComparator cmp = new PinyinComparator();
        List<BookModel> list = new ArrayList<>();
        // Mixes '#', '@' and letters, with duplicates, to test both ordering and ties.
        for (String s : "# B @ A # Z @ B #".split(" ")) {
            BookModel m = new BookModel();
            m.setFirstletter(s);
            list.add(m);
        }
        for (BookModel x : list)
            for (BookModel y : list)
                assertEquals(Integer.signum(cmp.compare(x, y)), -Integer.signum(cmp.compare(y, x)));
        Collections.sort(list, cmp);
        StringBuilder sb = new StringBuilder();
        for (BookModel m : list) sb.append(m.getFirstletter());
        // '@' sorts first, letters follow in order, and '#' comes last.
        assertEquals("@@ABBZ###", sb.toString());
    }
}
