/*
 * End-to-end tests of the feed screens against a local backend: every user, footprint, comment and
 * reply is created with the app's own Http calls, then the real activities are driven and checked
 * against both the rows they draw and the server's counts. Which user the server sees is whoever
 * logged in last, so the order of the user, login and release calls decides who owns each
 * footprint and whose like and collect flags counts reports. The list helpers build rows with a
 * null convertView, so every check reads the adapter's current data. back hands a finished child
 * activity's result to its parent by hand, and the tests call it after each child closes so the
 * parent's rows update.
 */
package com.branezo.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.ui.CommentActivity;
import com.branezo.geek.ui.DetailsActivity;
import com.branezo.geek.ui.MainActivity;
import com.branezo.geek.ui.NearbyActivity;
import com.branezo.geek.ui.ReplyActivity;
import com.branezo.geek.ui.SplashActivity;
import com.branezo.geek.util.SharedPreferencesUtil;
import com.branezo.geek.view.PullToRefresh.PullDownView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import server.Backend;

/**
 * Feed: the home list, likes and collections, details, comments, replies, reports, deleting and
 * nearby, on users and footprints made through the app's own Http calls.
 */
public class FeedTest extends AppHarness {
    /**
     * Two test phones sharing one password; A is the viewer in most tests and B the owner of the
     * footprint being viewed.
     */
    static final String A = "13800000001", B = "13800000002", PWD = "123456";
    /**
     * Per-test label counter, so the first release in each test is filed under "线路1", which
     * detailsWithCommentsRepliesAndMore expects to see on the details screen.
     */
    static int labels;

    @Before
    public void firstLabel() {
        // Reset before every test because the field is static and would otherwise carry over
        // between tests.
        labels = 0;
    }

    // ---- data made through the app's Http calls ----

    /** Registers (60, 100, 61), logs in (72) and sets the nick (63); the user stays logged in. */
    static void user(String phone, String nick) {
        signUp(phone, PWD);
        login(phone, PWD);
        // A response containing "00000" counts as success everywhere in these helpers.
        assertTrue(call(cb -> Http.upUserData(1, "", "", nick, cb)).contains("00000"));
    }

    /** Releases footprints (88) as FootPrintActivity builds them, under a new label (89). */
    static void release(String city, String... descs) {
        // Each call makes a fresh label, so footprints from separate release calls never share a
        // tag.
        String label = "线路" + (++labels);
        // createTag returns the new label's id in data; parseInt fails the test if that is not a
        // whole number.
        int lid = Integer.parseInt(DataUtil.getData(call(cb -> Http.createTag(label, cb))));
        for (String desc : descs) {
            JSONObject o = new JSONObject();
            JSONObject photo = new JSONObject();
            // mid comes from the user logged in right now, so a footprint's owner is whoever was
            // last logged in when release ran.
            o.put("mid", Constant.loginModel.getId());
            o.put("logo", "");
            o.put("address", city + "某街");
            o.put("city", city);
            o.put("desc", desc);
            o.put("lid", lid);
            o.put("distance", 0.0);
            // Every footprint gets the same fixed position, so nearby queries group them by city
            // only.
            o.put("lat", 30.6);
            o.put("lng", 104.0);
            photo.put("url", "");
            photo.put("city", city);
            photo.put("name", label);
            // One photo entry per footprint, carrying the city and label name.
            o.put("photos", new JSONArray(Collections.singletonList(photo)));
            // Descriptions are posted in argument order, so the last one is the newest and heads
            // the feed; for example, releasing 足迹1 to 足迹12 puts 足迹12 in row 0.
            assertTrue(call(cb -> Http.releaseFoot(o, cb)).contains("00000"));
        }
    }

    /** The newest footprints as the server lists them (87) for the logged-in user. */
    static JSONObject feedData() {
        // The tests read the root array for the newest id and total for the server-side count
        // after deletes.
        return JSON.parseObject(call(cb -> Http.getMainData(10, 1, cb))).getJSONObject("data");
    }

    static int newestId() {
        // Takes the id of the first root entry, which the tests treat as the footprint released
        // most recently; fails if the feed is empty.
        return feedData().getJSONArray("root").getJSONObject(0).getIntValue("id");
    }

