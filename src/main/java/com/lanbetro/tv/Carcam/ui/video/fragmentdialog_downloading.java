/*
 * Downloads the chosen clips in a background task and reports progress to the dialog.
 * startDownload copies the set, sums every file's length on the io thread, then for each clip
 * calls downloadFile for the cover and then the clip. downloadFile writes chunks, adds them to the
 * run-wide counter and posts a message per chunk to the handler, which updates the percentage and
 * throttled speed text. The volatile Stop flag, set by the button, ends both the current file and
 * the loop; results reach the caller only through FragmentCallback.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The album's download dialog, the same contract as downloing_dialog: each clip of the list is
 * downloaded with its cover (the cover into PATH_VIDEO_THUMBNAILS_FOLDER, the clip as
 * "<name>.tmp" into the bean's target folder, renamed when complete), the progress shown as
 * "n/N", a percentage of all the bytes and the speed; OnDownLoadSuccess is called for each clip
 * downloaded (on the io thread) and OnDismiss at the end or when the user stops.
 */
public class fragmentdialog_downloading extends DialogFragment {
    private final String TAG = "fragmentdialog_downloading";

    public interface FragmentCallback {
        void OnDismiss();

        void OnDownLoadSuccess(String filename, String videoType);
    }

    /**
     * Set by the caller before the dialog is shown; startDownload copies it, so later changes to
     * the set do not affect a running download.
     */
    private Set<OnlineVideoBean> videoList;
    private FragmentCallback fragmentCallback;
    private TextView tv_progress;
    private TextView precent;
    private TextView tv_speed;
    /**
     * Written on the main thread by the button and read on the io thread after every chunk and
     * before every clip.
     */
    private volatile boolean Stop = false;
    /**
     * Bytes written in this run across all covers and clips; with totalLength it gives the overall
     * percentage.
     */
    private long current = 0;
    private long totalLength = 0;

    public fragmentdialog_downloading() {
    }

