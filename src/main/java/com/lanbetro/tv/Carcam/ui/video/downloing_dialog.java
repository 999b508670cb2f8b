/*
 * A non-cancelable dialog that downloads a set of online videos and their cover images to local
 * storage and shows batch progress while it works. onCreate wires the close button and starts the
 * work on an Rx io thread. That job first sums the remote lengths of all videos and covers. Then,
 * for each item, it pushes an "n/total" string to the main thread, saves the cover into the
 * thumbnails folder, and saves the video as a ".tmp" file that is renamed once fully read.
 * downloadFile adds every chunk to a shared byte counter and posts percent and speed through the
 * Handler. The volatile Stop flag, set by the button, is checked between items and between chunks,
 * and the video list and callback must be set before onCreate runs.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class downloing_dialog extends Dialog {
    private final String TAG = "fragmentdialog_downloading";
    private Context context;
    private String targetFileDirectorPath;
    private TextView tv_progress;
    private TextView precent;
    private TextView tv_speed;
    private Set<OnlineVideoBean> VideoList;
    /**
     * Running byte count across every file in the batch, shared with totalLength to compute the
     * percent; the item counter in onCreate is a separate local with the same name.
     */
    private int current = 0;
    private int totalLength = 0;
    /**
     * Volatile because the button writes it on the main thread while the io thread reads it inside
     * both download loops.
     */
    private volatile boolean Stop = false;
    private SeekBar SeekBar_progress;

    public void setTargetFileDirectorPath(String targetFileDirectorPath) {
        this.targetFileDirectorPath = targetFileDirectorPath;
    }

    public void setVideoList(Set<OnlineVideoBean> list) {
        this.VideoList = list;
    }

    public downloing_dialog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * OnDownLoadSuccess is invoked from the io thread, while OnDismiss is invoked on the main
     * thread, either by the button or by onCompleted.
     */
    private FragmentCallback fragmentCallback;

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public interface FragmentCallback {
        void OnDownLoadSuccess(String filename, String videoType);

        void OnDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back and outside touches do not close the dialog, so the button is the only way to stop
        // the batch.
        setCancelable(false);
        View view = View.inflate(context, R.layout.dialogfragment_downloadvideoex, null);
        tv_progress = view.findViewById(R.id.tv_progress);
        precent = view.findViewById(R.id.precent);
        tv_speed = view.findViewById(R.id.tv_speed);
        Button certain = view.findViewById(R.id.certain);
        setContentView(view);
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop is set before dismissing so both loops exit. OnDismiss is called here,
                // which is why onCompleted checks Stop before calling it again.
                Stop = true;
                fragmentCallback.OnDismiss();
                downloing_dialog.this.dismiss();
            }
        });
        //设置下载
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // First pass sums every video's and cover's length, the bytes the percentage
                // counts, so that it covers the whole batch; a failed lookup adds 0.
                Iterator<OnlineVideoBean> iterator = VideoList.iterator();
                while (iterator.hasNext()) {
                    OnlineVideoBean item = iterator.next();
                    int sigleLength = getLength(item.getMp4_url());
                    totalLength = totalLength + sigleLength + getLength(item.getCover_url());
                }
                Log.d("zwh", "拿到文件的总长度：" + totalLength);
                // Counts items for the "n/total" label, unlike the field of the same name, which
                // counts bytes.
                int current = 0;
                iterator = VideoList.iterator();
                while (iterator.hasNext()) {
                    OnlineVideoBean item = iterator.next();
                    // Checked before the counter moves, so a stop does not advance the label.
                    if (Stop) {
                        break;
                    }
                    current++;
                    String progress = String.valueOf(current) + "/" + VideoList.size();
                    // For example, item 2 of 5 gives 40, which travels after the "-" separator.
                    int progressBig = (int) (((float) current / (float) VideoList.size()) * 100);
                    subscriber.onNext(progress + "-" + progressBig);
                    //加载 item
                    boolean iconresult = downloadFile(item.getCover_url(), Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, StringUtil.getNameWithoutMP4(item.getFilename()));
                    Log.e(TAG, "下载" + item.getFilename() + "封面图结果 : " + iconresult);
                    // The ".tmp" suffix is stripped by downloadFile only after a full read. The
                    // callback fires only in that case, and it runs on the io thread.
                    boolean result = downloadFile(item.getMp4_url(), item.getSetTargetFileDirectorPath(), item.getFilename() + ".tmp");
                    Log.e(TAG, "下载" + item.getFilename() + "视频结果 :" + result);
                    if (result) {
                        fragmentCallback.OnDownLoadSuccess(item.getFilename(), item.getVideoType());
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // A close has already told the caller.
                        if (!Stop) {
                            fragmentCallback.OnDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                        // A value such as "3/7-42" splits into "3/7" and "42", and only the first
                        // part is displayed.
                        String[] pres = s.split("-");
                        tv_progress.setText(pres[0]);
                    }
                });
    }


    /**
     * Returns true only when the stream was read to its end. It returns false for a skipped name,
     * a path outside the directory, a failed open, a stop, or any exception.
     */
    private boolean downloadFile(String targetUrl, String targetFilePath, String fileName) {
        Log.e(TAG, "正在下载:"+targetUrl);
        if (fileName.contains("(")) {
            Log.e(TAG, "视频名字有括号，跳过不下");
            return false;
        }
        // Canonical paths reject names such as "../x" that would resolve outside the target
        // directory.
        if (!isInsideDirectory(targetFilePath, fileName)) {
            Log.e(TAG, "文件路径不在目标目录内，跳过不下: " + fileName);
            return false;
        }
        //判断文件是否存在
        File dir = new File(targetFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File desFile = new File(targetFilePath, fileName);
        // A directory already holding the target name is deleted so a file can be created in its
        // place.
        if (desFile.isDirectory()) {
            desFile.delete();
            try {
                desFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        //打开文件
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(targetFilePath + File.separator + fileName, "rw");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "RandomFile : " + e.toString());
            return false;
        }
        //开始下载
        InputStream is = null;
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Connect waits at most 2 s and each read at most 5 s; a timeout lands in the catch
            // block, which deletes the partial file.
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            Log.e(TAG, con.getResponseCode()+"状态码");//判断返回码
            is = con.getInputStream();//返回输入流
            byte[] buffer = new byte[1024 * 5];
            int len;
            boolean complete = false;
            //读取fileLength
            List<String> contentLengthList = con.getHeaderFields().get("content-Length");
            int fileLength = -1;
            if (null != contentLengthList && !contentLengthList.isEmpty()) {
                fileLength = Integer.parseInt(contentLengthList.get(0));
            }
            int downLodedSize = 0;
            long startTime = System.currentTimeMillis();
            while ((len = is.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                downLodedSize = downLodedSize + len;
                // Elapsed time is in whole seconds, raised from 0 to 1 to avoid dividing by zero.
                // For example, 3,145,728 bytes after 2 s gives 1536 kb/s.
                int timestamp = (int) ((System.currentTimeMillis() - startTime) / 1000);
                timestamp = timestamp == 0 ? 1 : timestamp;
                int speed =downLodedSize/timestamp/1024;//kb/s
                // The percent uses the batch-wide total; for example, 30 MB written of a 60 MB
                // batch gives 50.
                this.current = this.current + len;//此次进度
                Message message = Message.obtain();
                message.what = MESSAGE_REFRESH_PROGRESS;
                message.obj = (int) ((float) this.current / totalLength * 100);
                message.arg1=speed;
                // The message goes through the Handler because this loop runs on the io thread.
                handler.sendMessage(message);
                // The chunk is written before the check, and breaking leaves len unequal to -1, so
                // the method returns false and keeps the ".tmp" name.
                if (Stop) {
                    break;
                }
            }
            if (len == -1) {//下载成功,去掉.tmp后缀名
                complete = true;
                if (fileName.endsWith(".tmp")) {
                    String currentfile = desFile.getAbsolutePath();//全路径
                    // Cuts the path at the first ".tmp", so "/x/a.mp4.tmp" becomes "/x/a.mp4".
                    String newPath = currentfile.substring(0, currentfile.indexOf(".tmp"));
                    FileUtils.renameToNewFile(currentfile, newPath);
                }
                Log.d("zwh", "视频下载成功？？？？？");
            } else {
                complete = false;
            }
            return complete;

        } catch (Exception e) {
            Log.d("zwh", "url错误" + e.toString());
            // Any failure removes the partial file. A message containing ENOSPC is also broadcast
            // on EventBus so other code can react to a full disk.
            SomeUtils.deleteFile(desFile.getAbsolutePath());
            e.printStackTrace();
            if(e.toString().contains("ENOSPC")){
                EventBus.getDefault().post(new BusEvent("ENOSPC"));
            }
            return false;
        } finally {
            Log.e(TAG, fileName + "__ok");
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isInsideDirectory(String directoryPath, String fileName) {
        try {
            String base = new File(directoryPath, ".").getCanonicalPath();
            String path = new File(directoryPath, fileName).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/a/bc" from matching the base
            // "/a/b"; an IOException counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    private final int MESSAGE_REFRESH_PROGRESS = 1;
    /**
     * A no-argument Handler binds to the Looper of the thread constructing the dialog, and
     * messages from downloadFile are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_REFRESH_PROGRESS:
                    int progress = (int) msg.obj;
                    int speed = msg.arg1;

                    // The tag stores when the speed was last shown. The first message updates it
                    // at once and later ones only after 800 ms, while the percent updates on every
                    // message.
                    if(tv_speed.getTag()==null){
                        if(speed<=999){
                            tv_speed.setText(speed+"kb/s");
                        }else{
                            // Speeds above 999 kb/s are shown in mb/s, rounded half up to two
                            // places; for example, 1536 becomes 1.54 mb/s.
                            tv_speed.setText(new BigDecimal(speed/1000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"mb/s");
                        }
                        tv_speed.setTag(System.currentTimeMillis());
                    }else {
                        long current = System.currentTimeMillis();
                        if(current-(long)tv_speed.getTag()>=800){
                            if(speed<=999){
                                tv_speed.setText(speed+"kb/s");
                            }else{
                                tv_speed.setText(new BigDecimal(speed/1000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"mb/s");
                            }
                            tv_speed.setTag(current);
                        }
                    }
                    precent.setText(progress + "%");
                    break;
            }
        }
    };

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Received kilobytes since the last call divided by elapsed milliseconds, times 1000,
        // gives kilobytes per second.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = String.valueOf(speed) + " kb/s";
        handler.sendMessage(msg);
    }

    private long getTotalRxBytes() {
        // Falls back to 0 when per-uid traffic stats are unsupported; otherwise it returns the
        // device-wide received bytes in kilobytes.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    /**
     * 获取网络文件长度
     */
    public int getLength(String httpdowUrl) {
        // Only opens the connection to read the length header. getContentLength gives -1 when the
        // length is unknown, and any exception leaves 0.
        int length = 0;
        try {
            URL url = new URL(httpdowUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            length = con.getContentLength();
        } catch (Exception e) {
        }
        return length;
    }
}
