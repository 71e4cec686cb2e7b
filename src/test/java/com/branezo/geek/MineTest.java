/*
 * Drives the "my page" tab, the month and day footprint lists, the collection and another user's
 * page under Robolectric, against the Backend server class, with all data made beforehand through
 * the app's own Http calls. The helpers user, label, foot and collect build accounts, routes and
 * footprints, and world composes them into one fixed scene. Every Http call acts as whichever
 * account Constant.loginModel holds, so the helpers set that static before calling and world
 * leaves it on A. openMine then signs in through SplashActivity from saved preferences, and the
 * tests read each screen as one joined string of texts, using waitFor for asynchronous loads.
 */
package com.branezo.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.LoginModel;
import com.branezo.geek.ui.DetailsActivity;
import com.branezo.geek.ui.FootListDayActivity;
import com.branezo.geek.ui.FootListMonthActivity;
import com.branezo.geek.ui.FriendsActivity;
import com.branezo.geek.ui.MainActivity;
import com.branezo.geek.ui.MyCollectActivity;
import com.branezo.geek.ui.NoticeActivity;
import com.branezo.geek.ui.OtherUserCenterActivity;
import com.branezo.geek.ui.SettingActivity;
import com.branezo.geek.ui.SplashActivity;
import com.branezo.geek.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import cn.sharesdk.framework.ShareSDK;
import server.Backend;

