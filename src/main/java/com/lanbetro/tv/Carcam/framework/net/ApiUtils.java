/*
 * Builds each cloud or camera request as form, query-string or JSON parameters and sends it
 * through a new xUtils HttpUtils, passing the caller's callback along. Most calls go through the
 * private post and get helpers. Uploads of files to Qiniu instead share one UploadManager, created
 * lazily. The camera's system.ini is downloaded to a temporary file, which then takes the place of
 * the saved copy before the listener is told.
 */
package com.lanbetro.tv.Carcam.framework.net;

import android.util.Log;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.videolan.libvlc.VLCApplication;

import java.io.File;

/**
 * The app's requests to the cloud service and to the camera's web server. Replies arrive in
 * the caller's xUtils callback (or Qiniu handler, or LoadSystemIniListener), on the main thread.
 */
public class ApiUtils {
    private static final String TAG = "ApiUtils";

    /** The app server: account, uploads' tokens, traffic reports, devices. */
    public static final String HOST_APP = "http://camera.service.example/";
    /** The share service: the square and the shares. */
    public static final String HOST_SHARE = "http://api.share.example/app/";
    /** Qiniu's upload host (form uploads); uploaded files are served back by key from the CDN hosts. */
    public static final String QINIU_UP_HOST = "cdn.upload.example";

    /**
     * No method in this class uses these four constants; they are public for callers that build
     * their own requests or pages.
     */
    public static final String URL_HARD_VERSION = HOST_APP + "device/hardversion";
    public static final String URL_UPLOAD_MACHINE_INFO = HOST_APP + "device/upinfo";
    public static final String URL_HW_LIST = HOST_APP + "device/hwlist";
    /** The user help page (activity_web type 2). */
    public static final String URL_HELP = HOST_APP + "web/help";

    /**
     * Shared by every Qiniu upload. It is built on first use by uploadManager() and kept for the
     * life of the process, so its configuration is fixed once built.
     */
    private static UploadManager uploadManager;