    static void comment(int id, String s) {
        // Comments as the user logged in when it runs.
        assertTrue(call(cb -> Http.Three(2, id, s, cb)).contains("00000"));
    }

    /** Replies (111) to the newest comment of footprint id. */
    static void reply(int id, String s) {
        // Fetches only the first comment, taken as the newest, and replies to its author mid and
        // its comment id as the current user.
        String r = call(cb -> Http.getCommentData(1, 1, id, cb));
        JSONObject c = JSON.parseArray(DataUtil.getData(r, "root")).getJSONObject(0);
        assertTrue(call(cb -> Http.replay(c.getIntValue("mid"), c.getIntValue("id"), s, cb)).contains("00000"));
    }

    static JSONObject details(int id) {
        // Asked as the logged-in user, so iszan and iscol describe that user's own marks.
        String r = call(cb -> Http.getFootDetails(Constant.loginModel.getId(), id, cb));
        return JSON.parseObject(DataUtil.getData(r));
    }

    /** zan, col and the logged-in user's iszan, iscol as the server keeps them (108). */
    static String counts(int id) {
        JSONObject d = details(id);
        // For example "1 0 1 0" reads as one like, no collection, liked by this user, not
        // collected by this user.
        return d.getIntValue("zan") + " " + d.getIntValue("col") + " " + d.getIntValue("iszan") + " " + d.getIntValue("iscol");
    }

    // ---- driving the screens ----

    /** Starts the app at its launcher with saved credentials: auto-login opens MainActivity. */
    static MainActivity open(String phone) {
        // Saves the phone and the MD5 of PWD, and sets isFirstApp to false, so the splash screen
        // has credentials to log in with.
        SharedPreferencesUtil.setParameter("UserName", phone);
        SharedPreferencesUtil.setParameter("UserPassWord", MD5.md5(PWD));
        SharedPreferencesUtil.setParameter("isFirstApp", false);
        // The result is inferred as MainActivity; if the splash opens any other screen the cast
        // fails the test.
        return next(start(SplashActivity.class));
    }

    static ListView list(Activity a, int id) {
        // id must name a PullDownView, which holds the ListView the tests read.
        return ((PullDownView) a.findViewById(id)).getListView();
    }

