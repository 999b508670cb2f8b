/*
 * Checks the stored user from a login reply through logout, and the phone and raw-GPS helpers that
 * the screens rely on.
 */
package com.lanbetro.tv.Carcam;

import com.amap.api.maps.model.LatLng;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored user and the phone and GPS formats the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserAndFormatsTest {

    @Test
    public void userStateFromLoginReplyToLogout() throws Exception {
        PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        assertFalse(prefs.ifUserIsLogined());
        JSONObject reply = new JSONObject("{\"ok\":\"1\",\"token\":\"t-1\",\"data\":"
                + "{\"id\":\"7\",\"tel\":\"13800138000\",\"name\":\"老王\",\"sex\":\"1\",\"icon\":\"http://media.example/a.jpg\"}}");
        // saveUserInfo takes the reply's data object, the whole reply for its token, and the phone
        // as typed with spaces. The phone is stored without the spaces, and reads back the same
        // under getPhone and under the raw userphone key.
        prefs.saveUserInfo(reply.getJSONObject("data"), reply, "138 0013 8000");
        assertTrue(prefs.ifUserIsLogined());
        assertEquals("13800138000", prefs.getPhone());
        assertEquals("13800138000", prefs.getString("userphone", null));
        assertEquals("t-1", prefs.getToken());
        assertEquals("老王", prefs.getUserName());
        // The reply's name fills both the name and the nickname, and its icon fills both
        // getImage_url and the raw userhead key.
        assertEquals("老王", prefs.getNickName());
        assertEquals("http://media.example/a.jpg", prefs.getImage_url());
        assertEquals("http://media.example/a.jpg", prefs.getString("userhead", null));

        prefs.logout();
        assertFalse(prefs.ifUserIsLogined());
        assertNull(prefs.getToken());
        assertNull(prefs.getUserName());
    }

    @Test
    public void phoneChecksAndFormats() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty("  "));
        assertTrue(StringUtil.isMobileNO("13800138000"));
        // A ten-digit number fails, and so does an eleven-digit one with a leading 2.
        assertFalse(StringUtil.isMobileNO("1380013800"));
        assertFalse(StringUtil.isMobileNO("23800138000"));
        // Eleven digits are split into groups of 3, 4 and 4 by spaces, and formatPhoneex takes the
        // spaces out again.
        assertEquals("138 0013 8000", StringUtil.formatPhone("13800138000"));
        assertEquals("13800138000", StringUtil.formatPhoneex(StringUtil.formatPhone("13800138000")));
    }

    @Test
    public void rawGpsToDegrees() {
        // Raw values run degrees and minutes together: 2232.5000 is 22 + 32.5/60 = 22.541667, and
        // 11403.0000 is 114 + 3/60 = 114.05.
        LatLng north = SomeUtils.turnRawToGaodeLatLng("2232.5000", "11403.0000", "N", "E");
        assertEquals(22.541667, north.latitude, 1e-6);
        assertEquals(114.05, north.longitude, 1e-6);
        // S and W negate the result: 33 + 52/60 gives -33.866667, and 151 + 12.6/60 gives -151.21.
        LatLng south = SomeUtils.turnRawToGaodeLatLng("3352.0000", "15112.6000", "S", "W");
        assertEquals(-33.866667, south.latitude, 1e-6);
        assertEquals(-151.21, south.longitude, 1e-6);
    }
}
