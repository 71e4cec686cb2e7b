/*
 * Exercises the app's team screens under Robolectric against a local backend, driving real
 * activities by tapping views and waiting for asynchronous answers. Static helpers set up
 * accounts, friendships and teams through the app's own Http calls. Each login makes the following
 * Http calls act as that account, so the order of logins decides who creates, deletes or is
 * refused. Backend stop, start and reset are used to force error states, and the mock location on
 * AMapLocationClient is static, so it is restored after each test. The drive-together tests pair
 * NavActivity with Peer, a raw socket client standing in for the other driver's phone.
 */
package com.branezo.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.service.SocketService;
import com.branezo.geek.ui.AddTeamActivity;
import com.branezo.geek.ui.CreateGroupActivity;
import com.branezo.geek.ui.GroupActivity;
import com.branezo.geek.ui.GroupMsgActivity;
import com.branezo.geek.ui.NavActivity;
import com.branezo.geek.ui.NavGuideActivity;
import com.branezo.geek.util.Utils;
import com.branezo.geek.view.helper.ItemTouchHelperAdapter;
import com.branezo.geek.view.helper.SimpleItemTouchHelperCallback;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/** Teams: create a team, list and delete teams, the members screen, driving together. */
public class TeamsTest extends AppHarness {
    /**
     * The two drivers' accounts; every account made here shares one password.
     */
    private static final String A = "13900000001", B = "13900000002", PWD = "123456";
    /**
     * Captured once at class load, so deviceBackHome can restore whatever a test writes into these
     * static fields; otherwise a moved fix would leak into the next test.
     */
    private static final double LAT = AMapLocationClient.mockLatitude, LNG = AMapLocationClient.mockLongitude;

    @After
    public void deviceBackHome() {
        AMapLocationClient.mockLatitude = LAT;
        AMapLocationClient.mockLongitude = LNG;
    }

    // ---- helpers: the app's own Http calls, as another screen or the other phone would make them ----

    static int user(String phone, String nick) {
        // Signs up, logs in, then sets the nick and an avatar URL under Backend.BASE, which
        // membersScreenShowsBothDrivers later compares. A second login returns the account whose
        // id is the result, and leaves this user logged in.
        signUp(phone, PWD);
        login(phone, PWD);
        ok(c -> Http.upUserData(1, Backend.BASE + "/" + nick + ".png", "", nick, c));
        return login(phone, PWD).getId();
    }

    /** A and B sign up and become friends (74 then 76 accept); A is logged in. */
    static int[] friends() {
        // B is made first so that A, made second, is the one logged in when the friend request is
        // sent to B.
        int b = user(B, "bob"), a = user(A, "ann");
        ok(c -> Http.addFriend(b, "hi", c));
        login(B, PWD);
        // As B, reads the first notice page of 10 and answers its first entry with 1; B has no
        // other notices, so that entry is A's request.
        JSONArray notices = JSON.parseObject(DataUtil.getData(ok(c -> Http.getNoticeMsg(10, 1, c)))).getJSONArray("root");
        ok(c -> Http.doNoticeMsg(notices.getJSONObject(0).getIntValue("id"), 1, c));
        login(A, PWD);
        return new int[]{a, b};
    }

    /** The logged-in user's teams (80). */
    static JSONArray teams() {
        // Only the first page of 10 teams is read.
        return JSON.parseObject(DataUtil.getData(ok(c -> Http.getCarList(10, 1, c)))).getJSONArray("root");
    }

    /**
     * One car per driver id under the key driverid; the same id may repeat, as the fifty-car team
     * shows. The id returned is the first row of teams(), so this relies on the newest team being
     * listed first.
     */
    static int team(String name, int... drivers) {
        JSONArray cars = new JSONArray();
        for (int d : drivers) cars.add(new JSONObject().fluentPut("driverid", d));
        ok(c -> Http.createGroup(name, cars.toJSONString(), c));
        return teams().getJSONObject(0).getIntValue("id");
    }

    /**
     * Asks the adapter for a new row each time, with no convert view, so the result reflects the
     * adapter's current data rather than a row on screen.
     */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void click(AdapterView<?> list, int position) {
        // The position is passed as the item id too.
        list.performItemClick(row(list, position), position, position);
    }

