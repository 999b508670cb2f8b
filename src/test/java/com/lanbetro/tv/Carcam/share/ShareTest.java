/*
 * Drives ShareActivity under Robolectric through its share flow. Each test logs in or out, builds
 * the screen from an Intent, fills the description and taps share. It then checks the share
 * service's newest entry for the chosen category, the toasts and the screens the activity starts.
 * ShareRun supplies the login, the GPS-tagged JPEG and the service lookup, and AppRun.waitFor
 * polls for the asynchronous upload and lookups. The refusal test changes login and network state
 * step by step on one screen, so its checks depend on their order.
 */
package com.lanbetro.tv.Carcam.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShareActivity: a video, a picture, the refusals and the "more" categories. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * setup() runs create, start and resume, so the returned activity already has its views and
     * has read the Intent's extras.
     */
    private ShareActivity open(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * The outcome shows only through toasts, a started screen or the activity finishing, so
     * callers wait on one of those after this returns.
     */
    private void share(ShareActivity a, String desc) {
        ((EditText) a.findViewById(R.id.descEdt)).setText(desc);
        a.findViewById(R.id.shareBtn).performClick();
    }

    @Test
    public void videoIsUploadedReportedAndSharedOnWechat() throws Exception {
        // A fresh random phone is logged in so the upload is accepted; without a login the share
        // is refused with the login toast.
        ShareRun.login();
        File video = new File(Environment.getExternalStorageDirectory(), "mehome/loop/20240105083000.mp4");
        video.getParentFile().mkdirs();
        byte[] bytes = "a small video".getBytes("UTF-8");
        Files.write(video.toPath(), bytes);
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // Registers a frame for the video's path at time 1000 so a thumbnail can be taken from a
        // file that holds only text; the share's image is later checked to be non-empty.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 1000, frame);

        ShareActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", video.getPath()).putExtra("sentType", "video"));
        // weixinLy is chosen before sharing; the share is then expected under category 2, followed
        // by a success toast.
        a.findViewById(R.id.weixinLy).performClick();
        // The description holds a newline, and the stored desc is expected without it.
        share(a, "海边\n的路");
        // The activity finishing marks the end of the upload; up to 15 s are allowed.
        assertTrue(AppRun.waitFor(a::isFinishing, 15000));

        JSONObject s = ShareRun.newestShare(2);
        assertEquals("海边的路", s.getString("desc"));
        assertEquals("video", s.getString("type"));
        // The uploaded url must return exactly the bytes written, so the video is sent unchanged.
        assertArrayEquals(bytes, AppRun.get(s.getString("url")));
        assertTrue(AppRun.get(s.getString("image")).length > 0);
        // The success toast can follow the finish, so it is polled for separately.
        assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void pictureSentFromThePhoneCarriesItsPlace() throws Exception {
        ShareRun.login();
        // record with latMin 1.5 and lonMin 0 gives 2233.5000,N,11356.0000,E at speed 0 and
        // altitude 50, placed in an APP15 segment right after the JPEG's first two bytes.
        File picture = ShareRun.jpegWithGps(new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg"),
                ShareRun.record(System.currentTimeMillis(), 0, 1.5, 0, 0, 50));
        // A file URI in ACTION_SEND, as another app would send a picture, instead of the path
        // extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        send.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        ShareActivity a = open(send);
        assertFalse(a.isFinishing());
        // path and the private field address are filled asynchronously once the picture is read,
        // so sharing waits for both.
        assertTrue(AppRun.waitFor(() -> a.path != null && org.robolectric.util.ReflectionHelpers.getField(a, "address") != null, 5000));
        // t2 selects category 3; its label is later compared with that category's name as the
        // service lists it.
        a.findViewById(R.id.t2).performClick();
        share(a, "路况不错");
        assertTrue(AppRun.waitFor(a::isFinishing, 15000));

        JSONObject s = ShareRun.newestShare(3);
        assertEquals("路况不错", s.getString("desc"));
        // the row's label names the category the share is filed under
        String filedUnder = JSON.parseObject(AppRun.getText(ApiUtils.HOST_SHARE + "sharetype")).getJSONArray("data").stream()
                .map(t -> (JSONObject) t).filter(t -> t.getIntValue("id") == 3).findFirst().get().getString("name");
        assertEquals("#" + filedUnder + "#", ((TextView) a.findViewById(R.id.t2)).getText().toString());
        assertEquals("image", s.getString("type"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), AppRun.get(s.getString("image")));
        // 2233.5000 N, 11356.0000 E: 22°33.5' N, 113°56' E
        String[] gps = s.getString("gps").split(",");
        // The stored gps puts longitude first and latitude second, so gps[0] is compared with
        // 113.9333 and gps[1] with 22.5583.
        assertEquals(113.9333, Double.parseDouble(gps[0]), 1e-3);
        assertEquals(22.5583, Double.parseDouble(gps[1]), 1e-3);
        assertTrue(s.getString("address").endsWith("附近"));

        // a content URI that no provider answers gives no file; the closed screen leaves the bus
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/images/1"));
        // A controller is kept this time so the activity can be driven through pause, stop and
        // destroy.
        ActivityController<ShareActivity> fromApp = Robolectric.buildActivity(ShareActivity.class, send).setup();
        assertNull(fromApp.get().path);
        fromApp.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(fromApp.get()));
    }

    @Test
    public void refusedWithoutLoginDescriptionOrNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // Logging out makes the login check the first refusal; the picture file need not exist for
        // it.
        new PreferencesUtil(app).logout();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/none.jpg");
        ShareActivity a = open(new Intent(app, ShareActivity.class).putExtra("path", picture.getPath()));
        share(a, "x");
        assertEquals(app.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
        // The refused share starts activity_rewrite_login with type 1 while ShareActivity stays
        // open.
        Intent login = AppRun.nextScreen(a);
        assertEquals(activity_rewrite_login.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));

        // Setting only the phone preference passes the login check, so the next refusal is the
        // blank description.
        new PreferencesUtil(app).setString(PreferencesUtil.KEY_PHONE, "13800000000");
        // Two spaces are rejected as empty content, so blank-only text counts as no description.
        share(a, "  ");
        assertEquals(app.getString(R.string.enter_share_content), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the third refusal is reached; afterwards the progress view must
        // be hidden and the screen must stay open.
        shadowOf(cm).setActiveNetworkInfo(null);
        share(a, "有描述");
        assertEquals(app.getString(R.string.you_not_have_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void moreCategoriesPickOneFromTheCloud() {
        // AppRun.cloud() is called before the screen opens; the picker's list is then expected to
        // load seven categories.
        AppRun.cloud();
        ShareActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        a.findViewById(R.id.moretv).performClick();
        Intent more = AppRun.nextScreen(a);
        assertEquals(activity_vlook_select.class.getName(), more.getComponent().getClassName());
        activity_vlook_select select = Robolectric.buildActivity(activity_vlook_select.class, more).setup().get();
        ListView lv = select.findViewById(R.id.lv_vlook);
        // The seven rows load asynchronously and the click below needs them in place.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 7, 10000));
        // Position 4 is expected to select category id 5 labelled '#自驾游#'; the picker then
        // finishes, and ShareActivity's t1 and typeId take the choice.
        lv.performItemClick(null, 4, 4);
        assertTrue(select.isFinishing());
        // The label reaches ShareActivity asynchronously, so it is polled before the exact checks.
        assertTrue(AppRun.waitFor(() -> "#自驾游#".contentEquals(((TextView) a.findViewById(R.id.t1)).getText()), 2000));
        assertEquals("#自驾游#", ((TextView) a.findViewById(R.id.t1)).getText().toString());
        assertEquals(5, (int) org.robolectric.util.ReflectionHelpers.getField(a, "typeId"));
    }
}
