/*
 * Runs the account screens against the cloud from AppRun.cloud(): the personal tab and its rows,
 * the logged-out tab, the profile editor with avatar, name and sex, logout, the identity form, the
 * QR code screen, and the help and about pages. setUp makes a fresh phone number, points the app's
 * ip at the camera host and deletes the stored avatar file, so no test sees another test's avatar.
 * Screens are driven by clicks, and what they open is read back with AppRun.nextScreen. A screen
 * opened for a result is run and answered through answer.
 */
package com.lanbetro.tv.Carcam.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.about.activity_about_mehome;
import com.lanbetro.tv.Carcam.ui.about.activity_web;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.setting.activity_editname;
import com.lanbetro.tv.Carcam.ui.setting.activity_identity;
import com.lanbetro.tv.Carcam.ui.setting.activity_sex_type;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.TabPersion;
import com.lanbetro.tv.Carcam.ui.tab.TabPersionSpecificEx;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_List_Activity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ZhiFuDialog;
import com.lanbetro.tv.Carcam.ui.zcode.MyCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.VLCApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: the personal tab, the profile editor, identity, my QR code, about and help. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Static, so it keeps counting across the tests of a run; setUp increments it before each use.
     */
    private static int users;
    /** A new user for each test, as the cloud stand-in keeps its users for the whole run. */
    private String PHONE;
    private PreferencesUtil prefs;

    @Before
    public void setUp() {
        AppRun.cloud();
        // The prefix 136123 plus the counter padded to five digits gives eleven digits; the first
        // test's number ends in 00001.
        PHONE = String.format("136123%05d", ++users);
        VLCApplication.getInstrance().ip = AppRun.cameraHost();
        prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        // With the old avatar file gone, the waits on its length can only pass once it has been
        // written afresh.
        new File(Constant.SDPath.PATH_PROFILE_IMAGE).delete();
    }

    /**
     * A 64 by 64 bitmap of one colour, so that pictures from different steps can be told apart.
     */
    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The user, logged in, with an avatar uploaded through the app's own avatar upload. */
    private String loggedInWithAvatar() throws IOException {
        AppRun.loggedIn(PHONE);
        File f = new File(Constant.SDPath.PATH_PROFILE_IMAGE);
        f.getParentFile().mkdirs();
        // The JPEG is written to PATH_PROFILE_IMAGE, the file the app's avatar upload sends.
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final String[] reply = new String[1];
        // The reply's data.icon is the URL the cloud stored, and it is saved as userhead.
        ApiUtils.UploadImage(PHONE, AppRun.stringCallBack(reply, 0));
        assertTrue(AppRun.waitFor(() -> reply[0] != null, 10000));
        String icon = com.alibaba.fastjson.JSON.parseObject(reply[0]).getJSONObject("data").getString("icon");
        prefs.setString("userhead", icon);
        // Removing the file means the personal tab must download the avatar back into it.
        f.delete();
        return icon;
    }

    private static byte[] read(File f) throws IOException {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    private TabPersion personalTab(MainActivity main) {
        main.findViewById(R.id.tabRl3).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The personal page is the third fragment, reached through the third tab; idling commits
        // the transaction.
        return (TabPersion) main.fragments.get(2);
    }

    private static String clickRow(MainActivity main, TabPersion tab, int position) {
        ListView lv = tab.getView().findViewById(R.id.lv);
        // Position and id are given the same value. The started Intent's class is returned, or
        // null when the row opened nothing.
        lv.performItemClick(null, position, position);
        Intent next = AppRun.nextScreen(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void personalTabShowsUserAndOpensItsRows() throws Exception {
        String icon = loggedInWithAvatar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPersion tab = personalTab(main);
        TextView name = ReflectionHelpers.getField(tab, "user_name");
        // The tab shows the prefix plus the phone's last four digits, for example 0001 in the
        // first test.
        assertEquals("用户" + PHONE.substring(7), name.getText().toString());
        File local = new File(Constant.SDPath.PATH_PROFILE_IMAGE);
        // The tab downloads the avatar to PATH_PROFILE_IMAGE, and its bytes must match what the
        // icon URL serves.
        assertTrue(AppRun.waitFor(() -> local.length() > 0, 10000));
        assertArrayEquals(AppRun.get(icon), read(local));

        // Rows 1 to 5 open traffic, identity, help (activity_web with type 2), my code with the
        // phone as an extra, and about. Tapping the name opens the profile editor.
        assertEquals(Traffic_List_Activity.class.getName(), clickRow(main, tab, 1));
        assertEquals(activity_identity.class.getName(), clickRow(main, tab, 2));
        ListView lv = tab.getView().findViewById(R.id.lv);
        lv.performItemClick(null, 3, 3);
        Intent web = AppRun.nextScreen(main);
        assertEquals(activity_web.class.getName(), web.getComponent().getClassName());
        assertEquals(2, web.getIntExtra("type", 0));
        lv.performItemClick(null, 4, 4);
        Intent code = AppRun.nextScreen(main);
        assertEquals(MyCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(PHONE, code.getStringExtra(MyCodeActivity.PHONE));
        assertEquals(activity_about_mehome.class.getName(), clickRow(main, tab, 5));
        name.performClick();
        assertEquals(TabPersionSpecificEx.class.getName(), AppRun.nextScreen(main).getComponent().getClassName());

        // a picture a sign-in left becomes the avatar
        File signIn = new File(main.getFilesDir(), "image/mehome");
        // A file at image/mehome under the files dir, holding the downloaded avatar, is what
        // complete then shows.
        signIn.getParentFile().mkdirs();
        Files.write(signIn.toPath(), read(local));
        ImageView avatar = ReflectionHelpers.getField(tab, "profile_picture");
        // Pausing the loader keeps the display request pending, so the view's loading URI can
        // still be read; the loader is resumed right after.
        ImageLoader.getInstance().pause();
        tab.complete(58);
        shadowOf(main.getMainLooper()).idle();
        String loading = ImageLoader.getInstance().getLoadingUriForView(avatar);
        ImageLoader.getInstance().resume();
        assertTrue(String.valueOf(loading), String.valueOf(loading).startsWith("file://" + signIn.getPath()));

        // scrolled back down from the top, the title bar shows again
        View header = ReflectionHelpers.getField(tab, "mHeaderContainer");
        View title = ReflectionHelpers.getField(tab, "title_when_scroll");
        // With the header fully in view the title bar stays hidden. Once the header is moved 300
        // pixels up past the top, the next scroll shows the title bar.
        header.layout(0, 0, 720, 400);
        tab.onScroll(lv, 0, 1, lv.getCount());
        assertEquals(View.GONE, title.getVisibility());
        header.layout(0, -300, 720, 100);
        tab.onScroll(lv, 1, 1, lv.getCount());
        assertEquals(View.VISIBLE, title.getVisibility());

        // a rebuilt page is on the bus once
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Detaching the fragment must take it off the default EventBus, and attaching it must put
        // it back.
        assertFalse(EventBus.getDefault().isRegistered(tab));
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(tab));
    }

    @Test
    public void loggedOutTabAsksForTheSmsLogin() {
        prefs.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabPersion tab = personalTab(main);
        TextView name = ReflectionHelpers.getField(tab, "user_name");
        assertEquals("未登陆", name.getText().toString());
        // With no user, the name reads as not logged in, and both row 1 and the name open
        // activity_rewrite_login. That screen is an activity_forget_pwd with the phone field.
        assertEquals(activity_rewrite_login.class.getName(), clickRow(main, tab, 1));
        name.performClick();
        Intent login = AppRun.nextScreen(main);
        assertEquals(activity_rewrite_login.class.getName(), login.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(activity_rewrite_login.class, login).setup().get();
        assertTrue(screen instanceof activity_forget_pwd);
        assertNotNull(screen.findViewById(R.id.telephone));
    }

    /** Runs the screen a profile row opened, as the user would, and hands its result back. */
    private void answer(Activity from, Class<? extends Activity> cls, java.util.function.Consumer<Activity> use) {
        // Builds the opened screen from the Intent that started it, lets the caller act on it,
        // then requires it to finish. It delivers the screen's result code and Intent back to the
        // opener.
        Intent opened = AppRun.nextScreen(from);
        assertEquals(cls.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, opened).setup().get();
        use.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void profileEditorUploadsAvatarAndSavesNameAndSex() throws Exception {
        AppRun.loggedIn(PHONE);
        TabPersionSpecificEx tps = Robolectric.buildActivity(TabPersionSpecificEx.class).setup().get();
        assertEquals(PHONE, ((TextView) tps.findViewById(R.id.tv_phone)).getText().toString());

        // Tapping the avatar row opens a chooser dialog. Its camera entry starts
        // ACTION_IMAGE_CAPTURE for a result, which is answered here with a bitmap under the data
        // extra.
        tps.findViewById(R.id.l1).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        AppRun.withText(choose.getWindow().getDecorView(), "拍照").performClick();
        Intent camera = shadowOf(tps).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(tps).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)));
        // The captured bitmap is uploaded and the returned URL is stored; the wait is for a URL
        // with the avatar prefix.
        assertTrue(AppRun.waitFor(() -> String.valueOf(prefs.getImage_url()).startsWith("http://cdn.upload.example/avatar/"), 10000));

        // a picture from the document picker (a content URI with no file path) is the one saved
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A content URI with no file path, so the screen must read the picture through the
        // ContentResolver. The saved avatar then has exactly the PNG's length.
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        shadowOf(tps.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png.toByteArray()));
        tps.findViewById(R.id.l1).performClick();
        AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        shadowOf(tps).receiveResult(shadowOf(tps).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
        File avatar = new File(Constant.SDPath.PATH_PROFILE_IMAGE);
        assertTrue(AppRun.waitFor(() -> avatar.length() == png.size(), 5000));

        tps.findViewById(R.id.edtNameLy).performClick();
        // Name and sex are set through their own screens. Position 0 of the sex list is shown on
        // the editor and saved as sex 2.
        answer(tps, activity_editname.class, s -> {
            ((EditText) s.findViewById(R.id.nameTv)).setText("老王");
            s.findViewById(R.id.rightTvBtn).performClick();
        });
        tps.findViewById(R.id.selRl).performClick();
        answer(tps, activity_sex_type.class, s -> {
            ListView sexes = s.findViewById(R.id.listview);
            sexes.performItemClick(null, 0, 0);
        });
        assertEquals("女", ((TextView) tps.findViewById(R.id.tv_sex)).getText().toString());

        // Saving finishes the screen with a success toast. The stored image URL now serves the PNG
        // from the picker, not the camera picture.
        tps.findViewById(R.id.rightTvBtn).performClick();
        assertTrue(AppRun.waitFor(tps::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老王", prefs.getUserName());
        assertEquals("2", prefs.getString("sex", null));
        assertTrue(prefs.getImage_url().startsWith("http://cdn.upload.example/avatar/"));
        assertArrayEquals(png.toByteArray(), AppRun.get(prefs.getImage_url()));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheLogin() {
        AppRun.loggedIn(PHONE);
        TabPersionSpecificEx tps = Robolectric.buildActivity(TabPersionSpecificEx.class).setup().get();
        // logout(null) only opens a confirm dialog. Its second button clears the token and login
        // state, opens the SMS login and finishes the editor.
        tps.logout(null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_2).performClick();
        assertFalse(prefs.ifUserIsLogined());
        assertEquals(null, prefs.getToken());
        assertEquals(activity_forget_pwd.class.getName(), AppRun.nextScreen(tps).getComponent().getClassName());
        assertTrue(tps.isFinishing());
    }

    @Test
    public void identityChecksThenSavesToTheCloudAndThePrefs() {
        AppRun.loggedIn(PHONE);
        activity_identity id = Robolectric.buildActivity(activity_identity.class).setup().get();
        EditText name = id.findViewById(R.id.nameedt);
        EditText card = id.findViewById(R.id.identityedt);
        // The name field keeps only the Chinese characters, so the mixed input reads back as one
        // character, which fails the two-character minimum.
        name.setText("Wang王");
        assertEquals("王", name.getText().toString());
        id.findViewById(R.id.rightTvBtn).performClick();
        assertEquals("至少需要2个汉字", ShadowToast.getTextOfLatestToast());
        name.setText("王小明");
        // A ten-digit card number is rejected, and the message asks for 15 or 18 digits.
        card.setText("1101011990");
        id.findViewById(R.id.rightTvBtn).performClick();
        assertEquals("请输入15位或18位身份证号码", ShadowToast.getTextOfLatestToast());
        card.setText("110101199001011234");

        id.findViewById(R.id.zhifubaotv).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        View wheel = pay.findViewById(R.id.loopView);
        // Idling lays out the dialog, so the wheel has a height to aim the touch at.
        shadowOf(id.getMainLooper()).idle();
        // A down and an up 50 ms apart at the same point form a tap below the wheel's centre. The
        // wheel then settles on the bank that the next check names.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 7f;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(AppRun.waitFor(() -> "工商银行".equals(((ZhiFuDialog) pay).getSelString()), 3000));
        pay.findViewById(R.id.okBtn).performClick();
        // Choosing a bank puts its name and a colon on the field and shows the card number field.
        assertEquals("工商银行:", ((TextView) id.findViewById(R.id.zhifubaotv)).getText().toString());
        assertEquals(View.VISIBLE, id.findViewById(R.id.bankEdt).getVisibility());
        ((EditText) id.findViewById(R.id.bankEdt)).setText("6222020202020202");

        id.findViewById(R.id.rightTvBtn).performClick();
        assertTrue(AppRun.waitFor(id::isFinishing, 10000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Values are stored under the phone plus name, cardid, paytype and paytid. A new screen
        // reads them back, showing bankEdt and hiding zhifubaoEdt.
        assertEquals("王小明", prefs.getString(PHONE + "name", null));
        assertEquals("110101199001011234", prefs.getString(PHONE + "cardid", null));
        assertEquals("工商银行:", prefs.getString(PHONE + "paytype", null));
        assertEquals("6222020202020202", prefs.getString(PHONE + "paytid", null));

        activity_identity again = Robolectric.buildActivity(activity_identity.class).setup().get();
        assertEquals("王小明", ((EditText) again.findViewById(R.id.nameedt)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bankEdt).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.zhifubaoEdt).getVisibility());
    }

    @Test
    public void identityShowsTheCloudsRefusal() {
        AppRun.loggedIn(PHONE);
        activity_identity id = Robolectric.buildActivity(activity_identity.class).setup().get();
        ((EditText) id.findViewById(R.id.nameedt)).setText("王小明");
        ((EditText) id.findViewById(R.id.identityedt)).setText("11010119900101123A");
        ((EditText) id.findViewById(R.id.zhifubaoEdt)).setText(PHONE);
        // The card number ends in a letter, yet the screen still sends it. The cloud's refusal
        // arrives as a toast, the screen finishes, and no card is stored.
        id.findViewById(R.id.rightTvBtn).performClick();
        assertTrue(AppRun.waitFor(id::isFinishing, 10000));
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, prefs.getString(PHONE + "cardid", null));
    }

    /**
     * Reads the bitmap's pixels as ARGB ints and decodes them as a QR code with ZXing, returning
     * its text.
     */
    private static String decode(Bitmap code) throws Exception {
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
    }

    private static Bitmap shownCode(MyCodeActivity screen) {
        ImageView img = screen.findViewById(R.id.code_img);
        // The code is drawn asynchronously, so this waits until the ImageView holds a bitmap.
        assertTrue(AppRun.waitFor(() -> img.getDrawable() instanceof BitmapDrawable, 10000));
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void myCodeDrawsThePhoneWithTheAvatarAndSavesIt() throws Exception {
        loggedInWithAvatar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCodeActivity.class).putExtra(MyCodeActivity.PHONE, PHONE);
        MyCodeActivity screen = Robolectric.buildActivity(MyCodeActivity.class, intent).setup().get();
        // With an avatar set, the code encodes the phone; the next test shows that an empty
        // userhead makes it encode the stored userid instead.
        assertEquals(PHONE, decode(shownCode(screen)));

        File saved = new File(Constant.SDPath.PATH_SYSTEM_IMG + PHONE + ".jpg");
        saved.delete();
        // The save button writes the phone plus .jpg into PATH_SYSTEM_IMG. The old file is deleted
        // first, so isFile proves a new write.
        screen.findViewById(R.id.rightTvBtn).performClick();
        assertTrue(saved.isFile());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCodeWithoutAvatarDrawsTheUserId() throws Exception {
        AppRun.loggedIn(PHONE);
        prefs.setString("userhead", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCodeActivity.class).putExtra(MyCodeActivity.PHONE, PHONE);
        MyCodeActivity screen = Robolectric.buildActivity(MyCodeActivity.class, intent).setup().get();
        assertEquals(prefs.getString("userid", null), decode(shownCode(screen)));
    }

    @Test
    public void helpAndAboutShowWhatTheirNamesSay() {
        Intent help = new Intent(RuntimeEnvironment.getApplication(), activity_web.class).putExtra("type", 2);
        activity_web web = Robolectric.buildActivity(activity_web.class, help).setup().get();
        assertEquals("使用帮助", ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
        // Type 2 gives the page the help title and loads ApiUtils.URL_HELP in its WebView. The
        // about page shows its own title and version line.
        assertEquals(ApiUtils.URL_HELP, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        activity_about_mehome about = Robolectric.buildActivity(activity_about_mehome.class).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
    }
}