    static Dialog dialog() {
        // Fails at once if no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    static void idleFor(long ms) {
        // Advances the paused main looper's clock, running tasks that fall due, such as the
        // ten-second location fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the view (a list, or the empty view's button) is what the multi-state view shows. */
    static boolean shown(Activity a, int id) {
        // isShown is true only when the view and all its ancestors are visible, which tells which
        // state the multi-state view is in.
        return a.findViewById(id).isShown();
    }

    // ---- create a team ----

    @Test
    public void createTeamWithAFriend() {
        // Leaves A logged in, with B as A's only friend.
        int[] ab = friends();
        GroupActivity groups = start(GroupActivity.class);
        tap(groups.findViewById(R.id.group_right));
        // The intent started for a result is kept so the create screen can be launched by hand and
        // its result fed back to the list.
        ShadowActivity.IntentForResult creating = shadowOf(groups).getNextStartedActivityForResult();
        CreateGroupActivity create = start(CreateGroupActivity.class, creating.intent);
        tap(create.findViewById(R.id.create_name_layout));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edit_dialog_edit)).setText("周末自驾");
        tap(edit.findViewById(R.id.edit_dialog_submit));
        tap(create.findViewById(R.id.create_foot));

        // the car's grid ends with the add button, which opens the friend picker
        ListView list = create.findViewById(R.id.create_listView);
        AdapterView<?> grid = row(list, 0).findViewById(R.id.create_item_gridView);
        // The last cell of the car's grid is the add button.
        click(grid, grid.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(AddTeamActivity.class.getName(), pick.intent.getComponent().getClassName());
        AddTeamActivity add = start(AddTeamActivity.class, pick.intent);
        // Reads the private field by name, so renaming it in the activity breaks this lookup.
        ListView friends = ReflectionHelpers.getField(add, "refreshListView");
        // Waits until the rows outnumber the headers, meaning at least one friend has loaded.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > friends.getHeaderViewsCount());
        // The first row after the headers is B.
        click(friends, friends.getHeaderViewsCount());
        tap(add.findViewById(R.id.team_right));
        assertTrue(add.isFinishing());
        // Delivers the picker's result to the create screen as Android would on return.
        shadowOf(create).receiveResult(pick.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // the car now shows the friend and the user, then the add button
        assertEquals(3, ((AdapterView<?>) row(list, 0).findViewById(R.id.create_item_gridView)).getAdapter().getCount());

        tap(create.findViewById(R.id.create_right));
        waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // back in the team list, which reloads
        shadowOf(groups).receiveResult(creating.intent, shadowOf(create).getResultCode(), null);
        ListView teams = ReflectionHelpers.getField(groups, "refreshListView");
        // Row 0 is a header, so more than one row means the team has arrived.
        waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getCount() > 1);
        assertEquals("周末自驾", ((TextView) row(teams, 1).findViewById(R.id.group_item_name)).getText().toString());
        JSONObject made = teams().getJSONObject(0);
        // The creator's own car comes first, then the picked friend's.
        JSONArray cars = JSON.parseArray(DataUtil.getData(ok(c -> Http.getCarData(made.getIntValue("id"), c))));
        assertEquals(2, cars.size());
        assertEquals(ab[0], cars.getJSONObject(0).getIntValue("mid"));
        assertEquals(ab[1], cars.getJSONObject(1).getIntValue("mid"));

        // 51 more friends: a second page; the server is down for it, a retry, then checks kept over it
        for (int k = 10; k < 61; k++) {
            // k from 10 to 60 gives 51 distinct numbers, each account asking A to be friends.
            signUp("139000001" + k, PWD);
            login("139000001" + k, PWD);
            ok(c -> Http.addFriend(ab[0], "hi", c));
        }
        // Back as A, one page of 60 notices covers all 51 requests, each answered with 1.
        login(A, PWD);
        for (Object n : JSON.parseObject(DataUtil.getData(ok(c -> Http.getNoticeMsg(60, 1, c)))).getJSONArray("root"))
            ok(c -> Http.doNoticeMsg(((JSONObject) n).getIntValue("id"), 1, c));
        AddTeamActivity more = start(AddTeamActivity.class, pick.intent);
        ListView all = ReflectionHelpers.getField(more, "refreshListView");
        // 52 rows: header, the first page of 50 friends, and the footer at index 51 that is tapped
        // below.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2 + 50);
        // With the backend down, the second-page load fails and the error state replaces the list.
        Backend.stop();
        tap(row(all, 51));
        waitFor(() -> shown(more, R.id.refresh_state_error));
        Backend.start();
        // Retrying with the backend up brings the list back with the same 52 rows.
        tap(more.findViewById(R.id.refresh_state_error));
        waitFor(() -> shown(more, R.id.team_PullDownView));
        assertEquals(2 + 50, all.getAdapter().getCount());
        // Checks the first two friends before loading more.
        click(all, 1);
        click(all, 2);
        tap(row(all, 51));
        // The second page adds the last 2 of 52 friends: header + 52 + footer.
        waitFor(() -> all.getAdapter().getCount() == 2 + 52);
        tap(more.findViewById(R.id.team_right));
        // The result holds exactly the two checked friends, so the checks survive the page load.
        assertEquals(2, ((List<?>) shadowOf(more).getResultIntent().getSerializableExtra("model")).size());
    }

