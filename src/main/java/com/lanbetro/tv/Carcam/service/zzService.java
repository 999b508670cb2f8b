/*
 * Runs as a background Android service that reacts to EventBus events by talking to the car camera
 * over HTTP and handing its details to network threads. A GPS refresh fetches the camera's GPS
 * file list, keeps the day files also seen in the video list, streams each file and stores
 * '#'-separated runs of lines as trip records. Alarm image notices queue downloads that are
 * renamed from .tmp, recorded, scanned into the gallery and deleted on the camera. System-info
 * events save model, MAC and ROM version, then post events that start a version check and an info
 * upload, whose replies come back through onSuccess by mode.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PhoneInfo;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getHV;
import com.lanbetro.tv.Carcam.framework.net.task.thread_upload_machine_info;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 实现Carcam相关的功能 网络数据交互方面
 */
public class zzService extends Service implements INetCallBack {
    /**
     * Used both as the log tag and as the SharedPreferences file name that holds the md, mac and
     * hv keys.
     */
    private final String TAG = "zzService";
    /**
     * Static, so the line state survives between GPS files and between refreshes; written only by
     * the line-splitting subscriber in updateGPSThroughNet.
     */
    private static String currentLine;
    /**
     * Starts null, so a '#' arriving before any other line is ignored; it is never reset after
     * that.
     */
    private static String previousLine = null;
    /**
     * Set true when a ParseVideoList refresh starts, and cleared on the first stage's error or
     * when updateGPSThroughNet completes or fails; while true, new ParseVideoList events are
     * dropped, and updateGPSThroughNet runs only if it is still true.
     */
    private static boolean limitDoubleBusEvent = false;
    /**
     * Preferences file for firmware state: newPackageDownloaded and hardVersion are written here,
     * and download_url is read from here.
     */
    private final String spName = "ServiceHardVersionSP";
    /**
     * Last version string returned by JsonUtils.jsonProcessHardVersion; stored under hardVersion
     * when the package download succeeds, or "" if still null.
     */
    private String hardVersion;
    /**
     * Target path for the firmware package, under the app's private files directory.
     */
    private String localMachineHardWarePackageUri;
    protected TCPService mTCPService;
    /**
     * Unbounded LinkedBlockingQueue, so offer does not fail for lack of room; filled by
     * alarm_jpg_update events and drained by each event's download loop.
     */
    private BlockingQueue<ImageDownloadBean> downloadQueue;
    private PreferencesUtil preferencesUtil;
    /**
     * Holds the '!'-joined lines of the GPS segment being built; replaced at the start of each GPS
     * file and after each '#' line.
     */
    private StringBuilder pathTemp;
    /**
     * One shared listener: its file name and path are set right before each onSuccess call.
     */
    private RealTimeXutlsDownloadListener rlDownloadListener;
    private xutilsCallback xCallBack;
    private NotesDataHelper  notesDB;
    private AlbumMatchingDataHelper amdh;

