/*
 * Builds a full-screen bottom dialog whose buttons animate in as it opens and out as it closes.
 * Every constructor runs init(), which inflates the layout, sizes the window, finds the views,
 * starts the entry animations and installs the animated close handler. The close handler plays
 * exit animations and dismisses only when the last of them ends. Callers attach actions through
 * the chained set…Listener methods after construction. The background gets a blurred copy of the
 * bitmap only if one was set before init() ran.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.ui.view.arcmenu.RotateAndTranslateAnimation;

import org.videolan.libvlc.VLCApplication;

/**
 * 首页的一个底部弹出的window
 *
 */

public class MainToolDialog extends Dialog {
    public static int REQUEST_CODE_CAMERA = 0x01;
    public static int REQUEST_CODE_ALBUM = 0x02;
    public static int REQUEST_CODE_DEAL_PIC = 0x0003;
    private LinearLayout videoBtn, travalBtn, mergaBtn, peccancyBtn, pictureBtn, closeBtn;
    private Context mContext;
    private RelativeLayout v;
    private ImageView bgRl, closeImg;
    private String imageSrcPath, imageZipPath;
    /**
     * Source image for the blurred background; read once, at the end of init().
     */
    private Bitmap bitmap;

    /**
     * init() has already run by the time a caller can use this, so the new bitmap does not reach
     * the background unless init() is called again.
     */
    public void setBitmap(Bitmap bp) {
        this.bitmap = bp;
    }

    public MainToolDialog(Context context, String dialogTitle, String okButtonText) {
        super(context, R.style.MainDialog);
        mContext = context;
        init();
    }

    public MainToolDialog(Context context, String dialogTitle) {
        super(context, R.style.MainDialog);
        mContext = context;
        init();
    }

    /**
     * The bitmap is stored before init() so that the blur step at the end of init() sees a
     * non-null bitmap.
     */
    public MainToolDialog(Context context, Bitmap bp) {
        super(context, R.style.MainDialog);
        mContext = context;
        this.bitmap = bp;
        init();
    }

    public MainToolDialog(Context context, int theme, String dialogTitle) {
        super(context, theme);
        mContext = context;
        init();
    }


