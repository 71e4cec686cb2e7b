/*
 * Drives the publish flow under Robolectric: picking a photo in ImagesActivity, choosing or
 * creating a label in LabelActivity, choosing a place in MapActivity and releasing from
 * FootPrintActivity, then reading back through Http what the server stored. MediaStoreProvider
 * holds the image rows the screens query; it is registered before each test with an empty path
 * list. The map and location come from AMapLocationClient's mock fields, and a changed address is
 * restored after each test. Since a finished screen's result is not delivered on its own here, the
 * helper back hands each child's result to its parent before the flow continues.
 */
package com.branezo.geek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.ui.FootPrintActivity;
import com.branezo.geek.ui.ImagesActivity;
import com.branezo.geek.ui.LabelActivity;
import com.branezo.geek.ui.MapActivity;
import com.branezo.geek.util.Utils;
import com.branezo.geek.view.PullToRefresh.PullDownView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publish: pick a photo, a label, an address and release the footprint. */
public class PublishTest extends AppHarness {

    /** The device's media store: image rows (_id, _data) put in by the test. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so every provider instance shares it; row ids are index + 1, and the list is
         * cleared before each test.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.size(); i++) {
                // For the collection Uri every row is returned; for an item Uri only the matching
                // row, e.g. an id of 3 returns paths.get(2).
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i + 1) {
                    c.addRow(new Object[] {i + 1, paths.get(i)});
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            paths.add(v.getAsString(MediaStore.Images.Media.DATA));
            // The returned id is the new size, which matches the i + 1 numbering used by query.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        /** scan_file: the file the camera intent names gets a row; its content Uri goes back. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any call adds arg as a new row, whatever the method name, and returns its item Uri.
            paths.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size()));
            return out;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Kept so that tests which change mockAddress can put it back in restoreLocation.
     */
    private static final String FIX_ADDRESS = AMapLocationClient.mockAddress;

    @Before
    public void device() {
        MediaStoreProvider.paths.clear();
        // Registered afresh each test after clearing the paths, so row ids start again at 1.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void restoreLocation() {
        AMapLocationClient.mockAddress = FIX_ADDRESS;
    }

    // The device's photos in the grid behind the camera tile; a photo goes through the editor
    // to the footprint screen; the camera tile takes a picture and sends it to the editor.
    @Test
    public void pickPhoto() throws Exception {
        File old = photo("old.jpg"), photo = photo("new.jpg");
        ImagesActivity images = start(ImagesActivity.class);
        AdapterView<?> grid = images.findViewById(R.id.gv_images);
        waitFor(() -> grid.getAdapter() != null);
        // The camera tile comes first as a "---" item, then the photos newest first: new.jpg was
        // inserted after old.jpg.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("---", grid.getAdapter().getItem(0));
        assertEquals(photo.getPath(), grid.getAdapter().getItem(1));
        assertEquals(old.getPath(), grid.getAdapter().getItem(2));

        // Position 1 is the newest photo, and it reaches the footprint screen as imageUrl.
        assertEquals(photo.getPath(), pick(images, 1).getIntent().getStringExtra("imageUrl"));

        // Position 0 is the camera tile and launches the capture intent.
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(images).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The id of the EXTRA_OUTPUT Uri is the provider row made for the shot, so id - 1 indexes
        // paths.
        File shot = new File(MediaStoreProvider.paths.get((int) ContentUris.parseId(out) - 1));
        // Writes bytes so the shot file exists and is not empty before the result comes back.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        shadowOf(images).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), edited(images).getIntent().getStringExtra("imageUrl"));
    }

