package com.lanbetro.tv.Carcam.ui.video;

import android.app.DialogFragment;

import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;

import java.util.Set;

/**
 * The album's download dialog, the same contract as downloing_dialog: the clips to download and
 * a callback for each clip downloaded and for the end. Downloading belongs to a later issue.
 */
public class fragmentdialog_downloading extends DialogFragment {

    public interface FragmentCallback {
        void OnDismiss();

        void OnDownLoadSuccess(String filename, String videoType);
    }

    private Set<OnlineVideoBean> videoList;
    private FragmentCallback fragmentCallback;

    public fragmentdialog_downloading() {
    }

    public void setVideoList(Set<OnlineVideoBean> videoList) {
        this.videoList = videoList;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }
}
