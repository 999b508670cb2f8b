/*
 * The screen keeps one list of paths, pieces, that both buttons read and write: each successful
 * cut appends its output, and a successful merge empties it, so a merge needs at least two earlier
 * cuts or the loop clips listed at start. Cut and merge each build an output name with partName
 * and wrap their ClipUtil call in a Job. They hand that Job to run, which does the work on an IO
 * thread and reports back on the main thread. The working flag turns away a second tap until the
 * running job has answered.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.video.process.util.ClipUtil;
import com.lanbetro.tv.Carcam.ui.video.process.util.MergaFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Cutting and merging of a local clip, opened with the String extra "videourl" (its path). The
 * two bars choose the start and end second; "剪切" writes that part beside the clip, named as the
 * camera names its clips ("<yyyyMMddHHmmss of its start>_<seconds>.MP4") so the player still
 * finds its GPS track; "合并" joins the parts cut here, in order, into one clip beside them.
 * Opened with no clip (the home panel), it offers the downloaded loop clips to merge.
 */
public class VideoProcessActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoProcessActivity";

    private String videourl;
    /**
     * Whole seconds, rounded from ClipUtil.getDuration; it is 0 when no path was passed or the
     * clip cannot be read, which leaves both bars with a maximum of 0.
     */
    private int duration;
    private SeekBar sb_start;
    private SeekBar sb_end;
    private TextView tv_range;
    private TextView tv_pieces;
    /**
     * Set by run before a job starts and cleared in onNext or onError on the main thread; cut and
     * merge return at once while it is true, so two jobs never run together.
     */
    private boolean working = false;
    /**
     * The merge input, in order: outputs that run appends after each cut, or the loop clips found
     * in onCreate; run clears it after a successful merge.
     */
    private final List<String> pieces = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_process);
        videourl = getIntent().getStringExtra("videourl");
        // Rounded because the bars count whole seconds, e.g. 59.6 s becomes 60, the maximum of
        // both bars.
        duration = (int) Math.round(ClipUtil.getDuration(videourl));
        Log.e(TAG, "剪辑视频 : " + videourl + " : " + duration);
        ((TextView) findViewById(R.id.tv_name)).setText(videourl == null ? "" : new File(videourl).getName());
        ((TextView) findViewById(R.id.tv_duration)).setText(IjkVideoLocalActivity.millisToString(duration * 1000L));
        tv_range = findViewById(R.id.tv_range);
        tv_pieces = findViewById(R.id.tv_pieces);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        // The whole clip is selected at first; no listener is attached yet, so showRange is called
        // by hand at the end of onCreate.
        sb_start.setProgress(0);
        sb_end.setProgress(duration);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both bars share this listener and are not kept in order, so start may pass end;
                // cut rejects that case.
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(listener);
        sb_end.setOnSeekBarChangeListener(listener);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        findViewById(R.id.btn_merge).setOnClickListener(this);
        if (videourl == null) {
            // Opened from the home panel: the downloaded loop clips, in name order, to merge.
            File[] clips = new File(Constant.z_constant.Mp4_New_Loop_path).listFiles(new MergaFilter());
            if (clips != null) {
                // Files compare by path, and all share one folder, so this is name order; for
                // names that begin with yyyyMMddHHmmss it is also time order.
                Arrays.sort(clips);
                for (File clip : clips) {
                    pieces.add(clip.getAbsolutePath());
                }
            }
        }
        showRange();
        showPieces();
    }

    private void showRange() {
        tv_range.setText(IjkVideoLocalActivity.millisToString(sb_start.getProgress() * 1000L) + " - "
                + IjkVideoLocalActivity.millisToString(sb_end.getProgress() * 1000L));
    }

    private void showPieces() {
        StringBuilder sb = new StringBuilder();
        for (String piece : pieces) {
            sb.append(new File(piece).getName()).append('\n');
        }
        // trim drops the trailing newline; an empty list shows an empty label.
        tv_pieces.setText(sb.toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_cut:
                cut();
                break;
            case R.id.btn_merge:
                merge();
                break;
        }
    }

    private void cut() {
        final int start = sb_start.getProgress();
        final int end = sb_end.getProgress();
        // Without a clip there is nothing to cut, and a tap during a running job is dropped
        // without a message.
        if (working || videourl == null) {
            return;
        }
        if (end <= start) {
            ToastUtil.getShortToastByString(this, "结束时间须晚于开始时间");
            return;
        }
        File src = new File(videourl);
        // The part goes beside the source; e.g. start 10 and end 25 give a name moved 10 s on from
        // the clip's start with length 15.
        final String dst = new File(src.getParentFile(), partName(src.getName(), start, end - start)).getAbsolutePath();
        run(new Job() {
            @Override
            public boolean work() {
                // The bars hold seconds and clip takes milliseconds; clip returns false without
                // writing when dst already exists, as when the same range is cut twice.
                return ClipUtil.clip(videourl, dst, start * 1000L, end * 1000L);
            }
        }, dst, true);
    }

    private void merge() {
        if (working) {
            return;
        }
        // Only pieces that still pass MergaFilter (non-empty .mp4 files on disk) are joined, so a
        // piece deleted since its cut is skipped.
        final List<String> parts = new ArrayList<String>();
        MergaFilter filter = new MergaFilter();
        int seconds = 0;
        for (String piece : pieces) {
            if (filter.accept(new File(piece))) {
                parts.add(piece);
                // The output length is the sum of the lengths in the names, not of the real
                // samples; a name without one counts 0.
                seconds += secondsOf(new File(piece).getName());
            }
        }
        if (parts.size() < 2) {
            ToastUtil.getShortToastByString(this, "至少剪切两段才能合并");
            return;
        }
        File first = new File(parts.get(0));
        // Named from the first part's start with offset 0, e.g. parts of 15 s and 20 s give a name
        // ending _35.MP4, in the first part's folder.
        final String dst = new File(first.getParentFile(), partName(first.getName(), 0, seconds)).getAbsolutePath();
        run(new Job() {
            @Override
            public boolean work() {
                return ClipUtil.merge(parts, dst);
            }
        }, dst, false);
    }

    private interface Job {
        boolean work();
    }

    /**
     * isPiece picks what a success does to pieces: a cut's output is appended, a merge clears the
     * list.
     */
    private void run(final Job job, final String dst, final boolean isPiece) {
        working = true;
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // job.work runs on an IO thread; observeOn brings its result to onNext on the main
                // thread, where the views and pieces are touched.
                subscriber.onNext(job.work());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception from job.work ends here instead of in onNext; working is
                        // reset here as well, or both buttons would stay dead.
                        working = false;
                        Log.e(TAG, e.toString());
                        ToastUtil.getShortToast(VideoProcessActivity.this, R.string.operation_fail);
                    }

                    @Override
                    public void onNext(Boolean ok) {
                        working = false;
                        if (!ok) {
                            ToastUtil.getShortToast(VideoProcessActivity.this, R.string.operation_fail);
                            return;
                        }
                        SomeUtils.fileScan(VideoProcessActivity.this, dst);
                        if (isPiece) {
                            pieces.add(dst);
                        } else {
                            // The merged file is not added, so it is not offered for merging
                            // again; the part files are left on disk.
                            pieces.clear();
                        }
                        showPieces();
                        ToastUtil.getShortToastByString(VideoProcessActivity.this,
                                getString(R.string.operation_success) + "-" + dst);
                    }
                });
    }

    /**
     * A camera name "<yyyyMMddHHmmss>_<seconds>[P].MP4" gives the start time moved by offset and
     * the new length; any other name gets "_<offset>_<length>" added.
     */
    static String partName(String name, int offset, int length) {
        // Needs 14 digits, an underscore and a digit; whatever follows, such as a P mark or the
        // extension, is dropped, and the result always ends in .MP4.
        if (name.matches("\\d{14}_\\d+.*")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                Date date = format.parse(name.substring(0, 14));
                // E.g. offset 10 and length 15 on a name starting at time T give T plus 10 s as 14
                // digits, then _15.MP4.
                return format.format(new Date(date.getTime() + offset * 1000L)) + "_" + length + ".MP4";
            } catch (Exception e) {
                // A parse failure falls through to the plain suffix below.
                Log.e(TAG, e.toString());
            }
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with no dot, or only a leading dot, whole; e.g. clip.mp4 with
        // offset 10 and length 15 gives clip_10_15.MP4.
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base + "_" + offset + "_" + length + ".MP4";
    }

    private static int secondsOf(String name) {
        try {
            // Takes the second underscore field up to its first dot and strips non-digits, so
            // _60P.MP4 gives 60; no underscore, no dot in that field, or no digits throw and count
            // 0.
            String s = name.split("_")[1];
            return Integer.parseInt(s.substring(0, s.indexOf('.')).replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }
}
