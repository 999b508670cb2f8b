/*
 * Sends commands to a device through ApiUtils.sendMsgToDevice. Each method serialises a command
 * bean to JSON with fastjson and Base64-encodes its default-charset bytes. The result becomes the
 * msg of an OnlieMsgEntity addressed to a one-element access-token array holding the device id.
 * That wrapper is serialised to JSON again and posted with the user token. Outcomes are only
 * logged and nothing is returned, so callers cannot tell success from failure; the class holds no
 * state.
 */
package com.lanbetro.tv.Carcam.ui.device.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.bean.G3Command;
import com.lanbetro.tv.Carcam.common.bean.OnlieMsgEntity;
import com.lanbetro.tv.Carcam.common.utils.Base64Utils;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.BackVideo;
import com.lanbetro.tv.Carcam.ui.device.entity.CloseCommand;
import com.lanbetro.tv.Carcam.ui.device.entity.CommonCmd;

public class CommandUtils {
    /**
     * Sends a G3Command with no fields set here, so its content comes wholly from the bean's
     * defaults.
     */
    public static void snapShot(String id, String usertoken) {
        G3Command mG3Command = new G3Command();
        String total_command = JSON.toJSONString(mG3Command);
        Log.d("zwh", "发送的命令原文" + total_command);
        // Base64 turns the command JSON into one plain string that can sit inside the outer JSON
        // without escaping.
        String content = Base64Utils.encode(total_command.getBytes());
        Log.d("zwh", "发送的内容" + content);
        OnlieMsgEntity mOnlieMsgEntity = new OnlieMsgEntity();

        mOnlieMsgEntity.setMsg(content);
        // The device id serves as the single token the message is addressed to. It is also passed
        // on its own to sendMsgToDevice.
        String[] list = {id};

        mOnlieMsgEntity.setAccess_tokens(list);
        String value = JSON.toJSONString(mOnlieMsgEntity);

        // The callback runs when the request completes, after this method has returned. On failure
        // only a log line is written: the exception and message are dropped and nothing is
        // retried.
        ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.d("zwh", "请求成功" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("zwh", "请求失败");

            }
        }, usertoken, id, value);
    }

    /**
     * Same pipeline as snapShot, carrying a default BackVideo command.
     */
    public static void getBackVideo(String id, String usertoken) {
        BackVideo mBackVideo = new BackVideo();
        String total_command = JSON.toJSONString(mBackVideo);
        Log.d("zwh", "发送的命令原文" + total_command);
        String content = Base64Utils.encode(total_command.getBytes());
        Log.d("zwh", "发送的内容" + content);
        OnlieMsgEntity mOnlieMsgEntity = new OnlieMsgEntity();

        mOnlieMsgEntity.setMsg(content);
        String[] list = {id};

        mOnlieMsgEntity.setAccess_tokens(list);
        String value = JSON.toJSONString(mOnlieMsgEntity);

        ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.d("zwh", "请求成功" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("zwh", "请求失败");

            }
        }, usertoken, id, value);
    }

    /**
     * Sends a switch command with the given cmd and value using fixed tokens.
     *
     * @param cmd
     * @param value
     */
    public static void OpenSwitch(int cmd, int value) {
        // Target and user token are constants rather than parameters, so every call goes to the
        // same id with the same token.
        String id = "YOUR_DEVICE_TOKEN";
        String usertoken = "YOUR_USER_TOKEN";

        // Only this command takes its contents from arguments: OpenSwitch(3, 1) encodes a
        // CommonCmd with cmd 3 and value 1.
        CommonCmd switchCmd = new CommonCmd();
        switchCmd.setCmd(cmd);
        switchCmd.setValue(value);

        // Builds and encodes the JSON in one step, so only the Base64 form is logged here.
        String content = Base64Utils.encode(JSON.toJSONString(switchCmd).getBytes());
        Log.d("zwh", "发送的内容" + content);
        OnlieMsgEntity mOnlieMsgEntity = new OnlieMsgEntity();

        mOnlieMsgEntity.setMsg(content);
        String[] list = {id};

        mOnlieMsgEntity.setAccess_tokens(list);
        String mStrValue = JSON.toJSONString(mOnlieMsgEntity);

        ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.d("zwh", "请求成功" + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("zwh", "请求失败");

            }
        }, usertoken, id, mStrValue);
    }

    /**
     * Same pipeline, carrying a default CloseCommand.
     */
    public static void sendClose(String id, String usertoken) {
        CloseCommand mCloseCommand = new CloseCommand();
        String total_command = JSON.toJSONString(mCloseCommand);
        Log.d("zwh", "发送的命令原文" + total_command);
        String content = Base64Utils.encode(total_command.getBytes());
        Log.d("zwh", "发送的内容" + content);
        OnlieMsgEntity mOnlieMsgEntity = new OnlieMsgEntity();

        mOnlieMsgEntity.setMsg(content);
        String[] list = {id};

        mOnlieMsgEntity.setAccess_tokens(list);
        String value = JSON.toJSONString(mOnlieMsgEntity);

        ApiUtils.sendMsgToDevice(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.d("zwh", "请求成功" + responseInfo.result);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("zwh", "请求失败");

            }
        }, usertoken, id, value);

    }


}
