/*
 * Runs the SMS login screen against the cloud that AppRun.cloud() starts. It covers the phone
 * checks, a sent code and its countdown, a wrong code and then a right one, and the identity data
 * the cloud hands back on login. Each test builds a fresh screen, and tearDown stops the screen's
 * timer before destroying it.
 */
package com.lanbetro.tv.Carcam.cloud;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SMS login (activity_forget_pwd) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<activity_forget_pwd> controller;
    private activity_forget_pwd login;
    private PreferencesUtil prefs;

    @Before
    public void setUp() {
        AppRun.cloud();
        prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(activity_forget_pwd.class).setup();
        login = controller.get();
    }

    /** The screen's countdown timer outlives it and keeps posting; a closed screen's run is over. */
    @After
    public void tearDown() {
        // Read from the screen's private timer field, so renaming that field breaks this teardown.
        java.util.Timer timer = ReflectionHelpers.getField(login, "timer");
        if (timer != null) {
            timer.cancel();
        }
        controller.pause().stop().destroy();
    }

    private TextView text(int id) {
        return login.findViewById(id);
    }

    /**
     * Types the phone and calls the next-step handler directly with a null View.
     */
    private void nextStep(String phone) {
        ((EditText) login.findViewById(R.id.telephone)).setText(phone);
        login.onNextStep(null);
    }

    @Test
    public void phoneChecksShowTheErrorLine() {
        // An empty phone gets one message. Seven digits, and eleven digits that fail the mobile
        // check, get the other message, and no code is sent for the latter.
        nextStep("");
        assertEquals("请输入手机号码", text(R.id.errorTv1).getText().toString());
        nextStep("1380013");
        assertEquals("输入正确的手机号", text(R.id.errorTv1).getText().toString());
        nextStep("12345678901");
        assertEquals("输入正确的手机号", text(R.id.errorTv1).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.errorTv1).getVisibility());
        assertNull(AppRun.smsCode("12345678901"));
    }

    @Test
    public void codeSentWithCountdownThenWrongCodeThenLogin() {
        String phone = "13912345678";
        nextStep(phone);
        assertTrue(AppRun.waitFor(() -> text(R.id.errorTv).getText().toString().equals("验证码已发送，请注意查收"), 10000));
        // The pattern accepts 30, 29 or 28 seconds, so a little time may pass before the check.
        assertTrue(AppRun.waitFor(() -> text(R.id.tv_send_code).getText().toString().matches(".*(30|29|28)s.*"), 5000));
        String code = AppRun.smsCode(phone);
        assertNotNull(code);

        // Four digits chosen to differ from the real code.
        String wrong = code.equals("0000") ? "1111" : "0000";
        ((EditText) login.findViewById(R.id.pwd2)).setText(wrong);
        // The code field is checked as it is typed, with no button, and a wrong code stores no
        // phone.
        assertTrue(AppRun.waitFor(() -> text(R.id.errorTv).getText().toString().equals("验证码错误"), 10000));
        assertNull(prefs.getPhone());

        ((EditText) login.findViewById(R.id.pwd2)).setText(code);
        assertTrue(AppRun.waitFor(() -> login.isFinishing(), 10000));
        assertEquals(MainActivity.class.getName(), AppRun.nextScreen(login).getComponent().getClassName());
        assertEquals(phone, prefs.getPhone());
        assertNotNull(prefs.getToken());
        // A new user's name is the prefix plus the phone's last four digits.
        assertEquals("用户5678", prefs.getUserName());
    }

    @Test
    public void loginStoresTheRealNameTheCloudKeeps() {
        String phone = "13700001111";
        // Logs in, stores identity data with the cloud, then logs out so that only the cloud keeps
        // the data.
        AppRun.loggedIn(phone);
        final String[] reply = new String[1];
        ApiUtils.upBankInfo(prefs.getToken(), "李四", "110101199001011234", "lisi@example.com",
                AppRun.stringCallBack(reply, 0));
        assertTrue(AppRun.waitFor(() -> reply[0] != null, 10000));
        prefs.logout();

        nextStep(phone);
        assertTrue(AppRun.waitFor(() -> AppRun.smsCode(phone) != null, 10000));
        ((EditText) login.findViewById(R.id.pwd2)).setText(AppRun.smsCode(phone));
        assertTrue(AppRun.waitFor(() -> login.isFinishing(), 10000));
        // The next login copies that data into preferences under the phone plus name, cardid and
        // paytid.
        assertEquals("李四", prefs.getString(phone + "name", null));
        assertEquals("110101199001011234", prefs.getString(phone + "cardid", null));
        assertEquals("lisi@example.com", prefs.getString(phone + "paytid", null));
    }
}