    /**
     * Each request gets a new HttpUtils, so no state is shared between calls. The method returns
     * at once and the reply arrives later through callBack.
     */
    private static void post(String url, RequestParams params, RequestCallBack<String> callBack) {
        Log.e(TAG, "POST " + url);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    /**
     * Only GetSquareListWithType passes parameters here, and it builds them as query-string
     * parameters; the other GET calls pass null.
     */
    private static void get(String url, RequestParams params, RequestCallBack<String> callBack) {
        Log.e(TAG, "GET " + url);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    /* ------------------------------ account ------------------------------ */

    /** Sends the SMS login code to the phone. */
    public static void SendCode(String phone, RequestCallBack<String> callBack) {
        // The phone is sent exactly as given, without trimming or a format check.
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", phone);
        post(HOST_APP + "user/sendcode", params, callBack);
    }

    /** Logs in with the phone, the SMS code and the token SendCode returned. */
    public static void VerfiLogin(String phone, String code, String loginToken, RequestCallBack<String> callBack) {
        // loginToken goes under the field name token, the same name the later calls use for the
        // user's token.
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("code", code);
        params.addBodyParameter("token", loginToken);
        post(HOST_APP + "user/login", params, callBack);
    }

    public static void getUserInfo(String token, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        post(HOST_APP + "user/info", params, callBack);
    }

    /** Saves sex and nickname; image is the new avatar or null. */
    public static void fixUserInfo(String token, String sex, String name, File image, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("name", name);
        // The avatar part is added only for an existing regular file; with null or a missing path
        // only the text fields are saved.
        if (image != null && image.isFile()) {
            params.addBodyParameter("image", image);
        }
        post(HOST_APP + "user/fix", params, callBack);
    }

    /** Uploads the avatar at Constant.SDPath.PATH_PROFILE_IMAGE for the phone. */
    public static void UploadImage(String phone, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", phone);
        // The file is read from the fixed profile path when the request is sent, so the image must
        // be written there before this call.
        params.addBodyParameter("image", new File(Constant.SDPath.PATH_PROFILE_IMAGE));
        post(HOST_APP + "user/uphead", params, callBack);
    }

    public static void upBankInfo(String token, String realName, String idCard, String payAccount, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("name", realName);
        params.addBodyParameter("cardid", idCard);
        params.addBodyParameter("payid", payAccount);
        post(HOST_APP + "user/bank", params, callBack);
    }

    /* ------------------------------ uploads ------------------------------ */

    /** The Qiniu upload token for the user with this phone: {ok, key (the token), msg}. */
    public static void getQiNiuToken(RequestCallBack<String> callBack, String userphone) {
        // The token in this reply is what the upload methods below take as upToken.
        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", userphone);
        post(HOST_APP + "upload/token", params, callBack);
    }

    /**
     * Synchronized so that two threads asking at once cannot build two managers; the null check
     * sits inside the lock.
     */
    private static synchronized UploadManager uploadManager() {
        if (uploadManager == null) {
            // Uploads go to one fixed upload host over plain HTTP, rather than to a region looked
            // up at run time.
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{QINIU_UP_HOST}))
                    .useHttps(false)
                    // every file goes up in one form upload
                    .putThreshhold(Integer.MAX_VALUE)
                    .build();
            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }

    /**
     * Same as uploadToQiNiuEx with null options.
     */
    public static void uploadToQiNiu(File file, String key, String upToken, UpCompletionHandler handler) {
        uploadToQiNiuEx(file, key, upToken, handler, null);
    }

    /**
     * key names the stored object on Qiniu. The result reaches the handler later; this method
     * itself returns nothing.
     */
    public static void uploadToQiNiuEx(File file, String key, String upToken, UpCompletionHandler handler, UploadOptions options) {
        Log.e(TAG, "upload " + file + " as " + key);
        uploadManager().put(file, key, upToken, handler, options);
    }

    /* ------------------------------ traffic reports ------------------------------ */

    public static void getTrafficType(RequestCallBack<String> callBack) {
        get(HOST_APP + "traffic/type", null, callBack);
    }

    public static void getTrafficListex(RequestCallBack<String> callBack, String token, int page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // page goes as a decimal string in the form body, so 2 is sent as "2".
        params.addBodyParameter("page", String.valueOf(page));
        post(HOST_APP + "traffic/list", params, callBack);
    }

    public static void upTraffic(String token, String carType, String chepai, String trafficType, String gps,
                                 String address, String time, String imgurls, String videoUrl,
                                 RequestCallBack<String> callBack) {
        // Both traffic/add calls build their fields with trafficParams, so the field names stay
        // the same; upTraffic sends no xinqing field.
        post(HOST_APP + "traffic/add",
                trafficParams(token, carType, chepai, trafficType, gps, address, time, imgurls, videoUrl), callBack);
    }

    public static void postTrafic(String token, String carType, String chepai, String gps, String time,
                                  String trafficType, String imgurls, String videoUrl, String xinqing,
                                  String address, RequestCallBack<String> callBack) {
        // postTrafic adds one xinqing field on top of the shared set. Its parameters come in a
        // different order from upTraffic's, so callers must match by position.
        RequestParams params = trafficParams(token, carType, chepai, trafficType, gps, address, time, imgurls, videoUrl);
        params.addBodyParameter("xinqing", xinqing);
        post(HOST_APP + "traffic/add", params, callBack);
    }

    /**
     * Maps the app's names to the server's form fields, for example chepai to cnum, address to
     * cadd and imgurls to cimg.
     */
    private static RequestParams trafficParams(String token, String carType, String chepai, String trafficType,
                                               String gps, String address, String time, String imgurls,
                                               String videoUrl) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("ctype", carType);
        params.addBodyParameter("cnum", chepai);
        params.addBodyParameter("type", trafficType);
        params.addBodyParameter("gps", gps);
        params.addBodyParameter("cadd", address);
        params.addBodyParameter("ctime", time);
        params.addBodyParameter("cimg", imgurls);
        params.addBodyParameter("video", videoUrl);
        return params;
    }

    /* ------------------------------ share square ------------------------------ */

    public static void getSquareTop(RequestCallBack<String> callBack) {
        get(HOST_SHARE + "top", null, callBack);
    }

    public static void GetShareType(RequestCallBack<String> callBack) {
        get(HOST_SHARE + "sharetype", null, callBack);
    }

    public static void GetSquareListWithType(RequestCallBack<String> callBack, int page, int cid) {
        RequestParams params = new RequestParams();
        // These values go in the query string because the request is a GET, unlike the form-body
        // list calls above.
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("cid", String.valueOf(cid));
        get(HOST_SHARE + "sharelist", params, callBack);
    }

