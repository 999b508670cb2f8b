package com.lanbetro.tv.Carcam.framework.net;

import android.util.Log;

import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

/**
 * The app's requests to the cloud service and to the camera's web server. Replies arrive in
 * the caller's xUtils callback (or Qiniu handler, or LoadSystemIniListener).
 * SHELL: no request is sent yet and no callback is called.
 */
public class ApiUtils {
    private static final String TAG = "ApiUtils";

    private static void notYet(String name) {
        Log.e(TAG, name + " : not available yet");
    }

    /* ------------------------------ account ------------------------------ */

    /** Sends the SMS login code to the phone. */
    public static void SendCode(String phone, RequestCallBack<String> callBack) {
        notYet("SendCode");
    }

    /** Logs in with the phone, the SMS code and the token SendCode returned. */
    public static void VerfiLogin(String phone, String code, String loginToken, RequestCallBack<String> callBack) {
        notYet("VerfiLogin");
    }

    public static void getUserInfo(String token, RequestCallBack<String> callBack) {
        notYet("getUserInfo");
    }

    /** Saves sex and nickname; image is the new avatar or null. */
    public static void fixUserInfo(String token, String sex, String name, File image, RequestCallBack<String> callBack) {
        notYet("fixUserInfo");
    }

    /** Uploads the avatar at Constant.SDPath.PATH_PROFILE_IMAGE for the phone. */
    public static void UploadImage(String phone, RequestCallBack<String> callBack) {
        notYet("UploadImage");
    }

    public static void upBankInfo(String token, String realName, String idCard, String payAccount, RequestCallBack<String> callBack) {
        notYet("upBankInfo");
    }

    /* ------------------------------ uploads ------------------------------ */

    public static void getQiNiuToken(RequestCallBack<String> callBack, String userphone) {
        notYet("getQiNiuToken");
    }

    public static void uploadToQiNiu(File file, String key, String upToken, UpCompletionHandler handler) {
        notYet("uploadToQiNiu");
    }

    public static void uploadToQiNiuEx(File file, String key, String upToken, UpCompletionHandler handler, UploadOptions options) {
        notYet("uploadToQiNiuEx");
    }

    /* ------------------------------ traffic reports ------------------------------ */

    public static void getTrafficType(RequestCallBack<String> callBack) {
        notYet("getTrafficType");
    }

    public static void getTrafficListex(RequestCallBack<String> callBack, String token, int page) {
        notYet("getTrafficListex");
    }

    public static void upTraffic(String token, String carType, String chepai, String trafficType, String gps,
                                 String address, String time, String imgurls, String videoUrl,
                                 RequestCallBack<String> callBack) {
        notYet("upTraffic");
    }

    public static void postTrafic(String token, String carType, String chepai, String gps, String time,
                                  String trafficType, String imgurls, String videoUrl, String xinqing,
                                  String address, RequestCallBack<String> callBack) {
        notYet("postTrafic");
    }

    /* ------------------------------ share square ------------------------------ */

    public static void getSquareTop(RequestCallBack<String> callBack) {
        notYet("getSquareTop");
    }

    public static void GetShareType(RequestCallBack<String> callBack) {
        notYet("GetShareType");
    }

    public static void GetSquareListWithType(RequestCallBack<String> callBack, int page, int cid) {
        notYet("GetSquareListWithType");
    }

    public static void SendShareData(RequestCallBack<String> callBack, String uid, String desc, String url,
                                     String cid, String address, String image, String from, String gps,
                                     String type) {
        notYet("SendShareData");
    }

    /* ------------------------------ camera settings ------------------------------ */

    public static void getResolutionList(RequestCallBack<String> callBack) {
        notYet("getResolutionList");
    }

    /* ------------------------------ bound devices ------------------------------ */

    public static void bindMachine(String token, String sn, String mac, String name, String hw,
                                   RequestCallBack<String> callBack) {
        notYet("bindMachine");
    }

    public static void getbindMachineList(String token, RequestCallBack<String> callBack) {
        notYet("getbindMachineList");
    }

    public static void getDevicesStatus(String sign, String pageSize, String page, String cidsJson,
                                        RequestCallBack<String> callBack) {
        notYet("getDevicesStatus");
    }

    public static void unBindMachine(String token, String sn, RequestCallBack<String> callBack) {
        notYet("unBindMachine");
    }

    /** Adds the person read from a scanned code ("a,b": its two parts) to the device. */
    public static void addPersion(String token, String sn, String info0, String info1, RequestCallBack<String> callBack) {
        notYet("addPersion");
    }

    public static void sendMsgToDevice(RequestCallBack<String> callBack, String usertoken, String deviceId, String jsonBody) {
        notYet("sendMsgToDevice");
    }

    /* ------------------------------ the camera's web server ------------------------------ */

    /** GET of one of the camera's list pages (ini.htm?cmd=...). */
    public static void GetMachineVideoList(RequestCallBack<String> callBack, String url) {
        notYet("GetMachineVideoList");
    }

    /** Fetches the camera's system.ini into Constant.SDPath.PATH_SYSTEM_INI. */
    public static void GoDownloadSystemIni(LoadSystemIniListener listener) {
        notYet("GoDownloadSystemIni");
    }
}