    // Labels (90) with search, a new label (89) through the dialog, the chosen one goes back.
    @Test
    public void chooseLabel() {
        login();
        // 25 tags: n = 0..21 get the first prefix and n = 22..24 the second, so a search on the
        // first prefix matches 22.
        for (int i = 0; i < 25; i++) {
            int n = i;
            call(cb -> Http.createTag((n < 22 ? "海边" : "山路") + n, cb));
        }
        FootPrintActivity foot = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", ""));
        tap(foot.findViewById(R.id.ll_footprint_label));
        LabelActivity label = next(foot);
        ListView list = ((PullDownView) label.findViewById(R.id.lv_label)).getListView();
        // Waits until the last-created tag appears in the list.
        waitFor(() -> names(list).contains("山路24"));
        // Adding the header count selects the first data row, which makes the confirm text appear.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(texts(label).contains("确定"));

        EditText search = label.findViewById(R.id.include_search_et);
        tap(label.findViewById(R.id.include_search_va));
        search.requestFocus();
        shadowOf(label).setCurrentFocus(search);
        search.setText("海边");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search returns a first page of 20 matching rows and none of the others.
        waitFor(() -> names(list).size() == 20 && !names(list).contains("山路24"));
        assertFalse(texts(label).contains("确定")); // the tag picked before the search is gone
        label.onMore();
        waitFor(() -> names(list).size() > 20);
        // Load more adds the remaining 2 matches: 22 in all.
        assertEquals(22, names(list).size());
        assertTrue(names(list).stream().allMatch(n -> n.startsWith("海边")));
        search.setText(""); // all tags again, from the first page
        waitFor(() -> names(list).contains("山路24"));
        search.setText("无此线路");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A search with no match leaves only the header and footer, a count of 2.
        assertEquals(2, list.getCount()); // no rows left between header and footer

        TextView tag = chooseLabel(foot, "海边新线");
        assertEquals("海边新线", tag.getText().toString());
    }