    public void setVideoList(Set<OnlineVideoBean> videoList) {
        this.videoList = videoList;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 makes the window background fully transparent, leaving only the layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Closed only through the button, which also stops the download.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialogfragment_downloadvideoex, container, false);
        tv_progress = view.findViewById(R.id.tv_progress);
        precent = view.findViewById(R.id.precent);
        tv_speed = view.findViewById(R.id.tv_speed);
        Button certain = view.findViewById(R.id.certain);
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stop = true;
                fragmentCallback.OnDismiss();
                dismissAllowingStateLoss();
            }
        });
        // A download run starts each time the dialog's view is created.
        startDownload();
        return view;
    }

    private void startDownload() {
        // The dialog is shown again for later downloads: every run starts from zero, on a copy of
        // the list, since the album clears its selection sets when the dialog is dismissed.
        Stop = false;
        current = 0;
        totalLength = 0;
        final List<OnlineVideoBean> items = new ArrayList<OnlineVideoBean>();
        if (videoList != null) {
            items.addAll(videoList);
        }
        // The callback is read once here, so a later setFragmentCallback does not change the
        // callback of this run.
        final FragmentCallback callback = fragmentCallback;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The total covers every byte counted below: the clips and their covers.
                for (OnlineVideoBean item : items) {
                    // Unknown lengths count as 0: a 10,000,000-byte clip whose cover length is -1
                    // adds 10,000,000.
                    totalLength += Math.max(0, getLength(item.getMp4_url())) + Math.max(0, getLength(item.getCover_url()));
                }
                Log.e(TAG, "拿到文件的总长度：" + totalLength);
                int number = 0;
                for (OnlineVideoBean item : items) {
                    // Checked before each clip, so a stop skips every clip not yet started.
                    if (Stop) {
                        break;
                    }
                    number++;
                    // The counter is sent before the cover download, so "2/5" appears while the
                    // second clip is still loading.
                    subscriber.onNext(number + "/" + items.size());
                    // The cover has no ".tmp" suffix, so it is written under its final name; its
                    // result is only logged and the clip is downloaded either way.
                    boolean iconresult = downloadFile(item.getCover_url(), Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, StringUtil.getNameWithoutMP4(item.getFilename()));
                    Log.e(TAG, "下载" + item.getFilename() + "封面图结果 : " + iconresult);
                    // The clip is written as "<name>.tmp" and renamed inside downloadFile only
                    // when every byte arrived.
                    boolean result = downloadFile(item.getMp4_url(), item.getSetTargetFileDirectorPath(), item.getFilename() + ".tmp");
                    Log.e(TAG, "下载" + item.getFilename() + "视频结果 :" + result);
                    // A clip finished just as the user stopped is not reported.
                    if (result && !Stop) {
                        callback.OnDownLoadSuccess(item.getFilename(), item.getVideoType());
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "下载失败 : " + e.toString());
                        finish();
                    }

                    /** A stop has already called OnDismiss and closed the dialog. */
                    private void finish() {
                        if (!Stop) {
                            callback.OnDismiss();
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        if (tv_progress != null) {
                            tv_progress.setText(s);
                        }
                    }
                });
    }

    private boolean downloadFile(String targetUrl, String targetFilePath, String fileName) {
        Log.e(TAG, "正在下载:" + targetUrl);
        // A missing URL, folder or name gives false without creating anything.
        if (targetUrl == null || targetFilePath == null || fileName == null) {
            return false;
        }
        File dir = new File(targetFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File desFile = new File(targetFilePath, fileName);
        // The name is checked before the file is opened, so nothing is created outside the folder.
        if (!isInsideDirectory(targetFilePath, fileName)) {
            Log.e(TAG, "文件路径不在目标目录内，跳过不下: " + fileName);
            return false;
        }
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            raf = new RandomAccessFile(desFile, "rw");
            // Truncates anything an earlier run left in the file, since writing starts at offset
            // 0.
            raf.setLength(0);
            HttpURLConnection con = (HttpURLConnection) new URL(targetUrl).openConnection();
            // A connect over 2 s or a read stalled over 5 s throws, and the catch below deletes
            // the partial file.
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            // The status is only logged; for an error status getInputStream throws and the catch
            // handles it.
            Log.e(TAG, con.getResponseCode() + "状态码");
            is = con.getInputStream();
            byte[] buffer = new byte[1024 * 5];
            int len;
            int downLodedSize = 0;
            long startTime = System.currentTimeMillis();
            while ((len = is.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                downLodedSize += len;
                // Whole seconds since this file started, floored to 1 so the speed division cannot
                // divide by zero in the first second.
                int timestamp = (int) ((System.currentTimeMillis() - startTime) / 1000);
                timestamp = timestamp == 0 ? 1 : timestamp;
                current += len;
                Message message = Message.obtain();
                message.what = MESSAGE_REFRESH_PROGRESS;
                // Overall percent of the run: 5,000,000 of 20,000,000 bytes gives 25.
                message.obj = totalLength > 0 ? (int) (current * 100 / totalLength) : 0;
                // KB per second for this file alone: 3,145,728 bytes after 2 s gives 1536.
                message.arg1 = downLodedSize / timestamp / 1024;
                handler.sendMessage(message);
                // The chunk already read is written first; breaking here leaves len not equal to
                // -1.
                if (Stop) {
                    break;
                }
            }
            raf.close();
            raf = null;
            // Only an early stop leaves len at a value other than -1; that partial file is deleted
            // and counted as failed.
            if (len != -1) {
                SomeUtils.deleteFile(desFile.getAbsolutePath());
                return false;
            }
            if (fileName.endsWith(".tmp")) {
                String currentfile = desFile.getAbsolutePath();
                // "clip.mp4.tmp" becomes "clip.mp4".
                FileUtils.renameToNewFile(currentfile, currentfile.substring(0, currentfile.length() - ".tmp".length()));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "下载出错 " + targetUrl + " : " + e.toString());
            SomeUtils.deleteFile(desFile.getAbsolutePath());
            // A full-storage error is announced on the event bus as well as failing this file.
            if (e.toString().contains("ENOSPC")) {
                EventBus.getDefault().post(new BusEvent("ENOSPC"));
            }
            return false;
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private boolean isInsideDirectory(String directoryPath, String fileName) {
        try {
            // Both paths are canonical, so ".." and links are resolved before comparing: folder
            // "/sd/v" with name "../x" gives "/sd/x", which is refused.
            String base = new File(directoryPath, ".").getCanonicalPath();
            String path = new File(directoryPath, fileName).getCanonicalPath();
            // The trailing separator keeps "/sd/v2/x" from passing as inside "/sd/v".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * The length the server gives for the file: -1 when it gives none, 0 when it cannot be asked.
     */
    private long getLength(String httpdowUrl) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(httpdowUrl).openConnection();
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            // Only the response header is used; the connection is closed in finally without
            // reading the body.
            return con.getContentLength();
        } catch (Exception e) {
            return 0;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private final int MESSAGE_REFRESH_PROGRESS = 1;
    /**
     * The handler runs on the looper of the thread that builds the fragment, which moves progress
     * updates off the io thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MESSAGE_REFRESH_PROGRESS || precent == null) {
                return;
            }
            int speed = msg.arg1;
            // The tag keeps the time of the last speed update.
            Object last = tv_speed.getTag();
            long now = System.currentTimeMillis();
            // The speed text changes at most every 800 ms.
            if (last == null || now - (long) last >= 800) {
                if (speed <= 999) {
                    tv_speed.setText(speed + "kb/s");
                } else {
                    // 1536 kb/s becomes 1.536, rounded half up to "1.54mb/s".
                    tv_speed.setText(new BigDecimal(speed / 1000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "mb/s");
                }
                tv_speed.setTag(now);
            }
            // Capped at 100, since bytes of files whose length was unknown still add to current
            // but not to totalLength.
            precent.setText(Math.min(100, (int) msg.obj) + "%");
        }
    };
}