/**
 * My page: counts, routes, footprints by month and day, the collection and another user's page, on
 * footprints made through the app's own Http calls.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class MineTest extends AppHarness {
    /**
     * PWD serves both for signing up and, hashed with MD5 in openMine, as the remembered password
     * the splash screen logs in with.
     */
    static final String A = "13800000001", B = "13800000002", PWD = "123456";
    LoginModel a, b;
    /**
     * Route ids (l) and footprint ids (f) filled in by world and compared against intent extras in
     * the tests.
     */
    int l1, l2, l3, f1, f5, f6, f7, f8;

    // ---- data made through the app's Http calls ----

    /** Registers (60, 100, 61), logs in (72) and sets nick and signature (63). */
    static LoginModel user(String phone, String nick) {
        signUp(phone, PWD);
        login(phone, PWD);
        // The upUserData call changes the profile on the server only, so the second login below is
        // needed to return a LoginModel that carries the new nick.
        ok(cb -> Http.upUserData(1, "", "爱旅行", nick, cb));
        return login(phone, PWD);
    }

    static int label(LoginModel u, String name) {
        Constant.loginModel = u;
        // The new tag's id comes back in the response data as a numeric string; parseInt throws if
        // the data is anything else.
        return Integer.parseInt(DataUtil.getData(ok(cb -> Http.createTag(name, cb))));
    }

    /**
     * Releases a footprint (88) as FootPrintActivity builds it. The server stamps it with the time
     * it is made, so it is dated back to the given day (footprints are made oldest first).
     */
    static int foot(LoginModel u, int lid, String city, String day, double km) throws Exception {
        Constant.loginModel = u;
        JSONObject o = new JSONObject();
        o.put("mid", u.getId());
        o.put("logo", "");
        o.put("address", city + "某街");
        o.put("city", city);
        o.put("desc", "到此一游");
        o.put("lid", lid);
        o.put("distance", km);
        o.put("lat", 30.6);
        o.put("lng", 104.0);
        o.put("photos", new JSONArray());
        ok(cb -> Http.releaseFoot(o, cb));
        Object last = null;
        // Reads the Backend's private static foots map and keeps the last value the loop visits,
        // taken as the footprint just released; this relies on the map iterating in insertion
        // order.
        for (Object f : ((Map<?, ?>) field(Backend.class, "foots").get(null)).values()) last = f;
        // Overwrites the private time field with 12:00 on the given yyyy-MM-dd day in the default
        // time zone, so lists that group by date see the backdated day rather than the moment of
        // creation.
        field(last.getClass(), "time").setLong(last, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
        return field(last.getClass(), "id").getInt(last);
    }

    /**
     * getDeclaredField only finds fields declared on c itself, not inherited ones, and throws
     * NoSuchFieldException for an unknown name.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void collect(LoginModel u, int... ids) {
        Constant.loginModel = u;
        // One call per footprint id, each made as user u.
        for (int id : ids) ok(cb -> Http.Three(1, id, null, cb));
    }

    /**
     * Two users, two routes of A's over two years and several months and days, one of B's; A
     * collects 4 footprints and B one; B asks A to be friends (an unread notice). A is logged in.
     */
    void world() throws Exception {
        // B is created first so that the friend request at the end can come from an existing
        // account.
        b = user(B, "小红");
        a = user(A, "阿明");
        l1 = label(a, "川西线");
        l2 = label(a, "海南环岛");
        l3 = label(b, "云南行");
        // Footprints are made in date order across both users, so creation order agrees with the
        // backdated times; the last footprint of each route sets its distance, which gives 12.5
        // for l1 and 120.5 for l2.
        f1 = foot(a, l1, "成都", "2023-11-05", 1.5);
        foot(a, l1, "成都", "2023-11-05", 3);
        foot(a, l1, "雅安", "2023-11-06", 12.5);
        foot(a, l2, "海口", "2024-01-10", 4);
        f5 = foot(a, l2, "三亚", "2024-01-12", 80);
        f7 = foot(b, l3, "大理", "2024-02-14", 2);
        f8 = foot(b, l3, "丽江", "2024-02-20", 9.8);
        f6 = foot(a, l2, "三亚", "2024-03-02", 120.5);
        // A collects two of its own footprints and both of B's, which makes four collections; B
        // collects one of A's.
        collect(a, f5, f6, f7, f8);
        collect(b, f1);
        // Constant.loginModel still holds b after collect(b, ...), so this request goes from B to
        // A and becomes A's one unread notice.
        ok(cb -> Http.addFriend(a.getId(), "我是小红", cb));
        // Leaves A as the current user for the screens the tests open next.
        Constant.loginModel = a;
    }

    // ---- driving the screens ----

    /** Starts the app at its launcher with A's saved account and opens the "my page" tab. */
    static MainActivity openMine() {
        // With a saved name, the hashed password and the first-run flag off, the splash moves
        // straight on to MainActivity, which next() returns.
        SharedPreferencesUtil.setParameter("UserName", A);
        SharedPreferencesUtil.setParameter("UserPassWord", MD5.md5(PWD));
        SharedPreferencesUtil.setParameter("isFirstApp", false);
        MainActivity main = next(start(SplashActivity.class));
        tap(main.findViewById(R.id.tab_main_mine));
        // Returns once the tab's count layout has been inflated but is not yet showing.
        waitFor(() -> main.findViewById(R.id.mine_count_layout) != null && !main.findViewById(R.id.mine_count_layout).isShown());
        return main;
    }

    static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity takes intents off the shadow's queue, so successive calls check
        // launches in the order they happened; if nothing was started, the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent click(Activity activity, int id, Class<?> cls) {
        tap(activity.findViewById(id));
        return started(activity, cls);
    }

    /** The texts on screen, without the hidden pull-down tip of the lists. */
    static String screen(Activity activity) {
        // Drops the list header's pull-down tip together with the separator after it, so
        // assertions can match contiguous runs of texts.
        return texts(activity).replace("下拉刷新 | ", "");
    }

    /** Waits until the screen shows the text, and returns what it shows. */
    static String see(Activity activity, String text) {
        try {
            waitFor(() -> screen(activity).contains(text));
        } catch (AssertionError e) {
            // Rethrows with the whole screen text so that a failure shows what was actually there.
            throw new AssertionError("no " + text + " in: " + screen(activity));
        }
        return screen(activity);
    }

    static ListView list(Activity activity, int pullDown) {
        // The pull-down container's first child is taken to be its ListView.
        return (ListView) ((android.view.ViewGroup) activity.findViewById(pullDown)).getChildAt(0);
    }

    /** Taps a view inside the given part of the screen (the home tab has the same ids). */
    static void tap(Activity activity, int part, int id) {
        // Looks up part first because the home tab reuses the same ids, and a plain findViewById
        // could return the home tab's view.
        tap(activity.findViewById(part).findViewById(id));
    }

    static <T extends Activity> T open(Activity from, String shows) {
        T next = next(from);
        see(next, shows);
        return next;
    }

    /** Taps picture p of the grid in list row `row` (after the list's fixed header). */
    static void tapPicture(ListView list, int row, int gridId, int p) {
        // row + 1 skips the list's fixed header; getChildAt sees only laid-out rows, which is why
        // the class asks for a 2400dp-tall screen.
        GridView grid = list.getChildAt(row + 1).findViewById(gridId);
        grid.performItemClick(grid.getChildAt(p), p, p);
    }

    static void shares(Activity activity, int button, String url) {
        tap(activity.findViewById(button));
        // Takes the latest popup the application has shown, which is expected to be the share menu
        // opened by the tap above.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(R.id.more_window_weix));
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The URL the Wechat platform last shared must equal the one the caller expects.
        assertEquals(url, ShareSDK.getPlatform("Wechat").lastShared.getUrl());
    }

    /** The server is down during load more; with it back, a retry from the error view loads again. */
    static void failMoreThenRetry(Activity activity, int pullDown) {
        // With the server stopped, load more fails and the list is replaced by the error state
        // view.
        Backend.stop();
        tap(activity, pullDown, R.id.pulldown_footer_text);
        waitFor(() -> activity.findViewById(R.id.refresh_state_error).isShown());
        Backend.start();
        tap(activity.findViewById(R.id.refresh_state_error));
        // The retry has succeeded once the pull-down list is shown again.
        waitFor(() -> activity.findViewById(pullDown).isShown());
    }

    /** Counts (92), unread badge and my routes (93); each entry opens its screen. */
    @Test
    public void myPage() throws Exception {
        // world leaves A logged in with one unread friend request from B.
        world();
        MainActivity main = openMine();
        see(main, "条足迹");
        String t = screen(main);
        // Reads as nick, 0 friends, 4 collections and 6 footprints, A's six footprints spread over
        // two routes.
        assertTrue(t, t.contains("阿明 | 0 | 朋友 | 4 | 收藏 | 6 | 足迹"));
        // Routes are listed newest first: the route with the latest footprint comes before the
        // older one.
        assertTrue(t, t.contains("海南环岛 | 共3条足迹 | 川西线 | 共3条足迹"));
        // The badge counts B's pending request.
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.frame_mine_num)).getText().toString());
        Intent notices = click(main, R.id.frame_mine_msg, NoticeActivity.class);
        // Opening the notices clears the badge.
        assertFalse(main.findViewById(R.id.frame_mine_num).isShown());
        // C asks too; a reject leaves the friend count, an accept raises it
        user("13800000003", "小刚");
        // user() logs C in, so this request comes from C; A is restored just below.
        ok(cb -> Http.addFriend(a.getId(), "我是小刚", cb));
        Constant.loginModel = a;
        // Starts the notice screen with the intent MainActivity launched, so its result can be
        // handed back for that same intent.
        NoticeActivity na = start(NoticeActivity.class, notices);
        ListView lv = list(na, R.id.notice_pullDownView);
        waitFor(() -> FriendsTest.count(lv) == 2);
        tap(FriendsTest.row(lv, 0).findViewById(R.id.notice_item_reject));
        waitFor(() -> FriendsTest.rows(lv).get(0).endsWith("已拒绝|"));
        // Feeding the result back makes the page refresh its counts; after a rejection the friend
        // count stays at 0.
        shadowOf(main).receiveResult(notices, shadowOf(na).getResultCode(), null);
        assertEquals("0", ((android.widget.TextView) main.findViewById(R.id.frame_mine_friends)).getText().toString());
        tap(FriendsTest.row(lv, 1).findViewById(R.id.notice_item_accept));
        waitFor(() -> FriendsTest.rows(lv).get(1).endsWith("已接受|"));
        // After the acceptance the count rises to 1.
        shadowOf(main).receiveResult(notices, shadowOf(na).getResultCode(), null);
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.frame_mine_friends)).getText().toString());
        click(main, R.id.frame_mine_set, SettingActivity.class);
        click(main, R.id.frame_mine_friends_layout, FriendsActivity.class);
        click(main, R.id.frame_mine_collect_layout, MyCollectActivity.class);
        assertEquals(a.getId(), click(main, R.id.frame_mine_footmark, FootListMonthActivity.class).getIntExtra("mid", 0));
        ListView routes = list(main, R.id.mine_pullDownView);
        // Child 0 is the header and the routes follow newest first, so child 2 is the older route,
        // l1.
        routes.performItemClick(routes.getChildAt(2), 2, 2);
        Intent day = started(main, FootListDayActivity.class);
        assertEquals(l1, day.getIntExtra("id", 0));
        // The day list receives the route's title and distance, 12.5, the km of l1's last
        // footprint.
        assertEquals("川西线 12.5", day.getStringExtra("title") + " " + day.getDoubleExtra("distance", 0));
    }

    /** My footprints by year and month (106), a route's by day (105), share, details. */
    @Test
    public void footprintsByMonthAndDay() throws Exception {
        world();
        MainActivity main = openMine();
        see(main, "条足迹");
        // The footprint count opens the month list for the current user.
        tap(main.findViewById(R.id.frame_mine_footmark));
        FootListMonthActivity months = open(main, "共2条足迹");
        String t = screen(months);
        // The total 133.0 is the sum of the two routes' distances, 12.5 + 120.5, not the sum of
        // all six footprints (221.5).
        assertTrue(t, t.contains("阿明的足迹 | 阿明 | 133.0KM | "));
        // Years come newest first, each followed by its months; within a month there is one row
        // per city, so two footprints in the same city share a row.
        assertTrue(t, t.contains("2024 | 3月 | 三亚 | 共1条足迹 | 1月 | 三亚 | 共1条足迹 | 1月 | 海口 | 共1条足迹 | "
                + "2023 | 11月 | 雅安 | 共1条足迹 | 11月 | 成都 | 共2条足迹"));
        shares(months, R.id.foot_share, Constant.shareAll(a.getId()));
        // Row 2 plus the header is child 3, the January row for the second city; its first picture
        // is f5.
        tapPicture(list(months, R.id.foot_pullDown), 2, R.id.myGridView, 0);
        assertEquals(f5, started(months, DetailsActivity.class).getIntExtra("footId", 0));
        failMoreThenRetry(months, R.id.foot_pullDown);
        // After the failed load and the retry, the screen shows exactly what it showed before.
        assertEquals(t, screen(months));

        ListView routes = list(main, R.id.mine_pullDownView);
        // Child 1 is the first route after the header, the newer route l2.
        routes.performItemClick(routes.getChildAt(1), 1, 1);
        FootListDayActivity days = open(main, "共1条足迹");
        t = screen(days);
        // The day list shows the route's distance, 120.5, and its days newest first, each under
        // its year.
        assertTrue(t, t.contains("海南环岛 | 120.5KM | 2024 | 02日 | 三亚 | 共1条足迹 | 2024 | 12日 | 三亚 | 共1条足迹 | 10日 | 海口"));
        shares(days, R.id.foot_day_share, Constant.shareOne(a.getId(), l2));
        // Row 1 plus the header is child 2, the newest day, whose first picture is f6; the details
        // intent also carries A's id as mid.
        tapPicture(list(days, R.id.foot_day_pullDown), 1, R.id.myGridView, 0);
        Intent details = started(days, DetailsActivity.class);
        assertEquals(f6 + " " + a.getId(), details.getIntExtra("footId", 0) + " " + details.getIntExtra("mid", 0));
        failMoreThenRetry(days, R.id.foot_day_pullDown);
        assertEquals(t, screen(days));
    }

    /** My collection by city (110); a picture opens its details. */
    @Test
    public void myCollection() throws Exception {
        world();
        MainActivity main = openMine();
        tap(main.findViewById(R.id.frame_mine_collect_layout));
        MyCollectActivity collect = open(main, "共2条足迹");
        String t = screen(collect);
        // Collections are grouped by city, newest first: f5 and f6 share a city and make one row
        // of two.
        assertTrue(t, t.contains("三亚 | 共2条足迹 | 丽江 | 共1条足迹 | 大理 | 共1条足迹"));
        // In that first row, picture 1 is the older of the two, f5.
        tapPicture(list(collect, R.id.collect_PullDownView), 0, R.id.collect_item_gridView, 1);
        assertEquals(f5, started(collect, DetailsActivity.class).getIntExtra("footId", 0));
    }

    /** Another user's page (107, 93): a route opens its days, the footprint count their months. */
    @Test
    public void otherUsersPage() throws Exception {
        world();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserCenterActivity.class);
        // Opens B's page directly with B's id as mid, while A is still the logged-in user.
        OtherUserCenterActivity other = start(OtherUserCenterActivity.class, intent.putExtra("mid", b.getId()));
        see(other, "云南行");
        see(other, "全部");
        String t = screen(other);
        // B's profile, the total of B's footprints and B's one route.
        assertTrue(t, t.contains("小红 | 爱旅行 | 全部2条足迹 | 云南行 | 共2条足迹"));

        ListView routes = list(other, R.id.other_pullDown);
        // Child 1 is B's only route, l3.
        routes.performItemClick(routes.getChildAt(1), 1, 1);
        FootListDayActivity days = open(other, "共1条足迹");
        t = screen(days);
        assertTrue(t, t.contains("云南行 | 9.8KM | 2024 | 20日 | 丽江 | 共1条足迹 | 14日 | 大理 | 共1条足迹"));
        // The share button is hidden when the list belongs to another user.
        assertFalse(days.findViewById(R.id.foot_day_share).isShown());

        tap(other.findViewById(R.id.other_foot_num));
        // The footprint count on another user's page opens that user's month list.
        FootListMonthActivity months = open(other, "共1条足迹");
        t = screen(months);
        assertTrue(t, t.contains("小红的足迹 | 小红 | 9.8KM | 2024 | 2月 | 丽江 | 共1条足迹 | 2月 | 大理 | 共1条足迹"));
        assertFalse(months.findViewById(R.id.foot_share).isShown());
    }

    /** Load more past the first page of routes, on my page and on another user's page. */
    @Test
    public void routesPastFirstPage() throws Exception {
        a = user(A, "阿明");
        int[] ids = new int[13];
        // Twelve routes with one footprint each; i = 1..6 fall on the 4th to 9th months of the
        // first year and i = 7..12 on the same months of the next, e.g. i = 7 gives month 0 + (7 -
        // 3) = 04; route i has i km, and ids[0] is never set.
        for (int i = 1; i <= 12; i++) ids[i] = foot(a, label(a, "线路" + i), "成都", (i <= 6 ? "2023-0" + (i + 3) : "2024-0" + (i - 3)) + "-10", i);
        MainActivity main = openMine();
        see(main, "条足迹");
        ListView routes = list(main, R.id.mine_pullDownView);
        // The adapter counts a header and a footer besides the rows, so a first page of 10 routes
        // gives 12.
        assertEquals(10, routes.getAdapter().getCount() - 2);
        tap(main, R.id.mine_pullDownView, R.id.pulldown_footer_text);
        // Load more brings the remaining two routes.
        waitFor(() -> routes.getAdapter().getCount() - 2 == 12);
        see(main, "线路1 | 共1条足迹");
        // With every route loaded, the footer no longer offers to load more.
        assertFalse(texts(main).contains("点击加载更多"));

        Intent intent = new Intent(main, OtherUserCenterActivity.class).putExtra("mid", a.getId());
        OtherUserCenterActivity other = start(OtherUserCenterActivity.class, intent);
        see(other, "点击加载更多");
        tap(other, R.id.other_pullDown, R.id.pulldown_footer_text);
        see(other, "线路1 | 共1条足迹");
        assertFalse(texts(other).contains("点击加载更多"));

        // 12 months over two years: after load more each year heads its months once
        tap(main.findViewById(R.id.frame_mine_footmark));
        FootListMonthActivity months = open(main, "共1条足迹");
        android.view.View more = months.findViewById(R.id.foot_pullDown).findViewById(R.id.pulldown_footer_text);
        tap(more);
        waitFor(() -> !more.isShown());
        ListAdapter rows = list(months, R.id.foot_pullDown).getAdapter();
        StringBuilder years = new StringBuilder();
        // Year headers are String items in the adapter, while month rows are other objects.
        for (int k = 0; k < rows.getCount(); k++) if (rows.getItem(k) instanceof String) years.append(rows.getItem(k)).append(' ');
        // After load more, each year appears once, newest first, even though its months arrive
        // over two pages.
        assertEquals("2024 2023 ", years.toString());

        // two routes are deleted meanwhile: the empty next page keeps the routes shown
        OtherUserCenterActivity again = start(OtherUserCenterActivity.class, intent);
        see(again, "点击加载更多");
        // Deletes the footprints of the two oldest routes, the ones the second page would hold, so
        // the next page comes back empty.
        for (int id : new int[]{ids[1], ids[2]}) ok(cb -> Http.deleteFoot(id, cb));
        android.view.View footer = again.findViewById(R.id.other_pullDown).findViewById(R.id.pulldown_footer_text);
        tap(footer);
        waitFor(() -> footer.getVisibility() != android.view.View.VISIBLE);
        // An empty next page hides the footer and leaves the first page's routes on screen.
        see(again, "线路3 | 共1条足迹");
    }

    /** A new user's lists are empty; a retry from the empty view shows what was made since. */
    @Test
    public void emptyLists() throws Exception {
        a = user(A, "阿明");
        MainActivity main = openMine();
        see(main, "暂无数据");
        // A new account has no friends, collections or footprints.
        see(main, "0 | 朋友 | 0 | 收藏 | 0 | 足迹");
        tap(main.findViewById(R.id.frame_mine_collect_layout));
        Activity collect = open(main, "暂无数据");
        tap(main.findViewById(R.id.frame_mine_footmark));
        Activity months = open(main, "暂无数据");
        // Neither the collection nor the month list shows any footprint rows.
        assertFalse(texts(collect).contains("条足迹") || texts(months).contains("条足迹"));

        foot(a, label(a, "川西线"), "成都", "2024-05-01", 3);
        // The retry on the empty state view reloads and finds the route made since.
        tap(main, R.id.mine_stateView, R.id.refresh_state_empty);
        see(main, "川西线 | 共1条足迹");
    }
}