    public static void SendShareData(RequestCallBack<String> callBack, String uid, String desc, String url,
                                     String cid, String address, String image, String from, String gps,
                                     String type) {
        // Every field is text, image and gps included, so the image is sent as a string and not as
        // a file part.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("desc", desc);
        params.addBodyParameter("url", url);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("address", address);
        params.addBodyParameter("image", image);
        params.addBodyParameter("from", from);
        params.addBodyParameter("gps", gps);
        params.addBodyParameter("type", type);
        post(HOST_SHARE + "sharesub", params, callBack);
    }

    /* ------------------------------ camera settings ------------------------------ */

    public static void getResolutionList(RequestCallBack<String> callBack) {
        get(HOST_APP + "device/resolution", null, callBack);
    }

    /* ------------------------------ bound devices ------------------------------ */

    public static void bindMachine(String token, String sn, String mac, String name, String hw,
                                   RequestCallBack<String> callBack) {
        // Binding sends both the serial number and the MAC, while unBindMachine identifies the
        // device by sn alone.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sn", sn);
        params.addBodyParameter("mac", mac);
        params.addBodyParameter("name", name);
        params.addBodyParameter("hw", hw);
        post(HOST_APP + "device/bind", params, callBack);
    }

    public static void getbindMachineList(String token, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        post(HOST_APP + "device/list", params, callBack);
    }

    public static void getDevicesStatus(String sign, String pageSize, String page, String cidsJson,
                                        RequestCallBack<String> callBack) {
        // Unlike the token calls, this one carries a sign. page_size and page arrive already as
        // strings, and cids is JSON text built by the caller.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("page_size", pageSize);
        params.addBodyParameter("page", page);
        params.addBodyParameter("cids", cidsJson);
        post(HOST_APP + "device/status", params, callBack);
    }

    public static void unBindMachine(String token, String sn, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sn", sn);
        post(HOST_APP + "device/unbind", params, callBack);
    }

    /** Adds the person read from a scanned code ("a,b": its two parts) to the device. */
    public static void addPersion(String token, String sn, String info0, String info1, RequestCallBack<String> callBack) {
        // The two parts of the scanned text go as separate fields a and b; splitting them is left
        // to the caller.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sn", sn);
        params.addBodyParameter("a", info0);
        params.addBodyParameter("b", info1);
        post(HOST_APP + "device/addperson", params, callBack);
    }

    /** Posts the message JSON ({"msg": Base64 command, "access_tokens": [id]}) for the device. */
    public static void sendMsgToDevice(RequestCallBack<String> callBack, String usertoken, String deviceId, String jsonBody) {
        RequestParams params = new RequestParams();
        // token and id go in the query string because the body is taken by the JSON entity.
        params.addQueryStringParameter("token", usertoken);
        params.addQueryStringParameter("id", deviceId);
        // The caller's JSON text is sent unchanged with a JSON content type; it is neither built
        // nor checked here.
        params.setBodyEntity(new StringEntity(jsonBody, ContentType.APPLICATION_JSON));
        post(HOST_APP + "device/sendmsg", params, callBack);
    }

    /* ------------------------------ the camera's web server ------------------------------ */

    /** GET of one of the camera's list pages (ini.htm?cmd=...). */
    public static void GetMachineVideoList(RequestCallBack<String> callBack, String url) {
        get(url, null, callBack);
    }

    /** Fetches the camera's system.ini into Constant.SDPath.PATH_SYSTEM_INI. */
    public static void GoDownloadSystemIni(final LoadSystemIniListener listener) {
        // The camera's address is read from the application object at call time, so the call needs
        // the camera's ip to be set already.
        String url = "http://" + VLCApplication.getInstrance().ip + "/system.ini";
        Log.e(TAG, "GET " + url);
        // Each download writes its own file and then takes the place of system.ini, so screens
        // that ask at the same time never read a half-written one.
        final File part = new File(Constant.SDPath.PATH_SYSTEM_INI + "." + System.nanoTime());
        // download writes the reply body to the temporary path and returns at once; the file is
        // complete only when onSuccess runs.
        new HttpUtils().download(url, part.getPath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.e(TAG, "system.ini downloaded");
                part.renameTo(new File(Constant.SDPath.PATH_SYSTEM_INI));
                // The listener runs after the rename, so it can read the new file at the final
                // path.
                listener.downloadSuccess();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "system.ini download failed : " + msg);
                // The partial file is removed before the listener hears of the failure, and any
                // earlier system.ini is left in place.
                part.delete();
                listener.downloadFail();
            }
        });
    }
}
