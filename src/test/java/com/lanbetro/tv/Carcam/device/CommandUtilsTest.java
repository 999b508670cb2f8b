/*
 * Sends three cloud commands to one bound camera through CommandUtils and reads back what the
 * cloud stored for it. The test checks the count and order of the stored commands.
 */
package com.lanbetro.tv.Carcam.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanbetro.tv.Carcam.AppRun;
import com.lanbetro.tv.Carcam.ui.device.utils.CommandUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cloud commands to a camera (CommandUtils): each reaches the cloud, which keeps it for that camera. */
@RunWith(RobolectricTestRunner.class)
public class CommandUtilsTest {

    /**
     * Each kept entry holds its payload in "msg" as Base64 of UTF-8 JSON, and the command name
     * sits in that JSON's "cmd" field.
     */
    private static String command(JSONArray kept, int i) {
        String msg = kept.getJSONObject(i).getString("msg");
        return JSON.parseObject(new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8)).getString("cmd");
    }

    @Test
    public void commandsAreKeptForTheirCamera() {
        String token = DeviceRun.loggedIn("13800008031");
        // The camera is bound straight through the cloud, so no camera link is needed to get a
        // hwcid.
        DeviceRun.bound(token, "SN-C1", "M-CAM-C1");
        final String cid = DeviceRun.cid(token, "SN-C1");
        CommandUtils.snapShot(cid, token);
        // Each wait ends before the next command is sent, so the stored order matches the send
        // order and indexes 0 to 2 can be checked.
        assertTrue(AppRun.waitFor(() -> DeviceRun.cloud("/device/msgs?id=" + cid).getJSONArray("data").size() == 1, 5000));
        CommandUtils.getBackVideo(cid, token);
        assertTrue(AppRun.waitFor(() -> DeviceRun.cloud("/device/msgs?id=" + cid).getJSONArray("data").size() == 2, 5000));
        CommandUtils.sendClose(cid, token);
        assertTrue(AppRun.waitFor(() -> DeviceRun.cloud("/device/msgs?id=" + cid).getJSONArray("data").size() == 3, 5000));
        JSONArray kept = DeviceRun.cloud("/device/msgs?id=" + cid).getJSONArray("data");
        assertEquals("snapshot", command(kept, 0));
        assertEquals("backvideo", command(kept, 1));
        assertEquals("close", command(kept, 2));
    }
}