    static int rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A null adapter means nothing has loaded yet, which counts as zero rows; header and
        // footer rows are never counted.
        return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row k as the list draws it (below the list's headers). */
    static View row(ListView lv, int k) {
        // Passing a null convertView makes the adapter build a new view, so clicks on it reach
        // whatever listeners the adapter attaches for position k.
        return lv.getAdapter().getView(k + lv.getHeaderViewsCount(), null, lv);
    }

    static View footer(ListView lv) {
        // Assumes the footer is the adapter's last position.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static int icon(View v, int id) {
        // Returns the resource id the ImageView's drawable was inflated from, so tests compare it
        // with R.mipmap values.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void click(View v, int id) {
        tap(v.findViewById(id));
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Drags the list down from its top and lets go. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag length is 400dp converted to pixels, so it covers the same distance at any
        // screen density.
        float y = 400 * v.getResources().getDisplayMetrics().density;
        // The finger goes down at y = 0, the very top of the view, then jumps straight to the drag
        // length and lifts there; all three events share one timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** A finger's tap on the list, on what it draws at child index k. */
    static void touch(ListView lv, int k) {
        long t = SystemClock.uptimeMillis();
        // k is an index among the children the ListView has attached, not an adapter position;
        // getChildAt returns null and this fails if fewer than k + 1 rows are laid out.
        float y = lv.getChildAt(k).getTop() + 5;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Waits for the child screen to close and hands its result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // A result is only final once the child is finishing, so it waits for that first.
        waitFor(child::isFinishing);
        // Passing the child's own start intent lets the shadow match it to the request the parent
        // made, so the parent's onActivityResult runs with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void toast(String s) {
        // Only the latest toast is compared, so an earlier toast with the same text already
        // satisfies the wait.
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String comments(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Joins each row's message text with single spaces, in list order.
        for (int k = 0; k < rows(lv); k++) sb.append(k > 0 ? " " : "").append(text(row(lv, k), R.id.details_item_msg));
        return sb.toString();
    }

    /** Opens the details of the first feed row. */
    static DetailsActivity details(MainActivity m, int rows) {
        ListView lv = list(m, R.id.pullDownView);
        // Waits for the exact row count first, so the click lands on a list that has finished
        // loading.
        waitFor(() -> rows(lv) == rows);
        // Tapping the row's image opens the details; next(m) returns the activity that the tap
        // started.
        click(row(lv, 0), R.id.frame_main_img);
        return next(m);
    }

    @Test
    public void homeFeedEmptyRetryLoadMoreAndRefresh() {
        user(A, "小明");
        MainActivity m = open(A);
        // A has no footprints yet, so the feed loads into its empty state.
        waitFor(() -> m.findViewById(R.id.refresh_state_empty).isShown());
        // The footprints are posted after the screen loaded, so only the tap on the empty view's
        // retry can show them.
        release("成都", "足迹1", "足迹2", "足迹3", "足迹4", "足迹5", "足迹6", "足迹7", "足迹8", "足迹9", "足迹10", "足迹11", "足迹12");
        click(m, R.id.refresh_state_empty);
        ListView lv = list(m, R.id.pullDownView);
        // The first page holds ten rows: 足迹12 down to 足迹3.
        waitFor(() -> rows(lv) == 10);
        assertEquals("足迹12", text(row(lv, 0), R.id.frame_main_content));
        assertEquals("小明", text(row(lv, 0), R.id.frame_main_name));
        // The footer tap loads the next page, adding 足迹2 and 足迹1 for twelve rows.
        footer(lv).performClick();
        waitFor(() -> rows(lv) == 12);
        assertEquals("足迹1", text(row(lv, 11), R.id.frame_main_content));
        // With every footprint loaded the footer's text is hidden.
        assertEquals(View.GONE, footer(lv).findViewById(R.id.pulldown_footer_text).getVisibility());
        release("重庆", "新足迹");
        // A pull reloads from the first page: the list returns to ten rows with the new footprint
        // on top.
        pull(m.findViewById(R.id.pullDownView));
        waitFor(() -> text(row(lv, 0), R.id.frame_main_content).equals("新足迹"));
        assertEquals(10, rows(lv));
    }

    @Test
    public void likeAndCollectWithUndoFromFeedAndDetails() {
        // B owns the footprint, then A logs in last, so newestId and every counts call below read
        // A's flags.
        user(B, "小红");
        release("成都", "B的足迹");
        user(A, "小明");
        int id = newestId();
        MainActivity m = open(A);
        ListView lv = list(m, R.id.pullDownView);
        waitFor(() -> rows(lv) == 1);
        click(row(lv, 0), R.id.main_like_layout);
        // The row count changes only after the server answer arrives, hence the waits.
        waitFor(() -> text(row(lv, 0), R.id.main_like_num).equals("1"));
        click(row(lv, 0), R.id.main_collect_layout);
        waitFor(() -> text(row(lv, 0), R.id.main_collection_num).equals("1"));
        assertEquals(R.mipmap.icon_like_pre, icon(row(lv, 0), R.id.main_like_img));
        assertEquals(R.mipmap.icon_collection_pre, icon(row(lv, 0), R.id.main_collection_img));
        assertEquals("1 1 1 1", counts(id));
        // undo both
        click(row(lv, 0), R.id.main_like_layout);
        waitFor(() -> text(row(lv, 0), R.id.main_like_num).equals("0"));
        click(row(lv, 0), R.id.main_collect_layout);
        waitFor(() -> text(row(lv, 0), R.id.main_collection_num).equals("0"));
        assertEquals(R.mipmap.icon_like, icon(row(lv, 0), R.id.main_like_img));
        assertEquals("0 0 0 0", counts(id));
        // in details, then back to the feed row
        click(row(lv, 0), R.id.frame_main_img);
        DetailsActivity da = next(m);
        waitFor(() -> text(da, R.id.details_like_num).equals("0"));
        click(da, R.id.details_like_img);
        waitFor(() -> text(da, R.id.details_like_num).equals("1"));
        click(da, R.id.details_collection_img);
        waitFor(() -> text(da, R.id.details_collection_num).equals("1"));
        // A second tap on collect undoes it, leaving only the like standing.
        click(da, R.id.details_collection_img);
        waitFor(() -> text(da, R.id.details_collection_num).equals("0"));
        click(da, R.id.details_back);
        back(m, da);
        // The row shows the like and the undone collection without a reload, through the result
        // back delivered.
        assertEquals("1", text(row(lv, 0), R.id.main_like_num));
        assertEquals(R.mipmap.icon_like_pre, icon(row(lv, 0), R.id.main_like_img));
        assertEquals("0", text(row(lv, 0), R.id.main_collection_num));
        assertEquals("1 0 1 0", counts(id));
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void detailsWithCommentsRepliesAndMore() {
        user(B, "小红");
        release("成都", "B的足迹");
        user(A, "小明");
        int id = newestId();
        // A writes four comments; B then logs in and replies to the newest one, 评论4.
        for (int k = 1; k <= 4; k++) comment(id, "评论" + k);
        login(B, PWD);
        reply(id, "回复4");
        DetailsActivity d = details(open(A), 1);
        ListView cl = list(d, R.id.details_pullDownView);
        // The first page shows four rows, the reply listed right after the comment it answers.
        waitFor(() -> rows(cl) == 4);
        assertEquals("B的足迹", text(d, R.id.details_content));
        assertEquals("小红 成都某街 线路1 4", text(d, R.id.details_name) + " " + text(d, R.id.details_address) + " "
                + text(d, R.id.details_table) + " " + text(d, R.id.details_msg_num));
        // The delete button is hidden because A does not own B's footprint.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.details_right).getVisibility());
        assertEquals("评论4 回复4 评论3 评论2", comments(cl));
        assertEquals("小红", text(row(cl, 1), R.id.details_item_name));
        // load more while the server is down: the footer comes back and asks for the same page
        Backend.stop();
        footer(cl).performClick();
        View loading = footer(cl).findViewById(R.id.pulldown_footer_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        Backend.start();
        footer(cl).performClick();
        // The retry asks for the same page and adds only 评论1, so no row appears twice.
        waitFor(() -> rows(cl) == 5);
        assertEquals("评论4 回复4 评论3 评论2 评论1", comments(cl));
        // a comment made from the details: the list empties at once, so a tap on a row gone finds none
        click(d, R.id.details_msg_img);
        CommentActivity c = next(d);
        type(c, R.id.comment_et, "新评论");
        click(c, R.id.comment_right);
        back(d, c);
        // Taps a child while the list reloads after the new comment; the test checks that this
        // finds no row and breaks nothing.
        touch(cl, 3);
        // The reload shows the first page again, with the new comment on top.
        waitFor(() -> comments(cl).equals("新评论 评论4 回复4 评论3"));
    }

    @Test
    public void commentFromFeedRowAndFromDetails() {
        user(B, "小红");
        release("成都", "B的足迹");
        user(A, "小明");
        int id = newestId();
        MainActivity m = open(A);
        ListView lv = list(m, R.id.pullDownView);
        waitFor(() -> rows(lv) == 1);
        click(row(lv, 0), R.id.main_msg_layout);
        CommentActivity c = next(m);
        // Submitting an empty field is refused with a toast, and the screen stays open for the
        // text typed next.
        click(c, R.id.comment_right);
        toast("请输入评论");
        type(c, R.id.comment_et, "真美");
        click(c, R.id.comment_right);
        toast("提交成功");
        back(m, c);
        // The feed row's count and icon update from the returned result, without a reload.
        assertEquals("1", text(row(lv, 0), R.id.main_msg_num));
        assertEquals(R.mipmap.icon_msg_pre, icon(row(lv, 0), R.id.main_msg_img));
        DetailsActivity d = details(m, 1);
        ListView cl = list(d, R.id.details_pullDownView);
        waitFor(() -> rows(cl) == 1);
        click(d, R.id.details_msg_img);
        CommentActivity c2 = next(d);
        type(c2, R.id.comment_et, "再来一条");
        click(c2, R.id.comment_right);
        back(d, c2);
        waitFor(() -> comments(cl).equals("再来一条 真美"));
        assertEquals("2", text(d, R.id.details_msg_num));
        click(d, R.id.details_back);
        back(m, d);
        assertEquals("2", text(row(lv, 0), R.id.main_msg_num));
        // val is the server's comment total for the footprint, matching the two comments now
        // shown.
        assertEquals(2, details(id).getIntValue("val"));
    }

    @Test
    public void replyToAComment() {
        user(B, "小红");
        release("成都", "B的足迹");
        user(A, "小明");
        comment(newestId(), "请问在哪");
        // B, the footprint's owner, opens it to answer A's comment.
        DetailsActivity d = details(open(B), 1);
        ListView cl = list(d, R.id.details_pullDownView);
        waitFor(() -> rows(cl) == 1);
        // Passes position 2 together with the view of comment row 0; ReplyActivity is what the
        // click opens.
        cl.performItemClick(row(cl, 0), 2, 0);
        ReplyActivity r = next(d);
        type(r, R.id.comment_et, "在成都");
        click(r, R.id.comment_right);
        toast("提交成功");
        back(d, r);
        waitFor(() -> comments(cl).equals("请问在哪 在成都"));
        // The reply row shows the replier's nick, 小红, after the commenter's, 小明.
        assertEquals("小明 小红", text(row(cl, 0), R.id.details_item_name) + " " + text(row(cl, 1), R.id.details_item_name));
    }

    @Test
    public void reportFromALongPressInDetails() {
        user(B, "小红");
        release("成都", "B的足迹");
        user(A, "小明");
        comment(newestId(), "不错");
        DetailsActivity d = details(open(A), 1);
        ListView cl = list(d, R.id.details_pullDownView);
        waitFor(() -> rows(cl) == 1);
        // The same comment is reported twice: the first report succeeds, and the second is refused
        // as already reported.
        for (String answer : new String[] {"举报成功", "您已经举报过了"}) {
            // Calls the long-click listener directly, then works the report dialog it shows.
            cl.getOnItemLongClickListener().onItemLongClick(cl, row(cl, 0), 2, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.report_dialog_text).performClick();
            toast(answer);
        }
    }

    @Test
    public void deleteMyFootprint() {
        user(A, "小明");
        release("成都", "留下", "删掉");
        MainActivity m = open(A);
        // The feed holds two rows; row 0 is 删掉, the newer footprint.
        DetailsActivity d = details(m, 2);
        waitFor(() -> text(d, R.id.details_content).equals("删掉"));
        // The delete button is shown because A owns this footprint.
        assertEquals(View.VISIBLE, d.findViewById(R.id.details_right).getVisibility());
        click(d, R.id.details_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        toast("删除成功");
        back(m, d);
        ListView lv = list(m, R.id.pullDownView);
        // The row is gone at once through the returned result, and the server's total agrees.
        assertEquals(1, rows(lv));
        assertEquals("留下", text(row(lv, 0), R.id.frame_main_content));
        assertEquals(1, feedData().getIntValue("total"));
    }

    @Test
    public void nearbyForARowsCity() {
        user(B, "小红");
        release("成都", "宽窄巷子");
        int id = newestId();
        release("重庆", "洪崖洞");
        user(A, "小明");
        // B owns 宽窄巷子 and 洪崖洞 and A owns 锦里, so the feed has three rows with 锦里 first.
        release("成都", "锦里");
        MainActivity m = open(A);
        ListView lv = list(m, R.id.pullDownView);
        waitFor(() -> rows(lv) == 3);
        click(row(lv, 0), R.id.frame_mine_nearby);
        NearbyActivity n = next(m);
        ListView nl = list(n, R.id.pullDownView);
        // Nearby for 成都 lists 锦里 in row 0 and 宽窄巷子 in row 1, leaving 洪崖洞 out.
        waitFor(() -> rows(nl) == 2);
        assertEquals("成都 (2条)", text(n, R.id.nearby_city) + " " + text(n, R.id.nearby_num));
        assertEquals("宽窄巷子", text(row(nl, 1), R.id.frame_main_content));
        click(row(nl, 1), R.id.main_like_layout);
        waitFor(() -> text(row(nl, 1), R.id.main_like_num).equals("1"));
        click(row(nl, 1), R.id.main_collect_layout);
        waitFor(() -> text(row(nl, 1), R.id.main_collection_num).equals("1"));
        click(row(nl, 1), R.id.main_like_layout);
        waitFor(() -> text(row(nl, 1), R.id.main_like_num).equals("0"));
        // Liking and unliking while the collection stays leaves "0 1 0 1" for A.
        assertEquals("0 1 0 1", counts(id));
        // a like made in the details comes back to the row, which can undo it
        click(row(nl, 1), R.id.frame_main_img);
        DetailsActivity d = next(n);
        waitFor(() -> text(d, R.id.details_like_num).equals("0"));
        click(d, R.id.details_like_img);
        waitFor(() -> text(d, R.id.details_like_num).equals("1"));
        click(d, R.id.details_back);
        back(n, d);
        // The like made in the details reaches the nearby row through the result, and the row can
        // undo it.
        assertEquals("1", text(row(nl, 1), R.id.main_like_num));
        click(row(nl, 1), R.id.main_like_layout);
        waitFor(() -> text(row(nl, 1), R.id.main_like_num).equals("0"));
        assertEquals("0 1 0 1", counts(id));
        // a footprint deleted in the details leaves the list
        click(row(nl, 0), R.id.frame_main_img);
        DetailsActivity mine = next(n);
        waitFor(() -> text(mine, R.id.details_content).equals("锦里"));
        click(mine, R.id.details_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        back(n, mine);
        // Deleting A's own footprint from the details drops it from the nearby list.
        waitFor(() -> rows(nl) == 1);
        // the server is down during load more: a retry starts again from the first page
        release("成都", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        pull(n.findViewById(R.id.pullDownView));
        waitFor(() -> rows(nl) == 10);
        Backend.stop();
        footer(nl).performClick();
        // A failed load more shows the error view here rather than a footer retry.
        waitFor(() -> n.findViewById(R.id.refresh_state_error).isShown());
        Backend.start();
        click(n, R.id.refresh_state_error);
        waitFor(() -> n.findViewById(R.id.pullDownView).isShown());
        // The retry starts again from the first page: ten rows, with the newest, 11, on top.
        assertEquals(10, rows(nl));
        assertEquals("11", text(row(nl, 0), R.id.frame_main_content));
    }

    @Test
    public void pagePastTheEndAndSomeoneElsesFootprintCannotBeDeleted() {
        user(B, "小红");
        release("重庆", "B旧");
        // old is B's first footprint; with nine from A and B新 the feed holds eleven, so the first
        // page shows ten.
        int old = newestId();
        user(A, "小明");
        release("成都", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        login(B, PWD);
        release("重庆", "B新");
        int bNew = newestId();
        MainActivity m = open(A);
        ListView lv = list(m, R.id.pullDownView);
        waitFor(() -> rows(lv) == 10);
        login(B, PWD);
        // B deletes old while A's screen is open, leaving ten footprints in all, so the second
        // page comes back empty.
        assertTrue(call(cb -> Http.deleteFoot(old, cb)).contains("00000"));
        login(A, PWD);
        footer(lv).performClick();
        View more = footer(lv).findViewById(R.id.pulldown_footer_text);
        // The empty page hides the footer text, and the list keeps its ten rows rather than
        // showing the empty state.
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(10, rows(lv));
        assertTrue(lv.isShown());
        // B's footprint: no delete button for A, and the server refuses A's delete
        DetailsActivity d = details(m, 10);
        waitFor(() -> text(d, R.id.details_content).equals("B新"));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.details_right).getVisibility());
        // The server rejects A's delete with this error message, and the total stays at ten.
        assertEquals("只能删除自己的足迹", DataUtil.getErrorMsg(call(cb -> Http.deleteFoot(bNew, cb))));
        assertEquals(10, feedData().getIntValue("total"));
    }
}