    // The map centres on the location fix and lists its places (reverse geocoding); a keyword
    // search moves there; the chosen place goes back with its point and city.
    @Test
    public void chooseAddress() {
        FootPrintActivity foot = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", ""));
        Intent got = chooseAddress(foot, "天坛");
        // The expected point is the fix moved 0.010 in both latitude and longitude by the search,
        // plus 0.0005 in latitude for the second listed place that chooseAddress taps.
        double lat = AMapLocationClient.mockLatitude + 0.010 + 0.0005, lng = AMapLocationClient.mockLongitude + 0.010;
        assertEquals(lat, got.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(lng, got.getDoubleExtra("lng", 0), 1e-9);
        assertEquals("北京市", got.getStringExtra("city"));
        // The chosen address is shown on the footprint screen.
        assertEquals(got.getStringExtra("address"), ((TextView) foot.findViewById(R.id.tv_footprint_address)).getText().toString());

        // a place tapped, then the map dragged elsewhere: the new centre goes back, address and point
        tap(foot.findViewById(R.id.ll_footprint_address));
        MapActivity map = next(foot);
        ListView list = map.findViewById(R.id.map_listView);
        list.performItemClick(null, 1, 1);
        String tapped = snippet(list, 1);
        // Tapping a place changes the snippet at its position, and the wait lets that update
        // finish.
        waitFor(() -> !snippet(list, 1).equals(tapped));
        ((MapView) map.findViewById(R.id.mapView)).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, 116.45), 16));
        // Place snippets show the map centre to five decimals, so the drag is seen once the new
        // centre is listed.
        waitFor(() -> snippet(list, 0).contains("(39.95000,116.45000)"));
        tap(map.findViewById(R.id.map_right));
        assertTrue(shadowOf(map).getResultIntent().getStringExtra("address").contains("(39.95000,116.45000)"));
        // The result takes the dragged centre, not the place tapped earlier.
        assertEquals(39.95, shadowOf(map).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
    }

    // Photo, new label, chosen place and text are released; the feed (87) has the photo, text,
    // address and city; the label (90, 108) names the route and carries the point.
    @Test
    public void publish() throws Exception {
        login();
        File photo = photo("trip.jpg");
        ImagesActivity images = start(ImagesActivity.class);
        waitFor(() -> ((AdapterView<?>) images.findViewById(R.id.gv_images)).getAdapter() != null);
        FootPrintActivity foot = pick(images, 1);
        chooseLabel(foot, "海边公路");
        Intent place = chooseAddress(foot, "天坛");
        ((EditText) foot.findViewById(R.id.et_footprint)).setText("看海去");
        tap(foot.findViewById(R.id.include_title_tv_right));
        // The screen finishes once the release succeeds.
        waitFor(foot::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The newest entry of the main feed is the footprint just released.
        JSONObject row = JSON.parseArray(DataUtil.getData(call(cb -> Http.getMainData(10, 1, cb)), "root")).getJSONObject(0);
        assertEquals("看海去", row.getString("desc"));
        assertEquals(place.getStringExtra("address"), row.getString("address"));
        assertEquals("北京市", row.getString("city"));
        try (InputStream in = new URL(row.getString("face")).openStream()) {
            // The face URL must serve exactly the bytes of the picked photo.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        JSONObject details = JSON.parseObject(DataUtil.getData(call(cb -> Http.getFootDetails(Constant.loginModel.getId(), row.getIntValue("id"), cb))));
        assertEquals("海边公路", details.getString("lname"));
        // The label's point is expected in the converted form of the place's coordinates.
        LatLng point = Utils.gdToBd(place.getDoubleExtra("lat", 0), place.getDoubleExtra("lng", 0));
        assertPoint(point);
    }

    // Checks: empty text, no label, no address each stop the release with their message; a
    // footprint released at the location fix carries the fix's point converted once.
    @Test
    public void publishChecks() throws Exception {
        login();
        String image = photo("check.jpg").getPath();
        call(cb -> Http.createTag("老街", cb));
        // An empty address makes the location fix arrive without one.
        AMapLocationClient.mockAddress = "";
        FootPrintActivity foot = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", image));
        waitFor(() -> true); // the location fix, without an address
        TextView publish = foot.findViewById(R.id.include_title_tv_right);
        tap(publish);
        // Checks run in order: text first, then label, then address, and each failed check stops
        // the release.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) foot.findViewById(R.id.et_footprint)).setText("街角");
        tap(publish);
        assertEquals("请选择线路标签", ShadowToast.getTextOfLatestToast());
        chooseLabel(foot, null);
        tap(publish);
        assertEquals("请选择拍摄地址", ShadowToast.getTextOfLatestToast());
        // None of the stopped attempts released anything.
        assertEquals("0", JSON.parseObject(DataUtil.getData(call(cb -> Http.getMainData(10, 1, cb)))).getString("total"));

        AMapLocationClient.mockAddress = FIX_ADDRESS;
        // an empty photo: the upload (102) refuses it and its reason is shown
        File empty = new File(image.replace("check", "empty"));
        // A zero-length photo file next to the real one.
        assertTrue(empty.createNewFile());
        FootPrintActivity blank = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", empty.getPath()));
        // Waits for the fix to fill in the address, now that mockAddress is restored.
        waitFor(() -> ((TextView) blank.findViewById(R.id.tv_footprint_address)).length() > 0);
        ((EditText) blank.findViewById(R.id.et_footprint)).setText("街角");
        chooseLabel(blank, null);
        tap(blank.findViewById(R.id.include_title_tv_right));
        waitFor(() -> "上传失败，图片是空的".equals(ShadowToast.getTextOfLatestToast()));

        FootPrintActivity atFix = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", image));
        waitFor(() -> ((TextView) atFix.findViewById(R.id.tv_footprint_address)).length() > 0);
        foot = atFix;
        ((EditText) foot.findViewById(R.id.et_footprint)).setText("街角");
        chooseLabel(foot, null);
        tap(foot.findViewById(R.id.include_title_tv_right));
        waitFor(foot::isFinishing);
        // Released at the fix, the label carries the fix's point converted once.
        assertPoint(Utils.gdToBd(AMapLocationClient.mockLatitude, AMapLocationClient.mockLongitude));

        // a second footprint at the same fix lies at the label's own point: the route is 0 km
        FootPrintActivity again = start(FootPrintActivity.class, new Intent().putExtra("imageUrl", image));
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_footprint_address)).length() > 0);
        ((EditText) again.findViewById(R.id.et_footprint)).setText("又到街角");
        chooseLabel(again, null);
        tap(again.findViewById(R.id.include_title_tv_right));
        waitFor(again::isFinishing);
        JSONObject route = JSON.parseArray(DataUtil.getData(call(cb -> Http.getMineFoot(10, 1, cb)), "root")).getJSONObject(0);
        // Both footprints lie at the label's point, so the route's distance is 0.
        assertEquals(0, route.getDoubleValue("distance"), 1e-6);
    }

    // ---- helpers ----

    /** A photo made for the run, put where MediaStore finds it. */
    private static File photo(String name) throws Exception {
        // Written under external storage in DCIM, where the image grid lists it once it is
        // inserted below.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Appending the name after the JPEG makes every file's bytes differ, which lets
            // publish tell photos apart by content.
            out.write(name.getBytes());
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        // The insert goes through the resolver to MediaStoreProvider, which adds the path as a new
        // row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Taps a photo in the grid; the editor hands it back and the footprint screen opens. */
    private static FootPrintActivity pick(ImagesActivity images, int position) {
        ((AdapterView<?>) images.findViewById(R.id.gv_images)).performItemClick(null, position, position);
        // The same editor-then-footprint path that the camera result takes.
        return edited(images);
    }

    /** The editor opens and hands the photo back; the footprint screen opens with it. */
    private static FootPrintActivity edited(ImagesActivity images) {
        // The first next is the editor; once its result has been handed back, the next screen
        // started is the footprint screen.
        return next(back(images, next(images)));
    }

    /** Opens the label list from the footprint screen, creates the label (or takes the first row) and confirms. */
    private static TextView chooseLabel(FootPrintActivity foot, String create) {
        tap(foot.findViewById(R.id.ll_footprint_label));
        LabelActivity label = next(foot);
        ListView list = ((PullDownView) label.findViewById(R.id.lv_label)).getListView();
        // Waits for the loading dialog to close before reading rows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        if (create != null) {
            tap(label.findViewById(R.id.ll_label_add));
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edit_dialog_edit)).setText(create);
            tap(edit.findViewById(R.id.edit_dialog_submit));
            waitFor(() -> names(list).contains(create));
        }
        // Without a name to create, the first row is taken; otherwise the new label's position.
        int row = create == null ? 0 : names(list).indexOf(create);
        // Adds the header count, since performItemClick positions include header views.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        tap(label.findViewById(R.id.include_title_tv_right));
        // Delivers the chosen label to the footprint screen, which shows it in tv_footprint_label.
        back(foot, label);
        return foot.findViewById(R.id.tv_footprint_label);
    }

    /** Opens the map, searches the keyword, taps the second place near it and confirms. */
    private static Intent chooseAddress(FootPrintActivity foot, String keyword) {
        tap(foot.findViewById(R.id.ll_footprint_address));
        MapActivity map = next(foot);
        ListView list = map.findViewById(R.id.map_listView);
        // The list is ready once its first snippet shows the fix's latitude to five decimals.
        String near = "(" + String.format(Locale.US, "%.5f", AMapLocationClient.mockLatitude);
        waitFor(() -> list.getAdapter() != null && snippet(list, 0).contains(near));
        ((EditText) map.findViewById(R.id.map_et)).setText(keyword);
        tap(map.findViewById(R.id.map_sure));
        // The search result lies 0.010 north of the fix, which is what the first snippet shows
        // after the move.
        String there = "(" + String.format(Locale.US, "%.5f", AMapLocationClient.mockLatitude + 0.010);
        waitFor(() -> snippet(list, 0).contains(there));
        list.performItemClick(null, 1, 1);
        String address = snippet(list, 1);
        // Tapping place 1 rewrites its snippet, and the address read before the change is the one
        // expected back.
        waitFor(() -> !snippet(list, 1).equals(address));
        tap(map.findViewById(R.id.map_right));
        Intent got = shadowOf(map).getResultIntent();
        assertEquals(address, got.getStringExtra("address"));
        back(foot, map);
        return got;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static <T extends Activity> T back(T parent, Activity child) {
        // The child must have finished before its result can be handed back.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return parent;
    }

    private static List<String> names(ListView list) {
        List<String> r = new ArrayList<>();
        // Counts only the data rows between header and footer views; with no adapter the list is
        // empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            // Builds each row's view from the adapter, so rows off screen are read too.
            r.add(((TextView) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.label_item_name)).getText().toString());
        }
        return r;
    }

    private static String snippet(ListView list, int i) {
        // Takes position i as given, so callers include any header themselves.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.place_address)).getText().toString();
    }

    /** The label of the released footprint took its point (90). */
    private static void assertPoint(LatLng point) {
        // The first tag in the list is the one the released footprint used.
        JSONObject l = JSON.parseArray(DataUtil.getData(call(cb -> Http.getTag(20, 1, "", cb)), "root")).getJSONObject(0);
        assertEquals(point.latitude, l.getDoubleValue("lat"), 1e-9);
        assertEquals(point.longitude, l.getDoubleValue("lng"), 1e-9);
    }

    /** Signs a user up and logs in through the app's own calls (60, 100, 61, 72). */
    private static void login() {
        // A fixed account; the same number and password are used to sign up and log in.
        signUp("13912345678", "123456");
        login("13912345678", "123456");
    }
}
