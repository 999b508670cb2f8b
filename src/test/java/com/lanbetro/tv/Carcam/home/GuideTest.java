/*
 * Robolectric tests of the connection guide and of two tab adapters. The guide's model names are
 * read by tapping the spinner and walking the AlertDialog's list. With no model data it offers the
 * plain names. After MeHomeService runs on the camera's Wi-Fi and stores GetHwList, it offers the
 * cloud list with each name prefixed by device_mc. The help image for a chosen model is read from
 * ImageLoader's pending URI while loading is paused. Other tests check back and EventBus release,
 * the personal tab's rows and the picture pager adding and removing pages.
 */
package com.lanbetro.tv.Carcam.home;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.view.View;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.lanbetro.tv.Carcam.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connection guide (models, help images, back) and the list adapters of the tabs. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Connect_Guid_Activity guide() {
        return Robolectric.buildActivity(Connect_Guid_Activity.class).setup().get();
    }

    /** The names the spinner offers when tapped. */
    private static List<String> offered(Connect_Guid_Activity guide) {
        // The tap opens an AlertDialog, taken as the latest dialog shown, and its list holds the
        // choices.
        guide.findViewById(R.id.spinner1).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into the text "null" instead of throwing, so such
            // an entry fails the comparison instead of crashing the loop.
            names.add(String.valueOf(choices.getAdapter().getItem(i)));
        }
        return names;
    }

    private static String shownImage(Connect_Guid_Activity guide, int choice) {
        ImageLoader.getInstance().pause();   // the image stays "loading", so its URI can be read
        guide.findViewById(R.id.spinner1).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        // Idling the main looper lets the selection callback and the image request it makes run
        // before the URI is read.
        shadowOf(guide.getMainLooper()).idle();
        String uri = loading(guide.findViewById(R.id.img_readme));
        // Resumed before returning so later loads in the same test are not left paused.
        ImageLoader.getInstance().resume();
        return uri;
    }

    /** The image URI the loader shows in the view (its cache key less the size). */
    private static String loading(ImageView view) {
        String key = ImageLoader.getInstance().getLoadingUriForView(view);
        return key == null ? null : key.replaceAll("_\\d+x\\d+$", "");
    }

    @Test
    public void modelsFromTheArrayThenFromTheCloud() {
        // A fresh guide with no model list fetched offers only the bare names.
        assertEquals(Arrays.asList("MC1", "MC3", "MC6"), offered(guide()));

        AppRun.cloud();
        // The service is created, the phone joins the camera's Wi-Fi and a guide is built; the
        // wait ends once the GetHwList preference has been stored.
        Robolectric.buildService(MeHomeService.class).create();
        AppRun.onCameraWifi("M-CAM01");
        guide();
        assertTrue(AppRun.waitFor(() -> new PreferencesUtil(app()).getString("GetHwList", null) != null, 5000));
        String mc = app().getString(R.string.device_mc);
        // A guide built after that offers the cloud list in this order, each name prefixed with
        // the device_mc string, and MC2 now appears.
        assertEquals(Arrays.asList(mc + "MC1", mc + "MC2", mc + "MC3", mc + "MC6"), offered(guide()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpImageForTheModel() {
        ActivityController<Connect_Guid_Activity> screen = Robolectric.buildActivity(Connect_Guid_Activity.class).setup();
        Connect_Guid_Activity guide = screen.get();
        assertEquals("drawable://2130837805", shownImage(guide, 1));
        assertEquals("drawable://2130837808", shownImage(guide, 2));
        guide.findViewById(R.id.back).performClick();
        assertTrue(guide.isFinishing());
        // isFinishing only marks the activity, so the lifecycle is driven through destroy
        // explicitly before checking that the guide left the bus.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(guide));
    }

    @Test
    @Config(qualifiers = "en")
    public void englishHelpImage() {
        // Under the en qualifier, choice 0 is expected to show its own image, separate from the
        // zh-rCN ones.
        assertEquals("drawable://2130837929", shownImage(guide(), 0));
    }

    @Test
    public void personRowsShowTheirLabelsAndVerification() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabRl3).performClick();
        // Idling lets the fragment change finish before the third fragment's view is read.
        shadowOf(main.getMainLooper()).idle();
        ListView lv = main.fragments.get(2).getView().findViewById(R.id.lv);
        ListAdapter rows = lv.getAdapter();
        String[] labels = main.getResources().getStringArray(R.array.personal_index);
        // Adapter positions include header rows, so each label is read at header + i, and footers
        // are subtracted from the count.
        int header = lv.getHeaderViewsCount();
        assertEquals(labels.length, rows.getCount() - header - lv.getFooterViewsCount());
        for (int i = 0; i < labels.length; i++) {
            View row = rows.getView(header + i, null, lv);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tv_person_index)).getText().toString());
        }
        // Position header + 1 is the row whose verification text depends on the saved name.
        View idRow = rows.getView(header + 1, null, lv);
        assertEquals("未验证", ((TextView) idRow.findViewById(R.id.tv_yanzheng)).getText().toString());
        PreferencesUtil prefs = new PreferencesUtil(app());
        // The key is the stored phone followed by "name"; once any value is saved there, a freshly
        // built row shows 已保存.
        prefs.setString(prefs.getPhone() + "name", "张三");
        idRow = rows.getView(header + 1, null, lv);
        assertEquals("已保存", ((TextView) idRow.findViewById(R.id.tv_yanzheng)).getText().toString());
    }

    @Test
    public void devicePicturePages() {
        DeviceInfo mc3 = new DeviceInfo();
        mc3.set_name("MC3");
        // One icon is a drawable URI and the other a bare file path, so both forms the adapter
        // turns into load URIs are covered.
        mc3.set_icon_local("drawable://" + R.drawable.mc3);
        DeviceInfo mc6 = new DeviceInfo();
        mc6.set_name("MC6");
        mc6.set_icon_local("/sdcard/icons/mc6.png");
        PagerAdapter pages = new PagerAdapter(app(), Arrays.asList(mc3, mc6));
        // The container is a plain FrameLayout; instantiateItem adds each page to it, as the child
        // count of 2 shows.
        FrameLayout pager = new FrameLayout(app());
        assertEquals(2, pages.getCount());
        View first = (View) pages.instantiateItem(pager, 0);
        View second = (View) pages.instantiateItem(pager, 1);
        assertEquals(2, pager.getChildCount());
        assertTrue(pages.isViewFromObject(first, first));
        ImageView img = first.findViewById(R.id.squareimg);
        assertEquals("drawable://" + R.drawable.mc3, loading(img));
        assertEquals("file:///sdcard/icons/mc6.png",
                loading(second.findViewById(R.id.squareimg)));
        // Destroying page 0 removes its view from the container, leaving one child.
        pages.destroyItem(pager, 0, first);
        assertEquals(1, pager.getChildCount());
    }
}