    // ---- team list ----

    @Test
    public void bothDriversSeeTheTeamAndOpenIt() {
        int[] ab = friends();
        int id = team("环湖", ab[0], ab[1]);
        // After the loop B is logged in, so the ten teams below are created as B.
        for (String phone : new String[]{A, B}) {
            login(phone, PWD);
            GroupActivity groups = start(GroupActivity.class);
            ListView list = ReflectionHelpers.getField(groups, "refreshListView");
            waitFor(() -> shown(groups, R.id.group_pullDownView));
            int first = list.getHeaderViewsCount();
            assertEquals("环湖", ((TextView) row(list, first).findViewById(R.id.group_item_name)).getText().toString());
            click(list, first);
            Intent open = shadowOf(groups).getNextStartedActivity();
            assertEquals(NavActivity.class.getName(), open.getComponent().getClassName());
            // -1 as the default makes a missing extra fail the check.
            assertEquals(id, open.getIntExtra("carId", -1));
            assertEquals("环湖", open.getStringExtra("title"));
        }
        // B's 11 teams: the next page loads, and the footer offers more again
        for (int k = 0; k < 10; k++) team("队" + k, ab[1]);
        // B now has 11 teams, one more than a page of 10.
        GroupActivity groups = start(GroupActivity.class);
        ListView list = ReflectionHelpers.getField(groups, "refreshListView");
        waitFor(() -> shown(groups, R.id.group_pullDownView));
        // The footer is the last row; the same view is read again after loading.
        View foot = row(list, list.getAdapter().getCount() - 1);
        tap(foot);
        // Header and footer plus all 11 teams.
        waitFor(() -> list.getAdapter().getCount() == 2 + 11);
        // The footer returns to its load-more prompt once the page has loaded.
        waitFor(() -> "点击加载更多".equals(((TextView) foot.findViewById(R.id.pulldown_footer_text)).getText().toString()));
    }

    // ---- delete, refusal, empty list ----

    @Test
    public void deleteTeamBySwipeAndEmptyList() {
        int[] ab = friends();
        team("环湖", ab[0], ab[1]);
        // only the leader may delete: B's delete is refused and the row stays
        login(B, PWD);
        GroupActivity groups = start(GroupActivity.class);
        ListView list = ReflectionHelpers.getField(groups, "refreshListView");
        waitFor(() -> shown(groups, R.id.group_pullDownView));
        // Taps the row's delete button directly, without a swipe gesture.
        tap(row(list, list.getHeaderViewsCount()).findViewById(R.id.notice_delete));
        waitFor(() -> "只有队长才能删除车队".equals(ShadowToast.getTextOfLatestToast()));
        // teams() runs as B, and the team is still there.
        assertEquals(1, teams().size());

        login(A, PWD);
        GroupActivity mine = start(GroupActivity.class);
        ListView rows = ReflectionHelpers.getField(mine, "refreshListView");
        waitFor(() -> shown(mine, R.id.group_pullDownView));
        // After the delete the list must be exactly one row shorter, and the server must hold no
        // team.
        int before = rows.getAdapter().getCount();
        tap(row(rows, rows.getHeaderViewsCount()).findViewById(R.id.notice_delete));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, rows.getAdapter().getCount());
        assertEquals(0, teams().size());