    /**
     * Also called from every constructor, so any set…Listener call must come after construction,
     * once the button fields are filled.
     */
    public void init() {
        v = (RelativeLayout) View.inflate(mContext, R.layout.mail_tool_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        //设置窗口的动画效果
        mWindow.setWindowAnimations(R.style.mainDanim);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width comes from the application's WIDTH value; FILL_PARENT (the older name for
        // MATCH_PARENT) makes the height span the screen, with the content pinned to the bottom.
        lp.width = VLCApplication.getInstrance().WIDTH;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp);
        // The window dims what is behind it, and a tap outside the content cancels the dialog
        // without the exit animations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        bgRl = v.findViewById(R.id.bgRl);
        travalBtn = v.findViewById(R.id.travalBtn);
        peccancyBtn = v.findViewById(R.id.peccancyBtn);
        videoBtn = v.findViewById(R.id.videoBtn);
        mergaBtn = v.findViewById(R.id.mergaBtn);
        pictureBtn = v.findViewById(R.id.pictureBtn);
        closeBtn = v.findViewById(R.id.closeBtn);
        closeImg = v.findViewById(R.id.closeImg);


        // Passing false rotates the close icon from 0 to 45 degrees; the close handler reverses
        // this with true.
        closeImg.startAnimation(createHintSwitchAnimation(false));
        final Interpolator interpolator = new AccelerateInterpolator();
        // The offsets stagger the buttons: with duration 300 the moving half starts at offset +
        // 150, so peccancy and merga move at 250 ms, travel at 300 ms, picture at 330 ms and video
        // at 350 ms, each for 150 ms.
        travalBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT / 2, 150, 300,
                interpolator));
        pictureBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT / 2, 180, 300,
                interpolator));
        videoBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT / 2, 200, 300,
                interpolator));
        peccancyBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT / 3, 100, 300,
                interpolator));
        mergaBtn.startAnimation(createShrinkAnimationex(0, VLCApplication.getInstrance().HEIGHT / 3, 100, 300,
                interpolator));


        // init() installs this handler, and setCloseBtnListener replaces it. With duration 200
        // each move starts at offset + 100 and lasts 100 ms, so peccancy and merga end at 300 ms,
        // travel at 350 ms, picture at 380 ms and video at 400 ms.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Interpolator interpolator = new AccelerateInterpolator();
                travalBtn.startAnimation(createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT / 2, 150, 200, interpolator));
                pictureBtn.startAnimation(createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT / 2, 180, 200, interpolator));
                // The video button has the largest offset (200), so its animation ends last;
                // hooking dismiss() to its end keeps the dialog up until every button has finished
                // moving.
                Animation end = createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT / 2, 200, 200, interpolator);
                end.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();                }
                });
                videoBtn.startAnimation(end);
                peccancyBtn.startAnimation(createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT / 3, 100, 200, interpolator));
                mergaBtn.startAnimation(createShrinkAnimation(0, VLCApplication.getInstrance().HEIGHT / 3, 100, 200, interpolator));
                closeImg.startAnimation(createHintSwitchAnimation(true));
            }
        });


        // Without a bitmap the background image keeps whatever the layout gives it. The blur runs
        // on the UI thread during construction.
        if(bitmap != null){
            bgRl.setImageBitmap(BitmapUtil.blurBitmap(bitmap,25f,mContext));
        }
    }
    /**
     * Plays only a RotateAndTranslateAnimation inside a set. The animation waits for half the
     * duration after startOffset, then runs for the other half: duration 200 and startOffset 150
     * give a start at 250 ms and 100 ms of motion.
     */
    private static Animation createShrinkAnimation(float toX, float toY, long startOffset,
                                                   long duration, Interpolator interpolator) {
        AnimationSet as = new AnimationSet(false);
        // Fill-after on the set and on the inner animation keeps each button at its end position
        // until dismiss(), instead of jumping back.
        as.setFillAfter(true);

        // Integer division: an odd duration such as 201 gives 100 here and 101 for the running
        // part.
        long preDuration = duration / 2;

        final RotateAndTranslateAnimation translateAnimation = new RotateAndTranslateAnimation(
                0, toX, 0, toY, 0, 0);
        translateAnimation.setStartOffset(startOffset + preDuration);
        translateAnimation.setDuration(duration - preDuration);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(false);
        as.addAnimation(translateAnimation);

        return as;
    }

    /**
     * Mirrors createShrinkAnimation: fromX/fromY are passed in the slots where that method passes
     * its targets, and the target slots get 0. The timing split is the same: offset + duration/2
     * of delay, then the remaining half.
     */
    private static Animation createShrinkAnimationex(float fromX, float fromY, long startOffset,
                                                     long duration, Interpolator interpolator) {
        AnimationSet as = new AnimationSet(false);
        as.setFillAfter(true);

        long preDuration = duration / 2;

        final RotateAndTranslateAnimation translateAnimation = new RotateAndTranslateAnimation(
                fromX, 0, fromY, 0, 0, 0);
        translateAnimation.setStartOffset(startOffset + preDuration);
        translateAnimation.setDuration(duration - preDuration);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setFillAfter(true);
        as.addAnimation(translateAnimation);

        return as;
    }

    /**
     * The pivot is the view's own centre (0.5, 0.5 relative to self). Rotation is 0 to 45 degrees
     * when expanded is false and 45 to 0 when true, always over 500 ms with deceleration.
     */
    private Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? 45 : 0,
                expanded ? 0 : 45,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }


    /**
     * Travel按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setTravalBtnListener(final View.OnClickListener onClick) {
        // A null listener leaves the button's existing click handler unchanged; the dialog is
        // returned either way for chaining.
        if (onClick != null) {
            travalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * 相机按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setPictureBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            pictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * Peccancy按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setPecancyBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            peccancyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * 视频按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setVideoBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            videoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * 视频合并按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setVideoMergaBtnListener(final View.OnClickListener onClick) {
        if (onClick != null) {
            mergaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * 关闭按钮监听
     *
     * @param onClick
     * @return
     */
    public MainToolDialog setCloseBtnListener(final View.OnClickListener onClick) {
        // When onClick is non-null this replaces the animated close handler from init() with one
        // that only calls dismiss(), skipping the exit animations; the given listener only decides
        // whether that replacement happens and is not called.
        if (onClick != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return this;
    }

    public interface OnStartActivityResultListener {
        public void onStartActivityForResultCallBack(Intent intent,
                                                     int requestCode);
    }

}
