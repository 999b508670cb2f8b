/*
 * Opens the camera settings screens under Robolectric and checks both what each screen shows and
 * what the camera ends up holding. Tests that need the camera call joinCamera first: it resets
 * CameraStandIn, downloads system.ini, copies its [funcset] keys into the prefs and opens the TCP
 * link, then waits for a heartbeat to go through. Replies come back off the main thread, so checks
 * poll through AppRun.waitFor, mostly with 5 s limits, via cameraHas and toasted. Whatever link a
 * test opened in link is handed to AppRun.endLink after it.
 */
package com.lanbetro.tv.Carcam.settings;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.device.activity_grid_device;
import com.lanbetro.tv.Carcam.ui.setting.activity_TF_manager;
import com.lanbetro.tv.Carcam.ui.setting.activity_gesture_fazhi;
import com.lanbetro.tv.Carcam.ui.setting.activity_gesture_tk_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_impact_sensible;
import com.lanbetro.tv.Carcam.ui.setting.activity_mac;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_language_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_voice_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_sound_recording;
import com.lanbetro.tv.Carcam.ui.setting.activity_special_setting;
import com.lanbetro.tv.Carcam.ui.setting.activity_switch_resolution;
import com.lanbetro.tv.Carcam.ui.setting.activity_voice_command;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.activity_choose_command_add;
import com.lanbetro.tv.Carcam.ui.setting.activity_sel_wifi;
import com.lanbetro.tv.Carcam.ui.setting.activity_voice_learning;
import com.lanbetro.tv.Carcam.ui.setting.entity.SwitchResolution;

