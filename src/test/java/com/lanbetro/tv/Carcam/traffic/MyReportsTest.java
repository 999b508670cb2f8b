/*
 * Tests the logged-in user's report list against the cloud. The helpers file reports through
 * ApiUtils.upTraffic with the stored token. Each test then builds Traffic_List_Activity and reads
 * rows through the adapter wrapped inside the list's HeaderViewListAdapter. The first test follows
 * one report through the first page of 15 rows, the footer-loaded second page, the detail screen
 * and the share dialog's copied link, then through a cloud that answers with a login page. The
 * second checks what reused rows show as their picture, and the user name shown after setType(0).
 */
package com.lanbetro.tv.Carcam.traffic;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Detail_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_List_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.TrafficListAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My reports (Traffic_List_Activity): pages from the cloud, type names, badges, the detail and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

    /** n reports of the logged-in user put on the cloud, plates 浙A10001.. in order, type 2 (违法停车). */
    private static void reported(int n) {
        // Reports are filed from 1 upward, so the last one filed, 浙A10000+n, is expected at the
        // top. With n = 16, row 0 is 浙A10016 and row 15 is 浙A10001.
        for (int i = 1; i <= n; i++) {
            // Each report gets three comma-separated picture URLs (a1, b1, c1 for i = 1). The
            // detail screen later shows these as three image views.
            reported(i, "http://media.example/a" + i + ".jpg,http://media.example/b" + i + ".jpg,http://media.example/c" + i + ".jpg");
        }
    }

    /** The logged-in user's report i, with these pictures. */
    private static void reported(int i, String pictures) {
        // Reads the token saved by AppRun.loggedIn, so a test must log in before filing.
        String token = new PreferencesUtil(RuntimeEnvironment.getApplication()).getString("token", "");
        // A one-slot array lets the callback hand its reply back to the test thread; null means no
        // reply yet.
        final String[] reply = new String[1];
        ApiUtils.upTraffic(token, "1", "浙A" + (10000 + i), "2", "120.1,30.2", "文一路" + i, "1700000000000",
                pictures, "http://media.example/v" + i + ".mp4", AppRun.stringCallBack(reply, 0));
        // Fails the test if the callback has not filled the slot within the 5000 limit.
        assertTrue(AppRun.waitFor(() -> reply[0] != null, 5000));
        // The raw reply is the assertion message, so a refused upload shows the cloud's own
        // answer.
        assertEquals(reply[0], "1", JSON.parseObject(reply[0]).getString("ok"));
    }

    private static ListAdapter rows(ListView list) {
        // The list carries header and footer views, which shift positions in list.getAdapter().
        // This unwraps the reports-only adapter so that index 0 is the first report.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesTypeNamesBadgesDetailAndShare() {
        AppRun.loggedIn("13700000011");
        reported(16);
        Traffic_List_Activity tl = Robolectric.buildActivity(Traffic_List_Activity.class).setup().get();
        ListView list = tl.findViewById(R.id.listview);
        // Sixteen filed reports give 15 rows on the first load, so the first page holds 15 and the
        // oldest report waits for paging.
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 15, 5000));
        View first = rows(list).getView(0, null, list);
        assertEquals("浙A10016", text(first, R.id.chepai));
        // The type name is polled on its own because it can appear after the row's other text.
        // Type "2" must show as 违法停车.
        assertTrue(AppRun.waitFor(() -> text(rows(list).getView(0, null, list), R.id.cartype).equals("违法停车"), 5000));
        assertEquals("文一路16", text(first, R.id.gpstv));
        assertEquals("审核中", text(first, R.id.shenhe));

        // a full page: the footer loads the next one
        ListAdapter all = list.getAdapter();
        // The last entry of the outer adapter is the footer. Clicking it fetches page 2, which
        // here holds only the oldest report.
        all.getView(all.getCount() - 1, null, list).performClick();
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 16, 5000));
        assertEquals("浙A10001", text(rows(list).getView(15, null, list), R.id.chepai));

        // the first row (after the list's header) opens its detail
        list.performItemClick(first, 1, 0);
        Intent toDetail = AppRun.nextScreen(tl);
        assertEquals(Traffic_Detail_Activity.class.getName(), toDetail.getComponent().getClassName());
        Traffic_Detail_Activity detail = Robolectric.buildActivity(Traffic_Detail_Activity.class, toDetail).setup().get();
        assertEquals("浙A10016", text(detail.getWindow().getDecorView(), R.id.chepai));
        assertEquals("违法停车", text(detail.getWindow().getDecorView(), R.id.cartype));
        assertEquals("文一路16", text(detail.getWindow().getDecorView(), R.id.gpstv));
        assertEquals("审核中", text(detail.getWindow().getDecorView(), R.id.shenhe));
        LinearLayout pictures = detail.findViewById(R.id.imgsLy);
        assertEquals(3, pictures.getChildCount());
        assertEquals("http://media.example/b16.jpg", pictures.getChildAt(1).getTag());

        // the row's share button: the share dialog with the report's link
        first.findViewById(R.id.zhuanBtn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        AppRun.withText(share.getWindow().getDecorView(), "复制链接").performClick();
        // The link comes from the Traffic object handed to the detail screen, which is the same
        // report whose share button was pressed.
        String link = ((Traffic) toDetail.getSerializableExtra("obj")).shareurl;
        assertTrue(link.startsWith("http://"));
        ClipboardManager cm = (ClipboardManager) tl.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // behind a Wi-Fi login page the screen shows no list and keeps the type names it had
        PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        // Saved before the blocked load, so the later comparison shows the screen did not
        // overwrite the cached type names.
        String types = prefs.getString("trafficType", null);
        // Cleared in finally, so a failing assertion cannot leave later tests behind the login
        // page.
        System.setProperty("standin.cloud.portal", "true");
        try {
            ListView none = Robolectric.buildActivity(Traffic_List_Activity.class).setup().get().findViewById(R.id.listview);
            // The row count has to stay at zero for the whole 3000 wait for this to pass.
            assertFalse(AppRun.waitFor(() -> rows(none).getCount() > 0, 3000));
        } finally {
            System.clearProperty("standin.cloud.portal");
        }
        assertEquals(types, prefs.getString("trafficType", null));
    }

    /** A row shows only its own report's picture when reused; a list turned to the user's own rows shows the user. */
    @Test
    public void rowsShowTheirOwnPictureAndUser() {
        AppRun.loggedIn("13700000012");
        // Report 1 has one real picture URL. Report 2 has the string "[]" in place of a picture
        // list.
        reported(1, "http://cdn.upload.example/top/1.png");
        reported(2, "[]");
        Traffic_List_Activity tl = Robolectric.buildActivity(Traffic_List_Activity.class).setup().get();
        ListView list = tl.findViewById(R.id.listview);
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 2, 5000));
        // Newest first, so position 1 is report 1, which has a real picture. A drawable not
        // created from a resource (id -1) means the picture was loaded.
        View row = rows(list).getView(1, null, list);
        ImageView picture = row.findViewById(R.id.img);
        assertTrue(AppRun.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() == -1, 5000));
        // Rebinding the same row view to position 0 (report 2, with "[]") must replace the loaded
        // picture with the defalut_load placeholder, not keep the old one.
        rows(list).getView(0, row, list);
        assertEquals(R.drawable.defalut_load, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A second adapter is built over the screen's own traffics list, read by reflection, and
        // then switched with setType(0). In that mode rows show the logged-in user's name.
        TrafficListAdapter others = new TrafficListAdapter(tl, ReflectionHelpers.getField(tl, "traffics"), 1);
        others.setType(0);
        assertEquals(new PreferencesUtil(tl).getUserName(), text(others.getView(0, null, list), R.id.nameTv));
    }
}
