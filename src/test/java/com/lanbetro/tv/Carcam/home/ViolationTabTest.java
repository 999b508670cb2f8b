/*
 * Drives MainActivity under Robolectric and checks its first page: the rows for clips in the clip
 * folder and where each row button leads, pull-to-refresh with the help button, and clips copied
 * off the camera over the TCP link. Before each test the clip folder is emptied, and after each
 * test AppRun.endLink gets whatever link the test opened. open() must run before list(), rows() or
 * banner(), because they read the page view it stores. Clips are tiny files carrying only an
 * eight-byte header, written straight into the folder the page lists.
 */
package com.lanbetro.tv.Carcam.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.traffic.AddressMapActivity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_UpLoad_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The violation tab (the home screen's first page): local clips, the camera's new ones, sync, help. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTabTest {

    /**
     * The folder the page's rows come from: tests write clips here, and the sync test reads back
     * what the app copied into it.
     */
    private final File folder = new File(Constant.z_constant.Mp4_New_Gesture_path);
    private MainActivity main;
    private View page;
    /**
     * Only the sync test assigns this. Every other test leaves it null when endLink runs.
     */
    private ServiceController<TCPCommService> link;

    @Before
    public void emptyFolder() {
        // mkdirs comes first because listFiles returns null for a missing directory, and the loop
        // would then throw. Clearing the folder lets each test count rows from zero.
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            f.delete();
        }
    }

    /** The link thread and TCPCommService's statics end with the test. */
    @After
    public void endLink() {
        AppRun.endLink(link);
    }

    /**
     * Writes a file called name into the clip folder: a big-endian size of 8 followed by "ftyp",
     * and nothing else.
     */
    private File clip(String name) throws IOException {
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        return f;
    }

    private void open() {
        // setup() runs create through resume. Idling the main looper then runs the work the page
        // posted, so fragment 0 has a view and a filled list before any check reads them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getMainLooper()).idle();
        page = main.fragments.get(0).getView();
    }

    private ListView list() {
        return page.findViewById(R.id.listview);
    }

    /** The clip rows (the list's own adapter, less the pull-to-refresh header and footer). */
    private ListAdapter rows() {
        // The list has pull-to-refresh header and footer views, so its adapter is a
        // HeaderViewListAdapter. Unwrapping it means one clip gives getCount() == 1 and not 3.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private String banner() {
        return ((TextView) page.findViewById(R.id.tiptv)).getText().toString();
    }

    @Test
    public void localClipPlayReportEditDelete() throws IOException {
        // The name is the current time as 14 digits (yyyyMMddHHmmss) plus ".mp4", so it reads as a
        // clip recorded just now. Locale.US keeps the digits ASCII.
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4";
        File clip = clip(name);
        open();
        assertEquals(1, rows().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.nullView).getVisibility());

        // getView with a null convertView builds a new row for clip 0. Clicks on its child views
        // act on that clip.
        View row = rows().getView(0, null, list());
        row.findViewById(R.id.cover).performClick();
        Intent play = AppRun.nextScreen(main);
        assertEquals(IjkVideoLocalActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("videourl"));

        row.findViewById(R.id.upbtn).performClick();
        Intent report = AppRun.nextScreen(main);
        assertEquals(AddressMapActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), report.getStringExtra("videourl"));

        PreferencesUtil prefs = new PreferencesUtil(main);
        // The "edited" mark is stored under the phone number from the prefs joined with the file
        // name. The row is rebuilt on the next line so it picks up the new label.
        prefs.setString(prefs.getPhone() + name, "edited");
        row = rows().getView(0, null, list());
        assertEquals("已编辑", ((TextView) row.findViewById(R.id.upText)).getText().toString());
        row.findViewById(R.id.haveupLy).performClick();
        Intent edit = AppRun.nextScreen(main);
        assertEquals(Traffic_UpLoad_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals(name, edit.getStringExtra("filename"));

        // Delete only asks first. dialog_btn_2 confirms it, and after that both the file and its
        // row are gone.
        row.findViewById(R.id.del).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_btn_2).performClick();
        assertFalse(clip.exists());
        assertEquals(0, rows().getCount());
    }

    @Test
    public void pullToRefreshAndHelp() throws IOException {
        // The camera is reset before this test joins its Wi-Fi, so the list it answers with on
        // refresh starts from the reset state.
        standin.CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");   // a refresh also asks the camera for its list
        open();
        assertEquals(0, rows().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nullView).getVisibility());
        // This clip is written after the page has opened, so only the refresh can bring it into
        // the list and hide the empty view.
        clip("20240101120000.mp4");
        ((XListView.IXListViewListener) main.fragments.get(0)).onRefresh();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, rows().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.nullView).getVisibility());

        page.findViewById(R.id.help_btn).performClick();
        final Intent[] guide = new Intent[1];
        // The help tap opens the guide on a later turn, so the check polls for up to 3 s. A
        // one-slot array holds the intent, because a lambda can only assign into an effectively
        // final holder.
        assertTrue(AppRun.waitFor(() -> (guide[0] = AppRun.nextScreen(main)) != null, 3000));
        assertEquals(Connect_Guid_Activity.class.getName(), guide[0].getComponent().getClassName());
    }

    @Test
    public void newCameraClipsSyncedAndDeletedOnTheCamera() {
        // The service is created and the page opened before joining the Wi-Fi, so the banner first
        // shows the not-connected text. startCommand(0, 1) then starts the link.
        standin.CameraStandIn.reset();
        link = AppRun.cameraService();
        open();
        assertEquals("未连接行车记录仪", banner());
        AppRun.onCameraWifi("M-CAM01");
        link.startCommand(0, 1);
        // the camera's alarm clips less those of trigger "A"
        assertTrue(AppRun.waitFor(() -> "记录仪里发现2个新违章视频".equals(banner()), 5000));
        // the camera's settings (system.ini [funcset]) are copied into the prefs
        assertTrue(AppRun.waitFor(CameraRun::settingsCopied, 5000));
        // The sync label is checked only after the settings copy, and the tap waits until the TCP
        // thread reports that it is running.
        TextView sync = page.findViewById(R.id.isonline);
        assertEquals("同步", sync.getText().toString());
        assertTrue(AppRun.waitFor(TCPCommService::isTcpCommRunning, 5000));

        sync.performClick();
        assertEquals("现在开始同步", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(() -> rows().getCount() == 2
                && page.findViewById(R.id.noConnectLy).getVisibility() == View.GONE, 10000));
        // Sorting makes the order fixed, so the 080130 clip comes before the 080230 clip. Both
        // endsWith checks rest on that order.
        String[] got = folder.list();
        Arrays.sort(got);
        assertEquals(2, got.length);
        assertTrue(got[0], got[0].endsWith("080130_30.MP4"));
        assertTrue(got[1], got[1].endsWith("080230_30.MP4"));
        // The camera's alarm list is fetched again after the sync. The two copied clips must be
        // gone from it, and the 080030 clip, which was not copied, must still be there.
        String left = AppRun.cameraPage("/ini.htm?cmd=alarmvideolist");
        assertFalse(left, left.contains("080130_30.MP4") || left.contains("080230_30.MP4"));
        assertTrue(left, left.contains("080030_30.MP4"));
    }
}
