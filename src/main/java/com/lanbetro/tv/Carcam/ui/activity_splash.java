/*
 * Runs the launch screen. It checks runtime permissions, shows a 2-second pause around an optional
 * ad-image load, then routes on the stored "userphone" value. On API 23 and above it checks eight
 * permissions. If any is missing, it requests them one at a time, and onRequestPermissionsResult
 * chains each request to the next and finishes the activity on any denial. mainLogic reloads the
 * ad image if its file exists. Whatever the outcome, it schedules handler message 0 two seconds
 * later, which opens activity_forget_pwd when no phone is stored and MainActivity otherwise. The
 * enter button applies the same routing at once. onDestroy drops any pending message.
 */
package com.lanbetro.tv.Carcam.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class activity_splash extends BaseActivity {
    private String TAG = "activity_splash";
    @BindView(id = R.id.enterBtn)
    TextView enterBtn;
    private PreferencesUtil preferencesUtil;
    /**
     * Request code used for every step of the permission chain; onRequestPermissionsResult tells
     * the steps apart by permissions[0], not by this code.
     */
    private int CODE_FOR_WRITE_PERMISSION = 100;
    private int CODE_FOR_WRITE_PERMISSION1 = 101;
    private int CODE_FOR_WRITE_PERMISSION2 = 102;
    private int CODE_FOR_WRITE_PERMISSION3 = 103;
    private int CODE_FOR_WRITE_PERMISSION4 = 104;
    private int CODE_FOR_WRITE_PERMISSION5 = 105;
    private int CODE_FOR_WRITE_PERMISSION6 = 106;
    private int CODE_FOR_WRITE_PERMISSION7 = 107;
    /**
     * Results of checkSelfPermission. Below API 23 they stay 0, which equals
     * PackageManager.PERMISSION_GRANTED.
     */
    int hasStoragePermission=0;
    int hasSmsPermission=0;
    int hasPhoneStatePermission=0;
    int hasAudioPermission=0;
    int hasCoarseLocationPermission=0;
    int hasFineLocationPermission=0;
    int hasAccountsPermission=0;
    int hasCameraPermission=0;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_enter);
    }

    @Override
    public void initData() {
        super.initData();
        // The listener reads preferencesUtil only when clicked, after it has been assigned a few
        // lines below. A missing or empty "userphone" leads to activity_forget_pwd.
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = preferencesUtil.getString("userphone", null);
                if (StringUtil.isEmpty(phone))
                    skipActivity(activity_splash.this, activity_forget_pwd.class);
                else {
                    skipActivity(activity_splash.this, MainActivity.class);
                }
            }
        });
        preferencesUtil = new PreferencesUtil(this);
        // Resets this preference to false on every launch of this screen.
        preferencesUtil.setBoolean("fobidenDownloadMachineImages", false);
        // Runtime permission checks apply only from API 23 (M). Older versions go straight to
        // mainLogic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasSmsPermission = checkSelfPermission(Manifest.permission.READ_SMS);
            hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            hasAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            hasAccountsPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                Log.d("zwh", "同意了0="+hasStoragePermission);
                Log.d("zwh", "同意了1="+hasSmsPermission);
                Log.d("zwh", "同意了2="+hasPhoneStatePermission);
                Log.d("zwh", "同意了3="+hasAudioPermission);
                Log.d("zwh", "同意了4="+hasCoarseLocationPermission);
                Log.d("zwh", "同意了5="+hasFineLocationPermission);
                Log.d("zwh", "同意了6="+hasAccountsPermission);
                Log.d("zwh", "同意了7="+hasCameraPermission);
            // All eight must be granted to skip the requests. If even one is missing, the chain
            // restarts from storage and re-requests ones already granted.
            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED&&hasSmsPermission == PackageManager.PERMISSION_GRANTED&&hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED&&hasAudioPermission == PackageManager.PERMISSION_GRANTED&&hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED&&hasFineLocationPermission == PackageManager.PERMISSION_GRANTED&&hasAccountsPermission == PackageManager.PERMISSION_GRANTED&&hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                mainLogic();
            } else {
                // Asks for storage only; each later permission is requested from
                // onRequestPermissionsResult after the previous one is granted.
                ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CODE_FOR_WRITE_PERMISSION);
            }
        } else {
            mainLogic();
        }
    }

    public void mainLogic() {
        // The ad image lives at a fixed path from Constant.SDPath.
        File file = new File(Constant.SDPath.PATH_AD_IMAGE);
        if (file.exists()) {
            // Drops any disk-cached copy stored under this file URI before the new load.
            ImageLoader.getInstance().getDiskCache().remove("file://" + Constant.SDPath.PATH_AD_IMAGE);
            // The bitmap is not shown here. Start does nothing, and success, failure and
            // cancellation each schedule message 0 after 2000 ms, so routing happens whatever the
            // load result.
            ImageLoader.getInstance().loadImage("file://" + Constant.SDPath.PATH_AD_IMAGE, ImageOptionUtils.getf1OptionNoLoad(R.color.transparent), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            });
        } else {
            // Without an ad file the same 2-second delay still applies before routing.
            handler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Chain order: storage, SMS, phone state, audio, coarse location, fine location, accounts,
        // camera, then mainLogic. A denial at any step closes the activity.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            // Each request carries a single permission, so permissions[0] shows which step just
            // answered.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.READ_SMS},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    Log.d("zwh", "退出7");
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.READ_SMS)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.RECORD_AUDIO},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.GET_ACCOUNTS},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity_splash.this, new String[]{Manifest.permission.CAMERA},
                            CODE_FOR_WRITE_PERMISSION);
                } else {
                    finish();
                }
            } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera is the last step, so granting it starts the normal launch path.
                    mainLogic();
                } else {

                    finish();
                }
            }
        }
    }

    /**
     * Handles message 0, scheduled by mainLogic, with the same routing as the enter button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String phone = preferencesUtil.getString("userphone", null);
                    if (StringUtil.isEmpty(phone))
                        skipActivity(activity_splash.this, activity_forget_pwd.class);
                    else {
                        skipActivity(activity_splash.this, MainActivity.class);
                    }
                    break;
            }
            // Any message other than 0 goes only to the default handling.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a still-pending delayed message 0 so routing does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