        // A fresh screen with no teams shows the empty state.
        GroupActivity empty = start(GroupActivity.class);
        waitFor(() -> shown(empty, R.id.refresh_state_empty));
        // the server no longer knows the account: a retry shows the error
        Backend.reset();
        tap(empty.findViewById(R.id.refresh_state_empty));
        waitFor(() -> shown(empty, R.id.refresh_state_error));
    }

    // ---- team members ----

    @Test
    public void membersScreenShowsBothDrivers() {
        int[] ab = friends();
        int id = team("环湖", ab[0], ab[1]);
        // The team id goes in the same extra GroupActivity passes to NavActivity.
        GroupMsgActivity members = start(GroupMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupMsgActivity.class).putExtra("carId", id));
        waitFor(() -> shown(members, R.id.group_msg_pullDown));
        ListView list = ReflectionHelpers.getField(members, "refreshListView");
        int h = list.getHeaderViewsCount();
        // Header and footer rows are subtracted to count cars.
        assertEquals(2, list.getAdapter().getCount() - h - list.getFooterViewsCount());
        // In car order: A's car first, then B's.
        String[] logos = {Backend.BASE + "/ann.png", Backend.BASE + "/bob.png"};
        for (int i = 0; i < 2; i++) {
            View r = row(list, h + i);
            // Car numbers start at 1.
            assertEquals("" + (i + 1), ((TextView) r.findViewById(R.id.group_msg_item_num)).getText().toString());
            AdapterView<?> grid = r.findViewById(R.id.group_msg_item_gridView);
            // Each car holds its one driver.
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals(logos[i], ((GroupMsgActivity.ImageModel) grid.getAdapter().getItem(0)).getUrl());
        }
        // B is no leader: the delete is refused with the server's message
        View right = members.findViewById(R.id.group_msg_right);
        // The screen stays open while the account switches, so its requests now go as B.
        login(B, PWD);
        tap(right);
        // The first tap entered edit mode; this checks B's car, and the next tap submits.
        assertTrue(check(list, h + 1));
        tap(right);
        waitFor(() -> "只有队长才能删除成员".equals(ShadowToast.getTextOfLatestToast()));
        // ann's car checked and unchecked again: only bob's car is removed, and the list reloads
        login(A, PWD);
        tap(right);
        // A's car checked and unchecked leaves only B's car checked for the submit.
        assertTrue(check(list, h));
        assertFalse(check(list, h));
        assertTrue(check(list, h + 1));
        tap(right);
        // One car row remains after the reload.
        waitFor(() -> list.getAdapter().getCount() - h - list.getFooterViewsCount() == 1);
        AdapterView<?> grid = row(list, h).findViewById(R.id.group_msg_item_gridView);
        assertEquals(logos[0], ((GroupMsgActivity.ImageModel) grid.getAdapter().getItem(0)).getUrl());
        assertEquals(1, JSON.parseArray(DataUtil.getData(ok(c -> Http.getCarData(id, c)))).size());

        // 50 cars: the server is down for the next page, a retry, then an empty next page keeps the list
        int[] fifty = new int[50];
        // All fifty cars are driven by A.
        java.util.Arrays.fill(fifty, ab[0]);
        // team() returns the newest team's id, so this screen shows the fifty-car team.
        GroupMsgActivity big = start(GroupMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupMsgActivity.class).putExtra("carId", team("长队", fifty)));
        ListView cars = ReflectionHelpers.getField(big, "refreshListView");
        waitFor(() -> shown(big, R.id.group_msg_pullDown));
        // Row h + 50 is the footer; it is taken while the list is up and reused after the retry.
        View foot = row(cars, h + 50);
        Backend.stop();
        // The next-page load fails with the backend down and switches to the error state.
        tap(foot);
        waitFor(() -> shown(big, R.id.refresh_state_error));
        Backend.start();
        // The retry reloads the first page: header, 50 cars and footer.
        tap(big.findViewById(R.id.refresh_state_error));
        waitFor(() -> shown(big, R.id.group_msg_pullDown));
        assertEquals(h + 50 + 1, cars.getAdapter().getCount());
        // The next page is empty: the footer text hides and the list keeps its rows.
        tap(foot);
        waitFor(() -> foot.findViewById(R.id.pulldown_footer_text).getVisibility() == View.GONE);
        assertTrue(shown(big, R.id.group_msg_pullDown));
        assertEquals(h + 50 + 1, cars.getAdapter().getCount());
    }

    /** Taps the avatar in an edit-mode row; returns whether its check box is now checked. */
    static boolean check(ListView list, int row) {
        // Edit-mode rows hold one avatar cell in their grid.
        AdapterView<?> grid = row(list, row).findViewById(R.id.group_msg_item_gridView);
        click(grid, 0);
        // Reads the check box from a new row, so the state comes from the adapter's data.
        return ((android.widget.CheckBox) row(grid, 0).findViewById(R.id.car_checkBox)).isChecked();
    }

    // ---- drive together ----

    /** The other driver's phone: a bare socket client speaking the app's protocol. */
    static class Peer {
        /**
         * One connection per peer, straight to the backend's socket port.
         */
        final Socket s;
        /**
         * me is the peer's user id and team the team id, used in every message.
         */
        final int me, team;
        /**
         * Bytes received but not yet parsed, kept across await calls.
         */
        final StringBuilder in = new StringBuilder();

        Peer(int me, int team) throws Exception {
            this.me = me;
            this.team = team;
            s = new Socket(Backend.HOST, Backend.SOCKET_PORT);
            // A 50 ms read timeout lets await idle the app between reads instead of blocking it.
            s.setSoTimeout(50);
        }

        void send(Object... kv) throws Exception {
            // The ordered JSONObject keeps "from" first, then keys in the order given. Arguments
            // alternate key and value. Messages go out back to back with no separator, so the
            // reader must split them by braces, as await does.
            JSONObject o = new JSONObject(true).fluentPut("from", "jk_" + me);
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            s.getOutputStream().write(o.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        /** The team's cars as the server has them now (GETPOS). */
        JSONArray cars() throws Exception {
            // For GETPOS the code field carries the team id.
            send("code", team, "cmd", "GETPOS");
            return await("GETPOS").getJSONArray("msg");
        }

        /** Drives to (lat, lng) in the server's coordinates (SETPOS). */
        void at(double lat, double lng) throws Exception {
            // The position travels as one string, latitude and longitude joined by an underscore;
            // code here is the peer's own id.
            send("to", "", "id", team, "msg", lat + "_" + lng, "cmd", "SETPOS", "code", me);
            // Waits for the answer to a GETPOS sent after the SETPOS, so at() returns only after
            // the server has replied to a later message.
            cars();
        }

        /** Reads until a whole message with this Cmd arrives (idling the app meanwhile). */
        JSONObject await(String cmd) throws Exception {
            byte[] buf = new byte[8192];
            // Gives up after 15 s of wall-clock time.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                // Counts braces from the start of the buffer; when depth drops back to zero one
                // whole object has arrived.
                for (int i = 0, depth = 0; i < in.length(); i++) {
                    if (in.charAt(i) == '{') depth++;
                    if (in.charAt(i) == '}' && --depth == 0) {
                        JSONObject o = JSON.parseObject(in.substring(0, i + 1));
                        // The object is removed whatever its Cmd; objects with another Cmd are
                        // dropped.
                        in.delete(0, i + 1);
                        if (cmd.equals(o.getString("Cmd"))) return o;
                        // Restarts the scan at the buffer's new start, with depth back at zero.
                        i = -1;
                    }
                }
                try {
                    // Blocks for at most the 50 ms timeout; only a positive count is appended.
                    int n = s.getInputStream().read(buf);
                    if (n > 0) in.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                } catch (SocketTimeoutException e) {
                    // While nothing arrives, the main looper runs so the app can handle and send
                    // messages.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            throw new AssertionError("no " + cmd);
        }
    }

    /**
     * Static so driveTogether can destroy the service after nav has built it.
     */
    static ServiceController<SocketService> socket;

    /** The system's part: binds the app's socket service when an activity asks for it. */
    static NavActivity nav(int team, int cars) {
        // the service starts while the server is out of reach, and connects at a later heartbeat
        Backend.stop();
        // Created while the backend is down, so the service's first connection attempt fails.
        SocketService service = (socket = Robolectric.buildService(SocketService.class).create()).get();
        // Waits until no thread whose class is named InitSocketThread is left, so the failed
        // attempt is over before the server returns.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("InitSocketThread")));
        Backend.start();
        // Robolectric does not bind services by itself; this hands the service's binder to any
        // bindService call for SocketService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class), service.onBind(new Intent()));
        // Advances the clock a second at a time until a heartbeat has set the service's mSocket.
        waitFor(() -> { idleFor(1000); return ReflectionHelpers.getField(service, "mSocket") != null; });
        NavActivity nav = start(NavActivity.class, new Intent(RuntimeEnvironment.getApplication(), NavActivity.class)
                .putExtra("carId", team).putExtra("title", "环湖"));
        // The car count in the title shows the team's cars have loaded.
        waitFor(() -> ((TextView) nav.findViewById(R.id.nav_num)).getText().toString().equals("当前共有" + cars + "辆车"));
        return nav;
    }

    /** The next location fix (every 10 s) sends SETPOS and GETPOS; waits for GETPOS's answer. */
    static void nextFix(NavActivity nav) {
        // Compared by reference: the activity replaces this list when GETPOS is answered.
        Object before = ReflectionHelpers.getField(nav, "carLatLngModels");
        idleFor(10000);
        waitFor(() -> ReflectionHelpers.getField(nav, "carLatLngModels") != before);
    }

    /** Where A's phone shows B's car (a marker that is on the map). */
    static LatLng bobOnMap(NavActivity nav) {
        // Index 1 is the second car in the team's order, which is B's until the drag reorders
        // them.
        Marker car = ((List<Marker>) ReflectionHelpers.getField(nav, "markerList")).get(1);
        // Checks the marker is on the map, not only in the list.
        assertTrue(((AMap) ReflectionHelpers.getField(nav, "aMap")).markers.contains(car));
        return car.getPosition();
    }

    static void assertNear(LatLng expected, LatLng p) {
        // Coordinates must agree within 1e-6 degrees.
        assertEquals(expected.latitude, p.latitude, 1e-6);
        assertEquals(expected.longitude, p.longitude, 1e-6);
    }

    @Test
    public void driveTogether() throws Exception {
        int[] ab = friends();
        int id = team("环湖", ab[0], ab[1]);
        // A's fix is set before the map starts.
        AMapLocationClient.mockLatitude = 39.90;
        AMapLocationClient.mockLongitude = 116.38;
        NavActivity nav = nav(id, 2);
        Peer bob = new Peer(ab[1], id);
        bob.at(39.95, 116.40);
        // The search bar is visible on A's screen.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.nav_search_layout).getVisibility());

        // each phone sees the other's car, and sees it move
        for (double lat : new double[]{39.90, 39.91}) {
            AMapLocationClient.mockLatitude = lat;
            // For lat 39.90, A is at 39.90, 116.38 and B at 39.95, 116.40. A's map shows B after
            // bdToGd; B's GETPOS shows A after gdToBd.
            bob.at(lat + 0.05, 116.40);
            nextFix(nav);
            assertNear(Utils.bdToGd(nav, lat + 0.05, 116.40), bobOnMap(nav));
            JSONObject ann = bob.cars().getJSONObject(0);
            assertEquals(ab[0], ann.getIntValue("Mid"));
            assertNear(Utils.gdToBd(lat, 116.38), new LatLng(ann.getDoubleValue("Lat"), ann.getDoubleValue("Lng")));
        }

        // nothing typed: no search and no spinner
        tap(nav.findViewById(R.id.nav_sure));
        // An empty search must open no dialog, or none that is showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // the leader searches a destination and sets it, then another: B receives each as DES
        ((EditText) nav.findViewById(R.id.nav_et)).setText("天坛");
        tap(nav.findViewById(R.id.nav_sure));
        // Waits until a marker view described with the place name appears on the map.
        waitFor(() -> poi(nav, "天坛") != null);
        for (String place : new String[]{"天坛", "天坛北门"}) {
            // Marker, then its info window, then the confirm dialog; the guide screen is started
            // for a result.
            tap(poi(nav, place));
            tap(info(nav, place));
            tap(dialog().findViewById(R.id.dialog_submit));
            Intent guide = shadowOf(nav).getNextStartedActivityForResult().intent;
            assertEquals(NavGuideActivity.class.getName(), guide.getComponent().getClassName());
            // A second passes so the DES message goes out before B reads.
            idleFor(1000);
            assertEquals("目的地-" + place + " 设置成功", bob.await("DES").getJSONObject("msg").getString("address"));
        }

        // a destination set by B arrives at A as DES
        bob.send("to", "" + ab[0], "cmd", "DES", "msg",
                new JSONObject().fluentPut("address", "目的地-西单 设置成功").fluentPut("lat", 39.92).fluentPut("lng", 116.38).toJSONString());
        // Shown once the DES message from B is handled.
        TextView notice = nav.findViewById(R.id.nav_notice);
        waitFor(() -> notice.isShown() && notice.getText().toString().equals("目的地-西单 设置成功"));

        // following B's car plans a route to it, and again to where it is when the guide closes
        tap((View) nav.findViewById(R.id.nav_map).findViewById(R.id.other_title).getParent());
        // Confirming the follow starts the guide screen, whose route ends at B's marker.
        tap(dialog().findViewById(R.id.dialog_submit));
        ShadowActivity.IntentForResult follow = shadowOf(nav).getNextStartedActivityForResult();
        NavGuideActivity drive = start(NavGuideActivity.class, follow.intent);
        waitFor(() -> "开始导航".equals(ShadowToast.getTextOfLatestToast()));
        assertNear(bobOnMap(nav), end());
        bob.at(39.97, 116.42);
        // B moves and the next fix moves B's marker before the guide closes.
        nextFix(nav);
        clickText(drive, "退出导航");
        assertTrue(drive.isFinishing());
        assertTrue(shadowOf(drive).getResultIntent().hasExtra("isEnd"));
        // isEnd is present and false, since the guide was left before arriving; the default true
        // would fail the check.
        assertEquals(false, shadowOf(drive).getResultIntent().getBooleanExtra("isEnd", true));
        shadowOf(nav).receiveResult(follow.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
        // After the result, a new route is planned to B's new position.
        waitFor(() -> Math.abs(end().latitude - bobOnMap(nav).latitude) < 1e-6);
        assertNear(Utils.bdToGd(nav, 39.97, 116.42), end());

        // the leader drags car 1 behind car 2: 85, and the new order comes back from 117
        drag(nav, 1);
        // The ids are concatenated with no separator: B's id now comes before A's.
        waitFor(() -> mids(nav).equals("" + ab[1] + ab[0]));
        JSONArray order = JSON.parseArray(DataUtil.getData(ok(c -> Http.getCarData(id, c))));
        assertEquals(ab[1], order.getJSONObject(0).getIntValue("mid"));
        // Both markers remain after the reorder.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(nav, "markerList")).size());
        // the service ends (the map is left): its connection goes, and B sees A's car stop driving
        socket.destroy();
        // Polls for up to 5 s; A's car is now second in GETPOS and must show Isdrive 0.
        long until = System.currentTimeMillis() + 5000;
        while (bob.cars().getJSONObject(1).getIntValue("Isdrive") != 0) assertTrue(System.currentTimeMillis() < until);
        bob.s.close();
    }

    /** The drivers of the cars in the order NavActivity holds them. */
    static String mids(NavActivity nav) {
        StringBuilder sb = new StringBuilder();
        // For ids 2 and 1 the result is "21".
        for (Object car : (List<?>) ReflectionHelpers.getField(nav, "data")) sb.append((int) ReflectionHelpers.callInstanceMethod(car, "getMid"));
        return sb.toString();
    }

    static View poi(NavActivity nav, String name) {
        // Map markers and info windows are found as child views of the map view.
        android.view.ViewGroup map = nav.findViewById(R.id.nav_map);
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // String.valueOf turns a missing description into "null", so it matches no place name.
            if (name.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        }
        return null;
    }

    static View info(NavActivity nav, String name) {
        android.view.ViewGroup map = nav.findViewById(R.id.nav_map);
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // The name plus a newline must start the text, so a window for a longer name with the
            // same prefix is not matched.
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().startsWith(name + "\n")) return v;
        }
        throw new AssertionError("no info window");
    }

    static void clickText(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views whose text contains the string; get(0) throws if none is found.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    static LatLng end() {
        // The last coordinate of AMapNavi's current path is where the route ends.
        List<NaviLatLng> c = AMapNavi.getInstance(RuntimeEnvironment.getApplication()).getNaviPath().coordList;
        return new LatLng(c.get(c.size() - 1).getLatitude(), c.get(c.size() - 1).getLongitude());
    }

    /** What ItemTouchHelper does for a drag of the first car to position `to`: a move each step, then drop. */
    static void drag(NavActivity nav, int to) {
        RecyclerView rv = nav.findViewById(R.id.nav_recyclerView);
        // Measuring and laying out the list creates the view holders fetched below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 200);
        assertEquals(1, rv.getItemDecorationCount());
        // Drives the app's callback directly instead of through touch events.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) rv.getAdapter());
        RecyclerView.ViewHolder[] cars = new RecyclerView.ViewHolder[to + 1];
        for (int i = 0; i <= to; i++) cars[i] = rv.findViewHolderForAdapterPosition(i);
        callback.onSelectedChanged(cars[0], android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_DRAG);
        // Each move carries the first car one place on. For to = 2 it moves from 0 to 1 and then
        // to 2; for to = 0 nothing moves.
        for (int i = 1; i <= to; i++) callback.onMove(rv, cars[0], cars[i]);
        // The drop, after which the new order is sent.
        callback.clearView(rv, cars[0]);
    }

    // ---- reorder over several cars, and its failure ----

    @Test
    public void reorderOverSeveralCarsAndRefusalPutsTheCarsBack() {
        int[] ab = friends();
        // Creates a third user and leaves C logged in, so A logs in again before creating the
        // team.
        int c = user("13900000003", "cat");
        login(A, PWD);
        int id = team("环湖", ab[0], ab[1], c);
        NavActivity nav = nav(id, 3);
        // The loaded list, compared by reference after the reload.
        Object loaded = ReflectionHelpers.getField(nav, "data");
        // the first car dropped behind the third: the others keep their order
        drag(nav, 2);
        // The first car ends last and the others keep their order.
        waitFor(() -> mids(nav).equals("" + ab[1] + c + ab[0]));
        // The list is replaced once the order is read back from the server.
        waitFor(() -> ReflectionHelpers.getField(nav, "data") != loaded);
        // a car picked up and put down in place sends nothing
        drag(nav, 0);
        // After a drop in place no dialog is showing, and the server's order is unchanged.
        assertFalse(dialog().isShowing());
        JSONArray order = JSON.parseArray(DataUtil.getData(ok(cb -> Http.getCarData(id, cb))));
        assertEquals("" + ab[1] + c + ab[0], "" + order.getJSONObject(0).getIntValue("mid") + order.getJSONObject(1).getIntValue("mid") + order.getJSONObject(2).getIntValue("mid"));
        // the team is gone from the server meanwhile, so 85 fails and the whole drag is undone
        ok(cb -> Http.deleteCar(id, cb));
        drag(nav, 2);
        waitFor(() -> "交换失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the cars are back in the order they had before the drag.
        assertEquals("" + ab[1] + c + ab[0], mids(nav));
    }
}