    public zzService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "zzService----onCreate");
        mTCPService = new TCPService();
        // Bound through the application context, and the same connection object is passed to
        // unbindService in onDestroy; the image handler reaches the camera through
        // mTCPService.getmTCPCommService().
        getApplicationContext().bindService(new Intent(this,
                TCPCommService.class), mTCPService, BIND_AUTO_CREATE);
        preferencesUtil = new PreferencesUtil(this);
        downloadQueue = new LinkedBlockingQueue<>();
        amdh = new AlbumMatchingDataHelper(this);
        localMachineHardWarePackageUri = this.getFilesDir().getAbsolutePath() + "/machine/update.tar";
        // With greenrobot EventBus, onEventAsync methods are called on a background thread, so the
        // blocking work in the handlers below stays off the main thread.
        EventBus.getDefault().register(this);
        xCallBack = new xutilsCallback();
        rlDownloadListener = new RealTimeXutlsDownloadListener();
        // The flag is static and outlives a destroyed instance within the same process, so a new
        // instance starts with refreshes allowed.
        limitDoubleBusEvent = false;
        notesDB = new NotesDataHelper(getApplicationContext());
        super.onCreate();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "zzService----onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "zzService----onStartCommand");
        // START_NOT_STICKY: the system does not recreate the service after killing it unless
        // another start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "zzService----onDestroy");
        super.onDestroy();
        getApplicationContext().unbindService(mTCPService);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reached when a HardVersion event is posted, for instance after system info is saved below;
     * this service is passed to thread_getHV as its INetCallBack.
     */
    public void onEventAsync(HardVersion mHV) {
        Log.e(TAG, "开始检查服务器最新固件版本信息");
        new thread_getHV(this).start();
    }


    /**
     * Dispatches on the event text; the ParseVideoList branch is a separate if, while the other
     * texts form one else-if chain.
     */
    public void onEventAsync(BusEvent event) {
        if (event.getText().equalsIgnoreCase("ParseVideoList")) {
            // A second ParseVideoList that arrives while one is still running is dropped rather
            // than queued.
            if(limitDoubleBusEvent){
                Log.e(TAG,"上一个ParseVideoList还没有处理完，不处理新的ParseVideoList busEvent");
                return;
            }else{
                limitDoubleBusEvent = true;
            }
            List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
            final Set<String> result = new HashSet<>();
            Set<String> dateList = new HashSet<>();
            for (VideoInfo info : list) {
                // Takes the first eight characters of each short name plus ".dat", so videos
                // sharing those characters collapse into one entry; a name shorter than eight
                // characters throws StringIndexOutOfBoundsException.
                String sliceName = info.getFileShortName().substring(0, 8) + ".dat";
                dateList.add(sliceName);
            }
            Log.e(TAG, "记录仪视频刷新列表 : " + dateList.size() + "个数据");
            result.addAll(dateList);
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    KJHttp kjh = new KJHttp();
                    // Clears KJHttp's cache before the request.
                    kjh.cleanCache();
                    StringBuilder URL_DownloadGps = new StringBuilder()
                            .append("http://")
                            .append(VLCApplication.getInstrance().ip)
                            .append("/ini.htm?cmd=gpsdatalist");

                    // The body goes to onNext from onSuccess, but onCompleted is emitted from
                    // onFinish, so the GPS stage is reached from the finish callback and not only
                    // from a success.
                    kjh.get(URL_DownloadGps.toString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            subscriber.onNext(t);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG, "gps列表获取失败 : " + strMsg);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Log.e(TAG, "gps列表获取结束");
                            subscriber.onCompleted();
                        }
                    });
                }
            })
                    //执行的线程
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "onCompleted");
                            // By now result holds the intersection computed in onNext, or the full
                            // day set if no list was parsed.
                            updateGPSThroughNet(result);//gps列表获取完毕后，下载gps文件并保存到本地
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Only the error path clears the flag here; on completion it stays
                            // true, because updateGPSThroughNet runs only while it is set and
                            // clears it itself.
                            limitDoubleBusEvent = false;
                            Log.e(TAG, "onError");
                        }

                        @Override
                        public void onNext(String s) {
                            Log.e(TAG, "gps json : " + s);
                            try {
                            // For example, day files {a.dat, b.dat} and a gpsdata list of [a.dat,
                            // c.dat] leave result as {a.dat}; if parsing throws, result keeps
                            // every day file.
                            HashMap<String,Object> map  = parseGpsJson(s);
                            String gpsFoler = (String) map.get("gpsfolder");//文件夹数据
                            HashSet<String> list = (HashSet<String>) map.get("gpsdata");//时间戳列表
                                //取两个集合的交集
                            result.retainAll(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        // A model of "unknow" (any case) skips both the save and the two follow-up events.
        if (event.getText().equalsIgnoreCase("got_sys_info")) {
            Log.e(TAG, "----将信息保存 : ");
            SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            if (!event.getModel().equalsIgnoreCase("unknow")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
                // HardVersion starts the firmware version check in onEventAsync(HardVersion);
                // ZServiceMessage starts the info upload in onEventAsync(ZServiceMessage), which
                // reads the keys just committed.
                EventBus.getDefault().post(new HardVersion());
                EventBus.getDefault().post(new ZServiceMessage());
            }
        } else if (event.getText().equalsIgnoreCase("connect_auth_request")) {
            Log.e(TAG, "记录仪通知app需要对其进行验证");
            // While this flag is true, alarm_jpg_update events are ignored; no branch here clears
            // it.
            new PreferencesUtil(this).setBoolean("Identi_Code_Need",true);
        } else if (event.getText().equalsIgnoreCase("got_sys_info_2")) {
            Log.e(TAG, "got_sys_info_2 ----将信息保存");
            SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            if (!event.getModel().equalsIgnoreCase("unknow")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
                EventBus.getDefault().post(new HardVersion());
                EventBus.getDefault().post(new ZServiceMessage());
            }
        } else if (event.getText().equalsIgnoreCase("alarm_jpg_update")) {
            if(preferencesUtil.getBoolean("Identi_Code_Need",false)) {
                Log.e(TAG, "没有验证过手机，发过来的图片，不去下载");
                return;
            }
            // A null map means the update JSON could not be parsed, and the event is dropped.
            Map<String, String> map = JsonUtils.parseAlermJsonUpdate(event.getJsonUpdate());
            if (map == null) {
                Log.e(TAG, "解析map出错了，请检查");
                return;
            }
            Log.e(TAG, "记录仪发过来的 ：" + map.get("jpgfolder"));
            Log.e(TAG, "记录仪发过来的 ：" + map.get("filename"));
            final String fileName = map.get("filename");
            StringBuilder target_url = new StringBuilder().append("http://")
                    .append(VLCApplication.getInstrance().ip)
                    .append("/")
                    .append(map.get("jpgfolder") == null?"":map.get("jpgfolder"))
                    .append("/")
                    .append(map.get("filename") == null?"":map.get("filename"));
            String imageFilePath = Constant.z_constant.Image_New_sd_path+"/"+map.get("filename");
            // Canonicalises the local target and rejects a file name that would resolve outside
            // the image folder, such as one containing "../".
            if (!isInsideFolder(String.valueOf(Constant.z_constant.Image_New_sd_path), imageFilePath)) {
                Log.e(TAG, "图片文件名无效 : " + fileName);
                return;
            }

            Log.e(TAG,target_url.toString());
            if(downloadQueue.offer(new ImageDownloadBean(fileName,target_url.toString(),imageFilePath))){
                Log.e(TAG,"添加下载队列成功 : "+downloadQueue.size());
            }else{
                Log.e(TAG,"添加下载队列失败");
            }
            //创建一个Observable对象来订阅
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    Log.e(TAG,"创建了一个obser");
                    try {
                        HttpUtils http = new HttpUtils();
                        ImageDownloadBean bean = null;
                        // poll returns null once the queue is empty, which ends the loop; each
                        // file is written to its final path plus ".tmp", and its result arrives in
                        // the callback.
                        while((bean = downloadQueue.poll())!=null){
                            final String oldPath = bean.getImageFilePath()+".tmp";
                            http.download(bean.getDownloadUrl(), oldPath, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    // Passes the .tmp path on; a failed download is only logged,
                                    // leaving any partial .tmp file in place.
                                    subscriber.onNext(oldPath);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Log.e(TAG, "图片下载失败 : " + e.toString());
                                }
                            });
                        }
                    }catch (Exception e){
                        Log.e(TAG,e.toString());
                    }
                    Log.e(TAG,"while循环结束");
                }
            })
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG,"图片下载完成");
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(Object s) {
                            Log.e(TAG,"图片下载成功 : "+s.toString());
                            // The picture downloaded is named as on the camera; one download run
                            // may take pictures of other events too.
                            String oldpath = s.toString();
                            int index = oldpath.indexOf(".tmp");
                            // Strips everything from the first ".tmp": for example "/sd/x.jpg.tmp"
                            // becomes "/sd/x.jpg", and the name "x.jpg" is used for the camera
                            // deletion and the database.
                            String newPath = oldpath.substring(0,index);
                            String downloaded = new File(newPath).getName();
                            //删除记录仪上的图片
                            mTCPService.getmTCPCommService().DeleteCarcamMediaFile(downloaded, 0);
                            AlbumMatchingDataHelper amdh = new AlbumMatchingDataHelper(zzService.this);
                            amdh.recordImageDownloaded(downloaded);
                            FileUtils.renameToNewFile(oldpath,newPath);
                            rlDownloadListener.setFileName(new File(newPath).getName());
                            rlDownloadListener.setImageFilePath(newPath);
                            // Runs the shared listener's success path by hand, with the fields set
                            // just above: album insert, download record and gallery scan; its
                            // responseInfo is not read, so null is accepted.
                            rlDownloadListener.onSuccess(null);
                            // Posted after the rename, so a refresh triggered by this event sees
                            // the final file name.
                            EventBus.getDefault().post(new BusEvent("download_img_success_refresh"));
                        }
                    });
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check; the prefix
     * ends with a separator, so folder /a/b does not accept /a/bc/x; an IOException counts as
     * outside.
     */
    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    private void updateGPSThroughNet(final Set<String> result) {
        // Does nothing unless the refresh flag is still set.
        if(limitDoubleBusEvent) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    StringBuilder URL_DownloadGps = new StringBuilder()
                            .append("http://")
                            .append(VLCApplication.getInstrance().ip)
                            .append("/gps/");
                    BufferedReader reader = null;
                    for (String name : result) {
                        // A fresh buffer per file, so one file's last segment is not joined to the
                        // next file's first.
                        pathTemp = new StringBuilder();
                        URL url;
                        try {
                            url = new URL(URL_DownloadGps.toString() + name);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(2000);
                            conn.setReadTimeout(5000);
                            // Files that do not answer 200 are skipped without being read.
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream in = conn.getInputStream();
                                reader = new BufferedReader(new InputStreamReader(in));
                                String s = "";
                                while ((s = reader.readLine()) != null) {
                                    // The subscriber has no observeOn, so onNext runs on this same
                                    // io thread and has appended each line to pathTemp before the
                                    // next readLine.
                                    subscriber.onNext(s);
                                }
                                // Processes the segment left over when a file ends without a
                                // closing '#'.
                                newProcessYIduanLuCheng(pathTemp);
                                reader.close();
                            }
                            conn.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "gps文件流读取完毕");
                            // Releases the flag so the next ParseVideoList event can start a
                            // refresh.
                            limitDoubleBusEvent = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            limitDoubleBusEvent = false;
                        }

                        @Override
                        public void onNext(String s) {
                            // Trace for lines "#", "A", "B", "#", "C" with previousLine null: the
                            // first '#' is skipped, A starts the buffer as "A", B makes it "A!B",
                            // the second '#' stores "A!B" and clears the buffer, then C starts
                            // "C"; a data line that arrives while previousLine is null is dropped.
                            currentLine = s;
                            if (currentLine != null) {
                                if (currentLine.equalsIgnoreCase("#") && previousLine == null) {
                                    ;//新的是#且old为null，可以忽略
                                }
                                if (currentLine.equalsIgnoreCase("#") && previousLine != null) {
                                    newProcessYIduanLuCheng(pathTemp);//收到新的#，处理上一段
                                    pathTemp = new StringBuilder();//等待下一波数据
                                }
                                if (!currentLine.equalsIgnoreCase("#") && previousLine != null) {
                                    if (previousLine.equalsIgnoreCase("#")) {
                                        pathTemp.append(currentLine);//新的不是#，旧的是#，直接拼接
                                    } else {
                                        pathTemp.append("!" + currentLine);//新的和旧的都不是#，需要以!分隔拼接
                                    }
                                }
                                previousLine = currentLine;
                            }
                        }
                    });
        }
    }

    /**
     * Drops everything before the first '2', then formats characters 4 to 7 of the rest as
     * month-day: for "20150911111549,..." it takes "0911" and returns "09-11".
     */
    private String getDayFromRaw(String raw) {
        int startIndex = raw.indexOf("2");
        String Raw = raw.substring(startIndex);
        String s = Raw.substring(4, 8);
        return s.substring(0, 2) + "-" + s.substring(2);
    }

    /**
     * Returns the text before the first comma, or "Error" if the line has no comma, since
     * substring then gets -1 and throws.
     */
    private String parseTimeFromReadLine(String raw) {
        String time = "Error";
        try {
            time = raw.substring(0, raw.indexOf(","));
        } catch (Exception e) {
            Log.e(TAG, raw);
            Log.e(TAG, e.toString());
        }
        return time;
    }
    /**
     * Parses both values from their first '2' as yyyyMMddHHmmss and returns the whole seconds
     * between them: from 20150911111549 to 20150911111917 is 208000 ms, so 208; a ParseException
     * gives 0.
     */
    private long getSecondsFromRaw(String durationStartRaw,String durationCompleteRaw){
        int startIndex = durationStartRaw.indexOf("2");
        String start = durationStartRaw.substring(startIndex);
        String complete = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
        Date st = null;
        Date com = null;
        long ll = 0;
        try {
            st = sdf.parse(start);
            com = sdf.parse(complete);
            ll = com.getTime() - st.getTime();
            return ll/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ll;
    }
    /**
     * Same parsing, but returns hours and minutes with whole days removed: 208000 ms gives day 0,
     * hour 0, min 3, so "0h3min"; a ParseException gives "Error".
     */
    private String getSpendFromRaw(String durationStartRaw,String durationCompleteRaw){
        int startIndex = durationStartRaw.indexOf("2");
        String start = durationStartRaw.substring(startIndex);
        String complete = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss");
        Date st = null;
        Date com = null;
        try {
            st = sdf.parse(start);
            com = sdf.parse(complete);
            long ll = com.getTime() - st.getTime();
            long day=ll/(24*60*60*1000);
            long hour=(ll/(60*60*1000)-day*24);
            long min=((ll/(60*1000))-day*24*60-hour*60);
            return hour + "h" + min + "min";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "Error";
    }

    /**
     * Takes characters 8 to 11 (HHmm) of each time and joins them: 20150911111549 and
     * 20150911111917 give "11:15-11:19".
     */
    private String getDurationFromRaw(String startRaw, String completeRaw) {
        int startIndex = startRaw.indexOf("2");
        String start = startRaw.substring(startIndex);
        String complete = completeRaw.substring(completeRaw.indexOf("2"));
        int sstart = 8;
        int send = 12;
        /*20150101121234*/
        String time_start = start.substring(sstart, send);
        String time_complete = complete.substring(sstart, send);
        String time_start_21 = time_start.substring(0, 2) + ":" + time_start.substring(2);
        String time_complete_21 = time_complete.substring(0, 2) + ":" + time_complete.substring(2);
        return time_start_21 + "-" + time_complete_21;
    }

    /**
     * Stores one GPS segment as a trip record, using only its first and last lines for the time,
     * date and end points, while the whole '!'-joined text is saved as the path.
     */
    private void newProcessYIduanLuCheng(StringBuilder temp) {
        String[] temps = temp.toString().split("!");/*temp中保存的是这一个切片的数据*/
        /*每个数据文件的行数是不一定的，截取的时候可能已经录到一半。
        故添加了个判断，如果片段大于60才处理*/
        if (temps.length > 60) {
            Log.e(TAG, temps[0]);
            String first = temps[0];
            String last = temps[temps.length - 1];
            String date = getDayFromRaw(first);/*09-11*/
            String startTimeRaw = parseTimeFromReadLine(first);/*111549*/
            String endTimeRaw = parseTimeFromReadLine(last);/*111917*/
            String duration = null;
            String spend = null;
            String startLantiRaw = null;
            String startLonRaw = null;
            String completeLantiRaw = null;
            String completeLonRaw = null;
            // Called outside any try, so a start or end time without a '2' ends the method with an
            // exception before the save.
            long TimeConsume = getSecondsFromRaw(startTimeRaw,endTimeRaw);
            try {
                spend = getSpendFromRaw(startTimeRaw, endTimeRaw);
                // Drops a leading "0h" from the spend text: "0h3min" becomes "3min", while
                // "10h5min" is kept.
                if(spend.startsWith("0")){
                    spend = spend.substring(2);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                duration = getDurationFromRaw(startTimeRaw, endTimeRaw);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                // The comma fields read are 1 and 3 for latitude and longitude, and 2 and 4 for
                // their hemisphere letters; a line with fewer fields throws
                // ArrayIndexOutOfBoundsException.
                startLantiRaw = parseLatiGPSFromReadLine(first);
                startLonRaw = parseLontiGPSFromReadLine(first);
                completeLantiRaw = parseLatiGPSFromReadLine(last);
                completeLonRaw = parseLontiGPSFromReadLine(last);
            } catch (Exception e) {
                Log.e(TAG, "新世界保存横坐标 + " + e.toString() + first + "***" + last);
                e.printStackTrace();
            }
            String path = temp.toString();
            String StartLatiSymbol = getLatiSymbol(first);
            String StartLontiSymbol = getLontiSymbol(first);
            String CompleteLatiSymbol = getLatiSymbol(last);
            String CompleteLontiSymbol = getLontiSymbol(last);
            //数据库插入
            notesDB.saveDateDurationSpendPathStartRawCompleteRaw(
                    first.substring(0,first.indexOf(",")),
                    date,
                    duration,
                    spend,
                    path,
                    startLantiRaw,
                    startLonRaw,
                    completeLantiRaw,
                    completeLonRaw,
                    StartLatiSymbol,
                    StartLontiSymbol,
                    CompleteLatiSymbol,
                    CompleteLontiSymbol,
                    String.valueOf(TimeConsume));
        }
    }

    private String getLatiSymbol(String line) {
        // Field index 2 of the comma-split line.
        return line.split(",")[2];
    }

    private String getLontiSymbol(String line) {
        // Field index 4 of the comma-split line.
        return line.split(",")[4];
    }

    private String parseLatiGPSFromReadLine(String raw) throws Exception {
        return raw.split(",")[1];
    }

    private String parseLontiGPSFromReadLine(String raw) {

        String[] segments = raw.split(",");
        return segments[3];
    }


    /**
     * Reads the three keys saved by the got_sys_info handlers, formats MAC and version, and starts
     * the upload thread with this service as its callback.
     */
    public void onEventAsync(final ZServiceMessage event) {
        Log.e(TAG, "发送记录仪消息");
        SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        /*获取手机号码*/
        PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
        String telephone = phoneInfo.getNativePhoneNumber();

        /*获取Mac*/
        String mac = sp.getString("mac", null);

        /*获取记录仪版本信息*/
        String hv = sp.getString("hv", null);


        /*获取记录仪型号*/
        String md = sp.getString("md", null);

        mac = TransformMac(mac);
        // changeHVcodeReadable turns a missing version into "", never null, so only a missing mac
        // or md stops the upload below.
        hv = changeHVcodeReadable(hv);

        if (mac == null || hv == null || md == null) {
            Log.e(TAG, "记录仪信息不全！无法上传服务器");
            Log.e(TAG,mac+" : "+hv+" : "+md+" : "+telephone);
            return;
        }
        // A missing number or one that fails SomeUtils.checkPhoneFormate is sent as "0".
        if (telephone == null) {
            telephone = "0";
            Log.e(TAG, "unknow telephone");
        } else if (!SomeUtils.checkPhoneFormate(telephone)) {
            telephone = "0";
        }
        Log.e(TAG, "开始上传记录仪信息");
        Log.e(TAG,mac+" : "+hv+" : "+md+" : "+telephone);
        /*开始上传信息*/
        new thread_upload_machine_info(telephone, mac, hv, md, this).start();
    }

    private String changeHVcodeReadable(String hv) {
        if (hv == null)
            return "";
        if (hv.equals("UnKnow"))
            return "";
        StringBuilder temp = new StringBuilder(hv);
        temp.insert(1, ".");
        temp.insert(3, ".");
        temp.insert(5, ".");
        return temp.toString();
    }

    /***
     * 将mac地址从 AABBCCDDEEFF格式转化成
     * AA:BB:CC:DD:EE:FF 格式
     */
    private String TransformMac(String target) {
        // Null input returns null, which makes the upload stop for missing information.
        if (target == null)
            return null;
        char[] temp = target.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < temp.length; i++) {
            sb.append(temp[i]);
            // A colon follows each odd index except 11, so 12 characters give five colons and no
            // trailing one; a 10-character input ends with a colon, because index 9 is odd and not
            // 11.
            if (i % 2 != 0) {
                if (i != 11) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(HttpResponse response, int mode) {
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息成功");
            HttpEntity entity = response.getEntity();
            try {
                String result = EntityUtils.toString(entity);
                Log.e(TAG, result);
            } catch (org.apache.http.ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
            HttpEntity entity = response.getEntity();
            try {
                String result = EntityUtils.toString(entity);
                jsonProcessHardVersion(result);
            } catch (org.apache.http.ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(HttpResponse response, int mode) {
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息失败");
        } else if (mode == 2) {
            Log.d(TAG, "获取固件最新版本失败");
        }
    }

    /**
     * A null version from JsonUtils leaves hardVersion unchanged and stops here; otherwise the
     * version is kept and a package download is tried.
     */
    private void jsonProcessHardVersion(String raw) {
        checkUpdateDownloaed();
        String hVersion = JsonUtils.jsonProcessHardVersion(this, raw);
        if (hVersion == null) {
            return;
        } else
            hardVersion = hVersion;
        if (checkIfNeedDownload()) {
            downloadHVpackage();
        }

    }

    private void checkUpdateDownloaed() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(spName, Context.MODE_PRIVATE);
        boolean newPackageDownloaded = sharedPreferences.getBoolean("newPackageDownloaded", false);
    }

    private void downloadHVpackage() {
        // Runs only on Wi-Fi, and only if download_url exists in the firmware preferences; the
        // package is written to the update.tar path set in onCreate.
        if (!NetUtil.isWifi(this)) {
            Log.e(TAG, "非wifi状态,取消下载");
        } else {
            Log.e(TAG, "开始下载");
            SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
            String downloadUrl = sp.getString("download_url", null);
            if (downloadUrl != null) {
                HttpUtils http = new HttpUtils();
                http.download(downloadUrl, new File(localMachineHardWarePackageUri).getAbsolutePath(), xCallBack);
            }
        }
    }

    //目前始终需要下载
    private boolean checkIfNeedDownload() {
        return true;
    }

    /**
     * Requires a string gpsfolder and an array gpsdata, or throws JSONException; duplicate entries
     * collapse in the returned set, which onNext casts back to HashSet.
     */
    private HashMap<String,Object> parseGpsJson(String raw) throws JSONException {
        JSONObject father = new JSONObject(raw);
        String gpsfolder = father.getString("gpsfolder");
        JSONArray gpsdata = father.getJSONArray("gpsdata");
        HashSet<String> gpsDataList = new HashSet<>();
        for(int i = 0 ; i < gpsdata.length() ; i ++ ){
            String data = gpsdata.getString(i);
            gpsDataList.add(data);
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("gpsfolder",gpsfolder);
        map.put("gpsdata",gpsDataList);
        return map;
    }

    /**
     * A success callback that adds an already saved image to the album database, records it as
     * downloaded and scans it into the gallery; on failure it deletes the file at the current
     * path.
     */
    class RealTimeXutlsDownloadListener extends RequestCallBack<File> {
        private String fileName;
        private String imageFilePath;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;

        }

        public RealTimeXutlsDownloadListener() {
            super();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载成功 : ");
            amdh.insertOneImage(imageFilePath, fileName);
            amdh.recordImageDownloaded(fileName);
            SomeUtils.scanFileToGallery(imageFilePath, getApplicationContext());
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载失败 : ");
            SomeUtils.deleteFile(imageFilePath);
        }
    }

    /**
     * Marks firmware download state: onStart clears newPackageDownloaded, so an interrupted
     * download is not left marked as done.
     */
    class xutilsCallback extends RequestCallBack<File> {

        @Override
        public void onStart() {
            super.onStart();
            Log.e(TAG, "开始下载固件");
            SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("newPackageDownloaded", false);
            edit.commit();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载固件成功");
            SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Sets the flag and the version together in one commit.
            edit.putBoolean("newPackageDownloaded", true);
            edit.putString("hardVersion", hardVersion != null ? hardVersion : "");
            edit.commit();

        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载固件失败");
        }
    }

    /**
     * One queued image: its camera file name, source URL and final local path, to which the loop
     * appends ".tmp" while downloading.
     */
    class ImageDownloadBean {
        public ImageDownloadBean(String filename, String downloadUrl, String imageFilePath) {
            this.filename = filename;
            this.downloadUrl = downloadUrl;
            this.imageFilePath = imageFilePath;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        private String filename;
        private String downloadUrl;
        private String imageFilePath;

        public String getFilename() {
            return filename;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getImageFilePath() {
            return imageFilePath;
        }

    }

}
