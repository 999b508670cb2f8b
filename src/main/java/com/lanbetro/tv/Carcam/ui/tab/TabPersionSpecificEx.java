/*
 * Shows and edits the signed-in user's profile (nickname, sex, avatar, phone) and sends changes to
 * the server. initData reads preferences and the "type" extra, then initViews and initDatas fill
 * the screen from stored values. A new avatar comes from the camera or a picker through
 * onActivityResult; a worker thread writes it to Constant.SDPath.PATH_PROFILE_IMAGE, and the
 * main-thread handler redraws it from that file. The save button posts the token, sexType, trimmed
 * nickname and image file to ApiUtils.fixUserInfo. On success it stores the values, refreshes them
 * from getUserInfo, and closes. Worker threads and request callbacks reach the UI only through
 * handler messages; preferencesUtil, imgpath and sexType are shared between the steps.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;
import com.lanbetro.tv.Carcam.ui.setting.activity_editname;
import com.lanbetro.tv.Carcam.ui.setting.activity_sex_type;
import com.lanbetro.tv.Carcam.ui.setting.entity.UpLoadHeadResult;
import com.lanbetro.tv.Carcam.ui.view.RoundImageView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.SelectImageDialog;
import com.lanbetro.tv.Carcam.ui.zcode.MyCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPersionSpecificEx extends BaseActivity implements OnClickListener {

    private final String TAG = "TabPersionSpecificEx";
    @BindView(id = R.id.logout)
    private Button logout;
    @BindView(id = R.id.selRl)
    private RelativeLayout selRl;
    @BindView(id = R.id.phoneLy)
    private RelativeLayout phoneLy; //不让用户修改手机号码
    @BindView(id = R.id.edtNameLy)
    private RelativeLayout edtNameLy;//点击后打开编辑昵称页面


    /**
     * Title-bar save button; a click runs the fixUserInfo upload in onClick. It is hidden when the
     * screen is opened with type 1.
     */
    private RelativeLayout rightTvBtn;
    private TextView tv_phone;
    private EditText tv_username;
    private TextView tv_sex;

    private RoundImageView profile_image;
    private LinearLayout l1;
    private TextView right_text;
    /**
     * Starts as the stored nickname and is replaced by the name editor's result; the save click
     * reads the text field, not this value.
     */
    private String username = null;

    /**
     * Request codes for the picker and the camera (17 and 18), matched in onActivityResult.
     */
    private final int PICK_IAMGE_GALLERY = 0x11;
    private final int GET_PICTURE_CAMERA = 0x12;
    private final int GET_SEX = 3;
    /**
     * Handler message code. It has the same value as GET_SEX, but one is only used as a message
     * code and the other only as a request code, so they never meet.
     */
    private final int setProfileImage = 3;//用于给ImageView设置头像图片
    private final int SET_HEAD_URL = 4;
    private final int GET_CARTYPE = 2;
    private final int MESSAGE_SHOW_ERROR_DIALOG = 5;
    /**
     * Used twice: as the request code for the nickname editor, and as the handler message that
     * closes the screen after refreshUserInfo stores fresh data.
     */
    private final int GET_NAME = 6;
    private PreferencesUtil preferencesUtil;
    /**
     * Path of a new avatar file, set only once an image has been written. While it is null or
     * empty, the save request sends no image file.
     */
    private String imgpath;
    /**
     * Sex code as a string ("1" male, "2" female), taken from preferences or the sex picker and
     * sent unchanged on save.
     */
    private String sexType;
    private String sexTypeString;
    private String initEndDateTime = "2016-8-29  17:44";
    /**
     * Taken from the "type" intent extra, default 0; 1 switches to a reduced "set personal info"
     * layout.
     */
    private int type = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.tab_persion_specificex);
    }

    @Override
    public void initData() {
        super.initData();
        preferencesUtil = new PreferencesUtil(TabPersionSpecificEx.this);
        // Must be read before initViews, which uses type to pick the title and hide rows.
        type = getIntent().getIntExtra("type", 0);
        initViews();
        initDatas();
    }


    /**
     * Fetches the profile with the stored token and caches the name, icon and sex in preferences.
     * Success is reported by sending GET_NAME to the handler, which finishes the activity; on
     * failure it only logs, so the screen stays open.
     */
    public void refreshUserInfo() {
        String token = preferencesUtil.getString("token",null);
        ApiUtils.getUserInfo(token, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.d("zwh",responseInfo.result.toString());
                try {
                    JSONObject father = new JSONObject(responseInfo.result.toString());
                    String ok = father.getString("ok");
                    // "data" is read before "ok" is checked, so a reply without a data object
                    // throws JSONException into the catch and nothing is stored.
                    JSONObject data = father.getJSONObject("data");

                    if (ok.equalsIgnoreCase("1")) {
                        String nickname = data.getString("name");
                        String icon_url = data.getString("icon");
                        Log.d("zwh","更新头像"+icon_url);
                        String sex = data.getString("sex");
                        preferencesUtil.setString("username", nickname);
                        // An empty icon keeps the previously cached avatar URL instead of
                        // overwriting it.
                        if (!StringUtil.isEmpty(icon_url))
                            preferencesUtil.setString("userhead", icon_url);
                        preferencesUtil.setString("sex", sex);
                        // Sent from the callback's thread; the handler finishes the activity on
                        // the main thread.
                        handler.sendEmptyMessage(GET_NAME);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("zwh", "失败---" + msg);
            }
        });


    }

    /**
     * 从本地读取性别并显示
     */
    public void initDatas() {
        if (preferencesUtil != null) {
            String sex = preferencesUtil.getString("sex", null);
            // The literal "null" appears because the save path stores "" + sexType; with sexType
            // null this concatenates to "null", which must count as absent here.
            if (sex == null || sex.equals("null")) {
                //之前没有存过性别
            } else {
                //之前存过
                sexType = sex;
                // Example: stored "2" parses to 2 and shows 女; any number other than 1 or 2 shows
                // 未知.
                int sexInt = Integer.parseInt(sex);
                if(sexInt == 1){
                    tv_sex.setText("男");
                }else if(sexInt == 2){
                    tv_sex.setText("女");
                }else{
                    tv_sex.setText("未知");
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued from worker threads or network callbacks, so they don't
        // reach the views or call finish after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created on the main thread during activity construction, so its messages run there; every
     * view update from threads and callbacks goes through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 更新主界面UI,需要在主线程
            super.handleMessage(msg);
            switch (msg.what) {
                // Loads the avatar from the local file URI; the cache entries for this URI are
                // cleared in onActivityResult, so the new file is loaded instead of an old bitmap.
                case setProfileImage:
                    try {
                        ImageLoader.getInstance().displayImage(
                                "file://" + Constant.SDPath.PATH_PROFILE_IMAGE, profile_image, ImageOptionUtils.getHeadImageOption());
                        Log.d(TAG, "设置头像成功");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "设置头像失败");
                    }
                    break;
                // Shows the avatar from the cached server URL; an empty string is passed when none
                // is stored.
                case SET_HEAD_URL:
                    if (profile_image != null) {
                        ImageLoader.getInstance().displayImage(preferencesUtil.getString("userhead", ""), profile_image, ImageOptionUtils.getHeadImageOption());
                    }
                    break;
                // Despite the name, the server's message is shown as a short toast.
                case MESSAGE_SHOW_ERROR_DIALOG:
                    String info = (String)msg.obj;
                    Toast.makeText(TabPersionSpecificEx.this,info,Toast.LENGTH_SHORT).show();
                    break;
                // Reached after refreshUserInfo succeeds, ending the save flow.
                case GET_NAME :
                    TabPersionSpecificEx.this.finish();
                    break;
                // Posted when the fixUserInfo request fails; falls into default, which only
                // breaks.
                case 7:
                    Toast.makeText(TabPersionSpecificEx.this,"连接超时，请重试",Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful result, including name and sex, removes the profile image's file URI
        // from both image caches. The file path never changes, so a cached bitmap would otherwise
        // hide the new picture.
        if (resultCode == RESULT_OK) {
            //清除缓存
            DiskCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache("file://" + Constant.SDPath.PATH_PROFILE_IMAGE, ImageLoader.getInstance().getMemoryCache());
            Log.d("zwh","清除图片缓存");
            switch (requestCode) {
                case GET_SEX:
                    if (data != null) {
                        // The sex picker returns the code for the request and a display string for
                        // the label.
                        sexType = data.getStringExtra("sexType");
                        sexTypeString = data.getStringExtra("sexTypeString");
                        tv_sex.setText(sexTypeString);

                    }
                    break;
                case GET_NAME:
                    if (data != null) {
                        username = data.getStringExtra("name");
                        tv_username.setText(username);
                    }
                    break;
                case GET_PICTURE_CAMERA: {
                    //来自相机
                    if (data != null) {
                        // Writing the bitmap to storage and starting the upload happen off the
                        // main thread; the result reaches the UI through the handler.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    processImageData(data);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }.start();
                    } else {
                        Toast.makeText(this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case PICK_IAMGE_GALLERY: {
                    //来自相册
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The copy runs on its own thread; its result is stored in imgpath and
                        // uploaded only when the user saves.
                        process_thread process_thread = new process_thread();
                        process_thread.setUri(uri);
                        process_thread.start();
                    } else {
                        Toast.makeText(this, getString(R.string.profile_image_get_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 从照相机获取到了照相图片
     *
     * @param data Intent
     */
    private void processImageData(Intent data) {
        // With no output location set, the camera returns only a small bitmap in the "data" extra,
        // so that thumbnail is what gets saved and uploaded.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        processBitmap(bitmap);
        uploadProfile();
    }

    /**
     * 将Bitmap写入SD卡
     *
     * @param bitmap 需要处理的图片
     */
    private void processBitmap(Bitmap bitmap) {
        //写入SD卡
        Log.e(TAG, "开始写入sd卡图片");
        String localImage = Constant.SDPath.PATH_PROFILE_IMAGE;
        imgpath = localImage;
        BitmapUtil.saveBitmapToSDCard(bitmap, localImage);
        // msg.obj carries the path, but the handler ignores it and reads the constant path itself.
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = localImage;
        handler.sendMessage(msg);
        // Safe to recycle here because the handler loads the saved file, not this bitmap.
        bitmap.recycle();
    }

    /**
     * 上传头像
     */
    private void uploadProfile() {
        // Unlike the gallery path, a camera image is uploaded at once, keyed by the stored phone
        // number. A successful reply caches the returned icon URL and posts an "upload_head_ok"
        // bus event.
        String phone = preferencesUtil.getPhone();
        ApiUtils.UploadImage(phone, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "上传头像成功" + responseInfo.result);
                UpLoadHeadResult object = JSON.parseObject(responseInfo.result, UpLoadHeadResult.class);
                if (object != null && object.data != null) {
                    Log.e(TAG, "上传头像返回不为null");
                    preferencesUtil.setString("userhead", object.data.icon);
                    EventBus.getDefault().post(new BusEvent("upload_head_ok"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "上传头像失败");
            }
        });
    }

    private void initViews() {
        if (preferencesUtil == null) {
            preferencesUtil = new PreferencesUtil(TabPersionSpecificEx.this);
        }
        // The nickname is loaded into the field below only when the user is logged in.
        username = preferencesUtil.getUserName();

        edtNameLy.setOnClickListener(this);
        tv_username = findViewById(R.id.tv_username);

        selRl.setOnClickListener(this);

        rightTvBtn = findViewById(R.id.rightTvBtn);
        right_text = findViewById(R.id.right_text);
        rightTvBtn.setVisibility(View.VISIBLE);
        rightTvBtn.setOnClickListener(this);

        right_text.setText(R.string.save);
        right_text.setTextColor(getResources().getColor(R.color.white));

        l1 = findViewById(R.id.l1);
        tv_phone = findViewById(R.id.tv_phone);

        tv_sex = findViewById(R.id.tv_sex);

        TextView titleTv = findViewById(R.id.titleTv);
        if (type == 1) {
            titleTv.setText("设置个人信息");
        } else {
            titleTv.setText(getString(R.string.personSpecic));
        }
        profile_image = findViewById(R.id.profile_image);
        l1.setOnClickListener(this);
        // Type 1 hides the phone row, logout and save button; rightTvBtn was made visible above
        // and is hidden again here in that case.
        phoneLy.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        logout.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        rightTvBtn.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        // Logged out, both fields are blanked and no avatar URL is loaded.
        if (preferencesUtil.ifUserIsLogined()) {
            handler.sendEmptyMessage(SET_HEAD_URL);
            tv_username.setText(username == null ? "" : username);
            tv_phone.setText(preferencesUtil.getPhone());
        } else {
            tv_phone.setText("");
            tv_username.setText("");
        }
    }

    /**
     * 注销账户信息
     *
     */
    public void logout(View v) {
        // Button 1 only dismisses the dialog; button 2 runs the full sign-out.
        final ErrorDialog errorDialog = new ErrorDialog(this,"退出登录后则无法上报违章领取奖金，取消、退出登录",1);
        errorDialog.show();
        errorDialog.getBtn_1().setText("取消");
        errorDialog.getBtn_2().setText("退出登录");
        errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.red));
        errorDialog.setBtn1Listener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setBtn2Listener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the local avatar and clears both image caches, so the next account
                // doesn't see this one's picture.
                FileUtils.deleteFile(new File(Constant.SDPath.PATH_PROFILE_IMAGE));
                // A fresh PreferencesUtil is used here; logout() then clears the stored login
                // data.
                PreferencesUtil preferencesUtil = new PreferencesUtil(TabPersionSpecificEx.this);
                preferencesUtil.logout();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                EventBus.getDefault().post(
                        new BusEvent("tologinactivity"));
                // The next screen is opened and the "tologinactivity" event posted before this
                // activity finishes.
                showActivity(TabPersionSpecificEx.this,
                        activity_forget_pwd.class);
                TabPersionSpecificEx.this.finish();
                errorDialog.dismiss();
            }
        });
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //修改头像
            case R.id.l1:
                final SelectImageDialog dialog = new SelectImageDialog(this);
                dialog.setCameraBtnListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, GET_PICTURE_CAMERA);
                        dialog.dismiss();
                    }
                });
                //来自相册
                dialog.setAlbumBtnListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent innerIntent = new Intent();
                        // Below KitKat the generic content action is used, from KitKat on the
                        // document picker; the copy thread reads either kind of URI through the
                        // content resolver.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        innerIntent.setType("image/*");
                        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
                        startActivityForResult(wrapperIntent, PICK_IAMGE_GALLERY);
                    }
                });
                dialog.setExitBtnListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            //修改信息
            case R.id.rightTvBtn:
                // The token is read with an empty default, so a missing token is sent as "" rather
                // than null.
                String phone = preferencesUtil.getPhone();
                String tk = preferencesUtil.getString("token","");
                final String username = tv_username.getText().toString().trim();
                Log.d("zwh","要上传的昵称："+username);
                File imgFile = null;
                // Without a new avatar (imgpath still empty) imgFile stays null and only sex and
                // nickname are sent.
                if (!StringUtil.isEmpty(imgpath)) {
                    imgFile = new File(imgpath);
                }
                //上传个人信息到服务器

                if(!NetUtil.hasNetEx(this)){
                    String netError = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(TabPersionSpecificEx.this, netError, Toast.LENGTH_SHORT).show();
                    return;
                }

                ApiUtils.fixUserInfo(tk, sexType , username, imgFile, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("zwh",responseInfo.result);
                        try {
                            JSONObject father = new JSONObject(responseInfo.result);
                            String ok = father.getString("ok");
                            if (ok.equalsIgnoreCase("1")) {
                                Log.d("zwh","修改信息成功会来这里吗？");
                                // Example: with sexType "1" this stores "1"; with sexType null it
                                // stores "null", which initDatas treats as unset.
                                preferencesUtil.setString("sex","" + sexType);
                                preferencesUtil.setString("username", username);

                                String msg = father.getString("msg");   //修改成功
                                Message msg2 = Message.obtain();
                                msg2.what=MESSAGE_SHOW_ERROR_DIALOG;
                                msg2.obj=msg;
                                handler.sendMessage(msg2);
                                // The server's message is shown first; the refresh then rereads
                                // the profile and closes the screen when it succeeds. An "ok" of
                                // "0" only shows the message, and the screen stays open for
                                // another try.
                                refreshUserInfo();
                            } else if (ok.equalsIgnoreCase("0")) {
                                String msg = father.getString("msg"); //修改失败
                                Message msg2 = Message.obtain();
                                msg2.what=MESSAGE_SHOW_ERROR_DIALOG;
                                msg2.obj=msg;
                                handler.sendMessage(msg2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("zwh","修改信息成功会来这里吗？---------还是会报错");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("zwh", msg);
                        // Network failure maps to handler code 7, the timeout toast.
                        handler.sendEmptyMessage(7);
                    }
                });
                break;
            case R.id.zcodeRl:
                Intent codeIntent = new Intent(this, MyCodeActivity.class);
                // Passes the displayed phone text as a CharSequence extra.
                codeIntent.putExtra("phone", tv_phone.getText());
                startActivity(codeIntent);
                break;
            case R.id.edtNameLy:
                Intent nameIntent = new Intent(this, activity_editname.class);
                String name = preferencesUtil.getUserName();
                // The editor gets the stored name only when it is non-empty; its result comes back
                // under GET_NAME.
                if(!StringUtil.isEmpty(name)){
                    nameIntent.putExtra("name", name);
                    Log.d("zwh", "昵称"+name);
                }
                startActivityForResult(nameIntent, GET_NAME);
                break;
            case R.id.selRl:
                Intent sexIntent = new Intent(this, activity_sex_type.class);
                String sex = preferencesUtil.getString("sex", null);

                // A code already chosen in this session wins over the stored one, so the picker
                // opens on the latest choice even before saving.
                if ("1".equals(sexType)||"2".equals(sexType)){
                    sexIntent.putExtra("sexType", sexType);
                }else{
                    sexIntent.putExtra("sexType", sex);}
                Log.d("zwh", "性别"+sex+"---"+sexType);
                startActivityForResult(sexIntent, GET_SEX);


            default:
                break;
        }

    }


    //获得路径
    public String getRealPathFromURI(Uri contentUri) {
        // Looks up the file path of a media URI through the DATA column of the first row. When the
        // query returns no cursor, the URI's own path is returned.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return contentUri.getPath();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    //选择相册中一张图片，然后将其复制到mehome文件 然后设置图标
    class process_thread extends Thread {
        /**
         * Set by the caller before start(); run reads it to open the picked image.
         */
        private Uri uri;

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void run() {
            Log.e(TAG, "相册取图开始处理图片");
            super.run();
            // The picture is read through the content resolver, which also serves the document
            // picker's URIs, that have no file path. Its copy, once made, is what the save button
            // uploads.
            Log.e(TAG, "将图片复制到mehome文件");
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getContentResolver().openInputStream(uri);
                out = new FileOutputStream(Constant.SDPath.PATH_PROFILE_IMAGE);
                // Copies in 2048-byte chunks until read returns -1, overwriting the previous
                // avatar file.
                byte[] buffer = new byte[2048];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                // Only reached after a full copy, so imgpath never points at a copy that threw
                // midway.
                imgpath = Constant.SDPath.PATH_PROFILE_IMAGE;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed on every path; a failed close is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "图片复制完毕 : 设置头像");
            // Sent whether or not the copy worked, so the handler redraws the avatar from whatever
            // file is on disk.
            handler.sendEmptyMessage(setProfileImage);
        }
    }

}
