package com.lanbetro.tv.Carcam.common.bean;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * A video on the camera (an element of Constant.CarRecordContant.mVideoInfo) and its download to
 * the phone. Progress is posted as BusEvent "persent:&lt;percent&gt;:&lt;index&gt;".
 */
public class VideoInfo {
    private static final String TAG = "VideoInfo";

    /** The video's URL on the camera. */
    private String filename;
    /** The file's name, "yyyyMMddHHmmss_&lt;secs&gt;.mp4" style: its first 8 chars are the date. */
    private String fileShortName;
    /** Where the download goes on the phone. */
    private String strLocalPath;
    /** Size on the camera, in bytes. */
    private long size;
    /** "nomal", "downloading", "pause" or "finish". */
    private String state = "nomal";
    private boolean checkBox;

    /** True while the download runs. */
    public boolean isRunning = false;
    /** Download progress, 0 to 100. */
    public int nPercent = 0;

    private transient HttpHandler<File> handler;

    public VideoInfo() {
    }

    public VideoInfo(String filename, String fileShortName, String strLocalPath, long size) {
        this.filename = filename;
        this.fileShortName = fileShortName;
        this.strLocalPath = strLocalPath;
        this.size = size;
    }

    public String getfilename() {
        return filename;
    }

    public void setfilename(String filename) {
        this.filename = filename;
    }

    public String getFileShortName() {
        return fileShortName;
    }

    public void setFileShortName(String fileShortName) {
        this.fileShortName = fileShortName;
    }

    public String getstrLocalPath() {
        return strLocalPath;
    }

    public void setstrLocalPath(String strLocalPath) {
        this.strLocalPath = strLocalPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Bytes of the file on the phone so far. */
    public long getlocalsize() {
        if (strLocalPath == null) {
            return 0;
        }
        File f = new File(strLocalPath);
        return f.exists() ? f.length() : 0;
    }

    public boolean getbExistLocal() {
        return strLocalPath != null && new File(strLocalPath).exists();
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public boolean getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    /** Starts (or resumes) the download to strLocalPath; index is this entry's place in mVideoInfo. */
    public void DownloadFile(Context ctx, final int index) {
        if (isRunning || filename == null || strLocalPath == null) {
            return;
        }
        File parent = new File(strLocalPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        isRunning = true;
        state = "downloading";
        Log.e(TAG, "开始下载 : " + filename + " -> " + strLocalPath);
        handler = new HttpUtils().download(filename, strLocalPath, true, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (total > 0) {
                    if (size <= 0) {
                        size = total;
                    }
                    int percent = (int) (current * 100 / total);
                    // 100 is posted once the file is complete, in onSuccess.
                    if (percent != nPercent && percent < 100) {
                        nPercent = percent;
                        EventBus.getDefault().post(new BusEvent("persent:" + percent + ":" + index));
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.e(TAG, "下载完成 : " + strLocalPath);
                if (size <= 0) {
                    size = getlocalsize();
                }
                isRunning = false;
                nPercent = 100;
                state = "finish";
                EventBus.getDefault().post(new BusEvent("persent:100:" + index));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "下载失败 : " + msg);
                isRunning = false;
                state = "nomal";
            }
        });
    }

    /** Stops the download; the part already written is kept and DownloadFile resumes from it. */
    public void PauseDown(int index) {
        if (handler != null) {
            handler.cancel();
            handler = null;
        }
        isRunning = false;
        if (!"finish".equals(state)) {
            state = "pause";
        }
        Log.e(TAG, "暂停下载 : " + index);
    }
}