import org.ini4j.Wini;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import standin.CameraStandIn;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's settings: the settings screen, each setting sent to the camera stand-in over TCP. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Assigned by joinCamera or AppRun.cameraService. In macAddressShownAndCopied it stays null.
     */
    private ServiceController<TCPCommService> link;

    /** The link thread and TCPCommService's statics end with the test. */
    @After
    public void endLink() {
        AppRun.endLink(link);
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The phone joins the camera's Wi-Fi as the app does there: the camera's system.ini fetched and
     * its [funcset] copied into the prefs (TabCarcam on "wificonnected"), the TCP link started.
     */
    private TCPCommService joinCamera() throws Exception {
        // Reset comes first, so the settings checked later start from CameraStandIn's reset state,
        // and values such as recordmode "1" or language on cn_img hold in every test.
        CameraStandIn.reset();
        AppRun.onCameraWifi("M-CAM01");
        // A one-element array lets the anonymous listener set a flag the method can read.
        // downloadFail leaves it false, so a failed download fails the assertion after 5 s.
        final boolean[] got = new boolean[1];
        ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
            @Override
            public void downloadSuccess() {
                got[0] = true;
            }

            @Override
            public void downloadFail() {
            }
        });
        assertTrue(AppRun.waitFor(() -> got[0], 5000));
        // Reads the ini that the download wrote to PATH_SYSTEM_INI. Each key named in
        // R.array.machine_ini_fields is copied from section funcset into the prefs under the same
        // name. A key missing from the ini makes Wini.get return null.
        Wini ini = new Wini(new File(Constant.SDPath.PATH_SYSTEM_INI));
        PreferencesUtil prefs = new PreferencesUtil(app());
        for (String key : app().getResources().getStringArray(R.array.machine_ini_fields)) {
            prefs.setString(key, ini.get("funcset", key));
        }
        // The heartbeat is retried until SendConfigToCarcam returns true. Only then does the
        // method return, so tests send settings over a link that has already carried a command.
        link = AppRun.cameraLink();
        TCPCommService service = link.get();
        assertTrue(AppRun.waitFor(() -> service.SendConfigToCarcam(TCPCommandConstant.CMD_HEART_BEAT), 5000));
        return service;
    }

    /**
     * Polls for up to 5 s, because a setting reaches the camera after the screen's send returns.
     * It calls equals on value, so a null reading counts as "not yet".
     */
    private static boolean cameraHas(String key, String value) {
        return AppRun.waitFor(() -> value.equals(AppRun.cameraSetting(key)), 5000);
    }

    /**
     * Passes as soon as the latest toast matches the resource text. An older toast with the same
     * text would pass at once, which is why tests call ShadowToast.reset before they check the
     * same string again.
     */
    private boolean toasted(int res) {
        return AppRun.waitFor(() -> app().getString(res).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Builds the screen with no intent and runs it through resume.
     */
    private static <T extends Activity> T screen(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Reads the text of the TextView with the given id in the given screen. A view that is not a
     * TextView throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsScreenOpensEachSetting() {
        // The ssid extra carries literal quotes, and the title shows it exactly as passed.
        Intent open = new Intent(app(), activity_machine_setting.class).putExtra("ssid", "\"M-CAM01\"");
        activity_machine_setting hub = Robolectric.buildActivity(activity_machine_setting.class, open).setup().get();
        assertEquals("\"M-CAM01\"", text(hub, R.id.titleTv));
        // rows[i] opens screens[i]. Both arrays hold 12 entries, and the loop runs over
        // rows.length.
        int[] rows = {R.id.resolutionRl, R.id.voiceRl, R.id.languageRl, R.id.impactRl, R.id.gestureFazhiRl,
                R.id.gestureTkRl, R.id.soundRecordRl, R.id.voiceCommandRl, R.id.specialRl, R.id.tfRl, R.id.macRl,
                R.id.deviceRl};
        Class<?>[] screens = {activity_switch_resolution.class, activity_machine_voice_setting.class,
                activity_machine_language_setting.class, activity_impact_sensible.class, activity_gesture_fazhi.class,
                activity_gesture_tk_setting.class, activity_sound_recording.class, activity_voice_command.class,
                activity_special_setting.class, activity_TF_manager.class, activity_mac.class,
                activity_grid_device.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // nextScreen returns the intent the tap started from hub. Only its class name is
            // compared.
            assertEquals(screens[i].getName(), AppRun.nextScreen(hub).getComponent().getClassName());
        }
        // each screen, closed, leaves the bus
        link = AppRun.cameraService();
        for (Class<?> screen : screens) {
            // asSubclass lets a Class<?> go to buildActivity. Running pause, stop and destroy
            // takes each screen through its whole teardown, and after that it must no longer be
            // registered with the default EventBus.
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            closed.pause().stop().destroy();
            assertFalse(screen.getSimpleName(), EventBus.getDefault().isRegistered(closed.get()));
        }
    }

    @Test
    public void macAddressShownAndCopied() {
        // Only the Wi-Fi join is made here, with no TCP link and no system.ini, and the screen
        // still shows this MAC.
        AppRun.onCameraWifi("M-CAM01");
        activity_mac mac = Robolectric.buildActivity(activity_mac.class).setup().get();
        assertEquals("02:1A:11:F0:00:01", text(mac, R.id.macTv));
        // Tapping the row puts the MAC on the clipboard as item 0 of the primary clip and shows
        // the copyok toast.
        mac.findViewById(R.id.macRl).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("02:1A:11:F0:00:01", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.copyok), ShadowToast.getTextOfLatestToast());
    }

    /** Off the camera's Wi-Fi the TF card screen's rows say so in its own message dialog. */
    @Test
    public void tfCardOffTheCameraSaysDisconnected() {
        // With bConnected false the TF screen stays in its disconnected state, even though a
        // service exists.
        Constant.CarRecordContant.bConnected = false;
        link = AppRun.cameraService();
        activity_TF_manager tf = Robolectric.buildActivity(activity_TF_manager.class).setup().get();
        android.widget.ListView formate = (android.widget.ListView) tf.findViewById(R.id.formate);
        // Tapping format row 0 opens the screen's own dialog with the DisConnect_Carcam text. The
        // test checks that dialog_btn_3 is visible and that clicking it closes the dialog.
        formate.performItemClick(formate.getChildAt(0), 0, 0);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        assertEquals(app().getString(R.string.DisConnect_Carcam),
                ((TextView) shown.findViewById(R.id.dialog_login_tv_1)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.dialog_btn_3).getVisibility());
        shown.findViewById(R.id.dialog_btn_3).performClick();
        assertFalse(shown.isShowing());
    }

    @Test
    public void resolutionListFromCloudTickedAndSent() throws Exception {
        // AppRun.cloud is set up before joinCamera, so the resolution list the screen loads comes
        // from the cloud.
        AppRun.cloud();
        joinCamera();
        // joinCamera copied recordmode "1" from the camera's funcset, which is why the first mode
        // starts out ticked.
        assertEquals("1", new PreferencesUtil(app()).getString("recordmode", null));
        activity_switch_resolution res = screen(activity_switch_resolution.class);
        ListView list = res.findViewById(R.id.listview);
        // The modes arrive after the screen opens, so the test waits until four SwitchResolution
        // items are in the adapter.
        assertTrue(AppRun.waitFor(() -> modes(list).size() == 4, 5000));
        assertEquals("[true, false, false, false]", ticks(list));
        // Position 0 is the header row, so position n is mode n, and the value sent matches it.
        // Position 3 sends recordmode "3" and moves the tick to index 2.
        list.performItemClick(null, 3, 3);   // the third mode, under the list's header row
        assertTrue(toasted(R.string.set_success));
        assertEquals("3", AppRun.cameraSetting("recordmode"));
        assertEquals("[false, false, true, false]", ticks(list));

        // pull to refresh: the list again from the cloud, the mode the prefs hold ticked
        new PreferencesUtil(app()).setString("recordmode", "4");
        SwitchResolution before = modes(list).get(0);
        res.onRefresh();
        // The identity comparison with the old first item tells the test when the refresh has
        // replaced the list objects.
        assertTrue(AppRun.waitFor(() -> modes(list).get(0) != before, 5000));
        assertEquals("[false, false, false, true]", ticks(list));
    }

    /**
     * Collects the adapter items that are SwitchResolution, in adapter order, and skips the header
     * row and anything else.
     */
    private static java.util.List<SwitchResolution> modes(ListView list) {
        java.util.List<SwitchResolution> modes = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SwitchResolution) {
                modes.add((SwitchResolution) list.getAdapter().getItem(i));
            }
        }
        return modes;
    }

    /**
     * Lists each mode's switchOn flag as text. For example, four modes with the second one on give
     * "[false, true, false, false]", which the tests compare as a string.
     */
    private static String ticks(ListView list) {
        java.util.List<Boolean> t = new java.util.ArrayList<>();
        for (SwitchResolution m : modes(list)) {
            t.add(m.switchOn);
        }
        return t.toString();
    }

    @Test
    public void voicePromptSwitchesFollowTheCamera() throws Exception {
        joinCamera();
        activity_machine_voice_setting voice = screen(activity_machine_voice_setting.class);
        ListView lv = voice.findViewById(R.id.lv_voice);
        // The list has six switch rows, and the sixth item is the voicetkphoto string itself.
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals(app().getString(R.string.voicetkphoto), lv.getAdapter().getItem(5));
        View gpsRow = lv.getAdapter().getView(0, null, lv);
        ImageView gps = findImage(gpsRow);
        // getCreatedFromResId tells which drawable the switch shows. GPS starts on, as the copied
        // prefs hold it.
        assertEquals(R.drawable.switch_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
        // The tap turns GPS off: "0" goes to the camera and into the prefs, and the row shows
        // switch_off.
        gps.performClick();
        assertTrue(toasted(R.string.set_success));
        assertEquals("0", AppRun.cameraSetting("voice_gps"));
        assertEquals("0", new PreferencesUtil(app()).getString("voice_gps", null));
        assertEquals(R.drawable.switch_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
        // The sixth row's switch sends voice_voicewakeup_snapshot "0".
        findImage(lv.getAdapter().getView(5, null, lv)).performClick();
        assertTrue(cameraHas("voice_voicewakeup_snapshot", "0"));
    }

    /**
     * Returns the first ImageView among the row's direct children and does not search any deeper;
     * null if there is none. A row that is not a ViewGroup throws ClassCastException.
     */
    private static ImageView findImage(View row) {
        android.view.ViewGroup g = (android.view.ViewGroup) row;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ImageView) {
                return (ImageView) g.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void languageMarkMovesWithTheCamera() throws Exception {
        joinCamera();
        activity_machine_language_setting lang = screen(activity_machine_language_setting.class);
        // The Chinese mark starts visible from the copied language setting. Tapping English moves
        // the mark at once, without waiting, while language "1" reaches the camera later.
        assertEquals(View.VISIBLE, lang.findViewById(R.id.cn_img).getVisibility());
        lang.findViewById(R.id.container_English).performClick();
        assertEquals(View.VISIBLE, lang.findViewById(R.id.en_img).getVisibility());
        assertEquals(View.GONE, lang.findViewById(R.id.cn_img).getVisibility());
        assertTrue(cameraHas("language", "1"));
    }

    @Test
    public void impactLevelsByFirmware() throws Exception {
        joinCamera();
        // "hv" in the zzService prefs is written before the screen is built, and the later screen
        // is built only after it is changed, so each screen sees its own value.
        app().getSharedPreferences("zzService", 0).edit().putString("hv", "0018").commit();
        activity_impact_sensible impact = screen(activity_impact_sensible.class);
        assertEquals(View.VISIBLE, impact.findViewById(R.id.iv_medium).getVisibility());
        // With "hv" at "0018", the high level sends gensor_level "8" and moves the mark from
        // medium to high.
        impact.findViewById(R.id.container_high).performClick();
        assertTrue(toasted(R.string.set_success));
        assertEquals("8", AppRun.cameraSetting("gensor_level"));
        assertEquals(View.VISIBLE, impact.findViewById(R.id.iv_high).getVisibility());
        assertEquals(View.GONE, impact.findViewById(R.id.iv_medium).getVisibility());

        // old firmware: the old table, and no "off"
        app().getSharedPreferences("zzService", 0).edit().putString("hv", "0015").commit();
        activity_impact_sensible old = screen(activity_impact_sensible.class);
        // With "0015", the low level sends "8" as well, so the level values depend on "hv".
        old.findViewById(R.id.container_low).performClick();
        assertTrue(cameraHas("gensor_level", "8"));
        // Shutdown is refused on "0015": a dialog shows please_update_hv instead.
        old.findViewById(R.id.container_shutdown).performClick();
        assertEquals(app().getString(R.string.please_update_hv), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_login_tv_1)).getText().toString());
    }

    @Test
    public void gestureThresholdMarkOnReply() throws Exception {
        joinCamera();
        activity_gesture_fazhi g = screen(activity_gesture_fazhi.class);
        // Medium is marked from the copied prefs. After the low tap, the mark moves only once the
        // camera replies, so the test waits for it.
        assertEquals(View.VISIBLE, g.findViewById(R.id.iv_medium).getVisibility());
        g.findViewById(R.id.container_low).performClick();
        assertTrue(AppRun.waitFor(() -> g.findViewById(R.id.iv_low).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, g.findViewById(R.id.iv_medium).getVisibility());
        assertEquals("0", AppRun.cameraSetting("gesture_trigger_level"));
        // A newly built screen also marks low, which shows the choice was kept once the first
        // screen handled the reply.
        assertEquals(View.VISIBLE, screen(activity_gesture_fazhi.class).findViewById(R.id.iv_low).getVisibility());
    }

    @Test
    public void gestureCaptureLevelsAndIrReset() throws Exception {
        joinCamera();
        activity_gesture_tk_setting g = screen(activity_gesture_tk_setting.class);
        ImageView sw = g.findViewById(R.id.switch_gesture);
        // Turning the switch off hides the level marks and sends gesture_capture "0".
        sw.performClick();
        assertEquals(View.GONE, g.findViewById(R.id.iv_medium).getVisibility());
        assertTrue(cameraHas("gesture_capture", "0"));
        g.findViewById(R.id.container_high).performClick();   // off: the levels take no tap
        // Turning it back on sends "1" and leaves the trigger level at "1", as it was.
        sw.performClick();
        assertTrue(cameraHas("gesture_capture", "1"));
        assertEquals("1", AppRun.cameraSetting("gesture_trigger_level"));
        // Once on, the high tap marks high after the reply and stores "2" in both the prefs and
        // the camera.
        g.findViewById(R.id.container_high).performClick();
        assertTrue(AppRun.waitFor(() -> g.findViewById(R.id.iv_high).getVisibility() == View.VISIBLE, 5000));
        assertEquals("2", new PreferencesUtil(app()).getString("gesture_trigger_level", null));
        assertEquals("2", AppRun.cameraSetting("gesture_trigger_level"));
        // The toast is cleared so the success toast checked next can only come from the IR reset
        // tap.
        ShadowToast.reset();
        g.findViewById(R.id.resetGusRl).performClick();
        assertTrue(toasted(R.string.set_success));
    }

    @Test
    public void soundRecordingWakeUpAndSample() throws Exception {
        joinCamera();
        activity_sound_recording rec = screen(activity_sound_recording.class);
        // Turning recording off also turns wake-up off on the camera: both keys become "0".
        rec.findViewById(R.id.switch_record).performClick();
        assertTrue(cameraHas("audiorecord", "0"));
        assertTrue(cameraHas("xunfeivoicewakeup", "0"));
        rec.findViewById(R.id.switch_xunfei).performClick();   // needs recording on: nothing sent
        // Turning recording back on does not restore wake-up; it stays "0" until its own switch is
        // tapped.
        rec.findViewById(R.id.switch_record).performClick();
        assertTrue(cameraHas("audiorecord", "1"));
        assertEquals("0", AppRun.cameraSetting("xunfeivoicewakeup"));
        rec.findViewById(R.id.switch_xunfei).performClick();
        assertTrue(cameraHas("xunfeivoicewakeup", "1"));
        assertTrue(toasted(R.string.set_success));

        // The sample button shows a fragment tagged "dialog". Idling the main looper lets the
        // pending fragment transaction run before the lookup.
        rec.findViewById(R.id.container_play_sound).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(rec.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void voiceCommandWakeUpAndLearning() throws Exception {
        joinCamera();
        // After joinCamera, the camera's wake-up state "1" arrives in the zMeRecord prefs; the
        // test waits for it before opening the screen.
        assertTrue(AppRun.waitFor(() -> "1".equals(app().getSharedPreferences("zMeRecord", Context.MODE_PRIVATE)
                .getString("hwvoicewakeup", null)), 5000));   // the camera told its wake-up state
        ActivityController<activity_voice_command> shown = Robolectric.buildActivity(activity_voice_command.class).setup();
        activity_voice_command cmd = shown.get();
        // Even after a pause and resume, the screen's TCPService connection must still be among
        // the app's bound service connections.
        shown.pause().resume();   // a window over it and gone: still bound
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(ReflectionHelpers.getField(cmd, "TCPService")));
        // Turning wake-up off sends "0" and shows switch_off. The take-photo row stays hidden
        // here, and it is visible again after the learning run.
        cmd.findViewById(R.id.switch_yanzheng).performClick();
        assertTrue(cameraHas("hwvoicewakeup", "0"));
        assertEquals(R.drawable.switch_off, shadowOf(((ImageView) cmd.findViewById(R.id.switch_yanzheng))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cmd.findViewById(R.id.container_tkphoto).getVisibility());

        // addCommand is called directly with a null view and must start
        // activity_choose_command_add.
        cmd.addCommand(null);
        assertEquals(activity_choose_command_add.class.getName(), AppRun.nextScreen(cmd).getComponent().getClassName());
        activity_choose_command_add choose = screen(activity_choose_command_add.class);
        choose.findViewById(R.id.container_tkphoto).performClick();
        assertEquals(activity_voice_learning.class.getName(), AppRun.nextScreen(choose).getComponent().getClassName());

        // The learning screen opens with a dialog that stays up until the camera is in train mode,
        // so the test waits for it to close.
        activity_voice_learning learn = screen(activity_voice_learning.class);
        Dialog switching = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !switching.isShowing(), 5000));   // the camera is in train mode
        // Each recordNext call is followed by a wait for the count label to show that number, from
        // 1 to 4.
        for (int i = 1; i <= 4; i++) {
            learn.recordNext(null);
            final String n = "" + i;
            assertTrue(AppRun.waitFor(() -> n.equals(text(learn, R.id.record_count)), 5000));
        }
        // After the fourth recording the screen finishes on its own, SPKeyVoiceCommandTakePhoto
        // becomes 1, and a new command screen then shows the take-photo row.
        assertTrue(AppRun.waitFor(learn::isFinishing, 5000));            // done, back in wake-up mode
        assertEquals(1, new PreferencesUtil(app()).getPreferences().getInt("SPKeyVoiceCommandTakePhoto", 0));
        activity_voice_command again = screen(activity_voice_command.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.container_tkphoto).getVisibility());

        // left during training, the camera goes back to wake-up mode
        ActivityController<activity_voice_learning> left = Robolectric.buildActivity(activity_voice_learning.class).setup();
        Dialog toTrain = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !toTrain.isShowing(), 5000));
        AppRun.Heard heard = new AppRun.Heard().start();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(left.get()));
        assertTrue(AppRun.waitFor(() -> heard.events.stream().anyMatch(e -> e.getText().equalsIgnoreCase("HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS")
                && e.getHwvoicewakeupindex() == -1 && e.getHwvoicewakeupstatus() == 10), 5000));
        heard.stop();
    }

    @Test
    public void stationModeNeedsTheStationNetwork() throws Exception {
        joinCamera();
        activity_special_setting special = screen(activity_special_setting.class);
        // Station mode is refused with set_fail while no station network has been set on the
        // camera.
        special.findViewById(R.id.switchBtn).performClick();
        assertTrue(toasted(R.string.set_fail));
        special.findViewById(R.id.setWifiBtn).performClick();
        assertEquals(activity_sel_wifi.class.getName(), AppRun.nextScreen(special).getComponent().getClassName());

        activity_sel_wifi sel = screen(activity_sel_wifi.class);
        ((TextView) sel.findViewById(R.id.wifiNameEdt)).setText("HomeNet");
        ((TextView) sel.findViewById(R.id.wifiPwdEdt)).setText("short");
        sel.findViewById(R.id.sendBtn).performClick();
        assertTrue(AppRun.waitFor(() -> app().getString(R.string.set_fail).equals(text(sel, R.id.resultTv)), 5000));
        ((TextView) sel.findViewById(R.id.wifiPwdEdt)).setText("password123");
        sel.findViewById(R.id.sendBtn).performClick();
        assertTrue(AppRun.waitFor(() -> app().getString(R.string.set_success).equals(text(sel, R.id.resultTv)), 5000));
        assertEquals("HomeNet", AppRun.cameraSetting("sta_ssid"));

        ShadowToast.reset();
        // Once the station network is set, the same switch succeeds and wifi_mode becomes "sta".
        special.findViewById(R.id.switchBtn).performClick();
        assertTrue(toasted(R.string.set_success));
        assertEquals("sta", AppRun.cameraSetting("wifi_mode"));
    }

    @Test
    public void tfCardSizesFormatAndDelete() throws Exception {
        joinCamera();
        // "hv" is set to "0018" before the TF screen is built.
        app().getSharedPreferences("zzService", 0).edit().putString("hv", "0018").commit();
        activity_TF_manager tf = screen(activity_TF_manager.class);
        ListView sum = tf.findViewById(R.id.sum);
        ListView category = tf.findViewById(R.id.category);
        // Sizes arrive after the screen opens. The total row ending in "GB" and category row 2 no
        // longer ending in two spaces mark the point where they are filled, and row 2 must not
        // start at 0B.
        assertTrue(AppRun.waitFor(() -> row(sum, 0).endsWith("GB") && !row(category, 2).endsWith("  "), 5000));
        assertFalse(row(category, 2).endsWith(" 0B"));

        // Category row 2 asks with the will_delete_photos text, and dialog_btn_1 confirms. Its
        // size then reads 0B, and deleting row 0 works the same way.
        category.performItemClick(null, 2, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.will_delete_photos),
                ((TextView) confirm.findViewById(R.id.dialog_login_tv_2)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_1).performClick();
        assertTrue(AppRun.waitFor(() -> row(category, 2).endsWith(" 0B"), 5000));
        category.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
        assertTrue(AppRun.waitFor(() -> row(category, 0).endsWith(" 0B"), 5000));

        ListView formate = tf.findViewById(R.id.formate);
        // Formatting is confirmed the same way. Its result dialog text is Go_formate_TF followed
        // by operation_success, and afterwards category row 1 also reads 0B.
        formate.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
        String done = app().getString(R.string.Go_formate_TF) + app().getString(R.string.operation_success);
        assertTrue(AppRun.waitFor(() -> done.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_login_tv_1)).getText().toString()), 5000));
        assertTrue(AppRun.waitFor(() -> row(category, 1).endsWith(" 0B"), 5000));
    }

    /**
     * Each row is a bare TextView. Calling getView with a null convertView builds it fresh, so the
     * text reflects the adapter's current data.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
