/*
 * Builds the personal-centre tab: a ListView with a tappable profile header (avatar and name), a
 * PersonAdapter menu and a collapsed footer. Menu and header taps open login, route list,
 * identity, web, MyCode or about screens, depending on network and login state. onCreateView
 * inflates the layout and calls init, which wires the list and registers with EventBus. onResume
 * then refreshes the name and avatar using the inherited preferencesUtil. Avatar changes all go
 * through the main-thread handler, either as a file path under setProfileImage or as message 100,
 * which reloads the stored "userhead" URL. onScroll shifts the header for a parallax effect and
 * fades a title bar in as the header leaves the screen.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.callback.IDownload_image_Callback;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.about.activity_about_mehome;
import com.lanbetro.tv.Carcam.ui.about.activity_web;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.setting.activity_identity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PersonAdapter;
import com.lanbetro.tv.Carcam.ui.tab.base.PhotoFragment;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_List_Activity;
import com.lanbetro.tv.Carcam.ui.zcode.MyCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;

import org.videolan.libvlc.VLCApplication;

/**
 * 个人中心页面
 */
public class TabPersion extends PhotoFragment implements
        AbsListView.OnScrollListener, View.OnClickListener, IDownload_image_Callback {
    private final static String TAG="activity_new_person_indes";
    private ListView lv;
    private VLCApplication app;
    private FrameLayout mHeaderContainer;
    private View v = null;
    private View footView;
    private ImageView profile_picture;// 显示头像的ImageView
    private Animation cursor_to_right, cursor_to_left;
    private TextView user_name;
    /**
     * Stays -1 until prepareListData measures the footer; the handler uses it to collapse the
     * footer with negative top padding.
     */
    private int footViewHeight = -1;
    /**
     * Created in prepareListData and only appended to, with "test", when LOADING_COMPLETE arrives
     * while isTraceAdapter is true.
     */
    private LinkedList<String> traceList;
    private RelativeLayout title_when_scroll;
    /**
     * Cleared by LOADING_COMPLETE; onScrollStateChanged reads it together with isBottom, which
     * onScroll recomputes on every scroll callback.
     */
    private boolean isLoading = false;
    private boolean isBottom = false;
    private boolean isTraceAdapter = true;
    /**
     * Message codes for handler; they and the literal 100 used for the avatar reload must stay
     * distinct, because handleMessage dispatches on msg.what alone.
     */
    private final int START_LOADING = 430;
    private final int LOADING_COMPLETE = 431;
    private final int setProfileImage = 432;

    /**
     * The no-argument constructor binds to the looper of the creating thread, the main thread,
     * which lets handleMessage touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_LOADING) {
                Log.d(TAG,"is_loading");
                // Zero padding reveals the footer that prepareListData collapsed; scrolling to
                // getCount(), one past the last index, brings it into view.
                footView.setPadding(0, 0, 0, 0);
                lv.smoothScrollToPosition(lv.getCount());
            } else if (msg.what == LOADING_COMPLETE) {
                Log.d(TAG,"load_complete");
                isLoading = false;
                // Negative padding equal to the measured height hides the footer again; msg.obj
                // below must be an Integer list position or the cast throws.
                footView.setPadding(0, -footViewHeight, 0, 0);
                if (isTraceAdapter) {
                    traceList.add("test");
                }
                lv.smoothScrollToPosition((Integer) msg.obj);
            } else if (msg.what == setProfileImage) {
                Log.e(TAG,"设置头像");
                try {
                    String localImage = (String) msg.obj;
                    if (localImage != null) {
                        if (new File(localImage).exists()) {
                            ImageLoader.getInstance().displayImage("file://" + localImage, profile_picture, ImageOptionUtils.getHeadImageOption());
                        }
                        Log.d(TAG,"设置头像成功");
                    } else {
                        Log.d(TAG,"设置头像失败");
                    }
                } catch (final Exception e1) {
                    Log.e(TAG,e1.toString());
                }
            }else if(msg.what==100){
                // Message 100 reloads the avatar from the stored "userhead" URL; the
                // profile_picture check covers a message handled before init has found the view.
                String headUrl=preferencesUtil.getString("userhead",null);
                if(headUrl!=null&&profile_picture!=null) {
                    ImageLoader.getInstance().displayImage(headUrl, profile_picture, ImageOptionUtils.getHeadImageOption());

                }
            }
            super.handleMessage(msg);
        }
    };

    protected void init() {
        // EventBus 2 finds onEventMainThread by its name, so registering fails if that method is
        // removed or renamed.
        EventBus.getDefault().register(this);
        lv = v.findViewById(R.id.lv);
        title_when_scroll = v.findViewById(R.id.title_when_scrool);
        Resources resources = getResources();
        String local_image_path = Constant.SDPath.PATH_PROFILE_IMAGE;

        // The cast requires the app's Application class to be VLCApplication; prepareListData,
        // called next, needs lv already found because it adds the footer to it.
        app = (VLCApplication) getActivity().getApplicationContext();
        // 初始化列表数据和底部视图
        prepareListData();

        // The header is inflated without a parent; taps on it or on its name, edit label or
        // picture each go through a separate ProfileOnclickListener with the same login check.
        mHeaderContainer = (FrameLayout) View.inflate(getActivity(),
                R.layout.framelayout_person_index_header, null);
        profile_picture = mHeaderContainer.findViewById(R.id.profile_image);
        mHeaderContainer.setOnClickListener(new ProfileOnclickListener());
        user_name = mHeaderContainer.findViewById(R.id.user_name);
        TextView edit_name = mHeaderContainer.findViewById(R.id.edit_name);
        RelativeLayout nameTvLayout = mHeaderContainer.findViewById(R.id.namelayout);

        nameTvLayout.setOnClickListener(new ProfileOnclickListener());
        edit_name.setOnClickListener(new ProfileOnclickListener());
        user_name.setOnClickListener(new ProfileOnclickListener());
        profile_picture.setOnClickListener(new ProfileOnclickListener());

        String headUrl=preferencesUtil.getString("userhead","");
        Log.d("dbg","头像"+headUrl);
        if(preferencesUtil.ifUserIsLogined()){
            //显示手机用户，头像
                if (headUrl != null) {
                    ImageLoader.getInstance().displayImage(headUrl, profile_picture, ImageOptionUtils.getHeadImageOption());
                }else{
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_image, profile_picture);
                }
        }else{
            //显示默认头像
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_image, profile_picture);
        }


        user_name.getPaint().setFakeBoldText(true);

        // The header becomes list position 0, so item_onclick_listener sees adapter rows from
        // position 1; header and footer are added before setAdapter, which older ListView versions
        // require.
        lv.addHeaderView(mHeaderContainer);
        lv.setOnScrollListener(this);
        lv.setAdapter(new PersonAdapter(getActivity()));
        lv.setOnItemClickListener(new item_onclick_listener());
        cursor_to_right = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cursor_to_right);
        cursor_to_left = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cursor_to_left);
    }


    /**
     * Called by EventBus on the main thread for each posted BusEvent; only the text
     * "upload_head_ok" is acted on, by queuing the message 100 avatar reload.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equals("upload_head_ok")) {
            Log.d("dbg","需要刷新头像了");
            handler.sendEmptyMessage(100);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // v must be set before init, which looks up every view inside it.
        v = inflater.inflate(R.layout.tab_persion, container, false);
        init();
        return v;
    }

    @Override
    public void onDestroyView() {
        // init() registered this view with the bus; a rebuilt view registers again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

        /**
     * 上传头像
     */
    private void uploadProfile() {
        // Only the phone number is passed to ApiUtils.UploadImage; both callbacks just log, so the
        // shown avatar does not change with the upload result.
        String telephone = preferencesUtil.getPhone();
        ApiUtils.UploadImage(telephone, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e(TAG,"上传头像成功");

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG,"上传头像失败");
            }
        });
    }
    private void processImageData(Intent data) {
        // Expects the picture as a Bitmap under the "data" extra; a missing extras bundle throws
        // NullPointerException here.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        processBitmap(photo);
        // The upload starts only after processBitmap has saved the file and queued the display
        // message.
        uploadProfile();
    }
    private void processBitmap(Bitmap photo) {
        Log.e(TAG,"开始写入sd卡图片");
        String local_image_path = Constant.SDPath.PATH_PROFILE_IMAGE;
        BitmapUtil.saveBitmapToSDCard(photo, local_image_path);
        Message msg = Message.obtain();
        msg.what = setProfileImage;
        msg.obj = local_image_path;
        handler.sendMessage(msg);
        // Recycling after the save does not affect display, because the message carries only the
        // path and the handler loads the saved file.
        photo.recycle();
    }
    @Override
	public void onResume() {
		super.onResume();

        Log.e(TAG,"onresume");
        // preferencesUtil comes from the superclass; it is recreated here when null so the login
        // check below has an instance.
        if(preferencesUtil==null){
            preferencesUtil=new PreferencesUtil(getActivity());
        }
        if (preferencesUtil.ifUserIsLogined()) {
            //用户已经登录过了
            Log.e(TAG,"onresume 用户登录");
            // Message 100 runs after onResume returns, so useData's name update happens first and
            // the avatar then comes from the stored "userhead" URL.
            handler.sendEmptyMessage(100);

            useData();
        } else {
            Log.e(TAG,"onresume 用户没有登录");
            // The logged-out branch resets both the name and the picture, replacing whatever init
            // or an earlier resume showed.
            user_name.setText("未登陆");
            profile_picture.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_image));
        }
    }


    private void useData() {
        if(preferencesUtil!=null) {
            user_name.setText(preferencesUtil.getUserName());
            String localImage=Constant.SDPath.PATH_PROFILE_IMAGE;
            // Downloads only when no local copy exists and an image URL is stored; the callbacks
            // only log, so the downloaded file is shown only when a later setProfileImage message
            // points at it.
            if(!FileUtils.isExist(new File(localImage))&&preferencesUtil.getImage_url()!=null) {
                HttpUtils http = new HttpUtils();
                String url=preferencesUtil.getImage_url();
                http.download(url, localImage, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.e(TAG,"从服务器下载头像成功: byte");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e(TAG,"从服务器下载头像失败");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        Log.e(TAG,"正在从服务器下载头像");
                    }
                });
            }

        }

    }
    private void prepareListData() {
        traceList = new LinkedList<String>();

        footView = View.inflate(getActivity(), R.layout.footview_person_setting, null);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, giving the natural height; a
        // top padding of minus that height, e.g. -120 for a 120 px footer, collapses it while it
        // stays in the list.
        footView.measure(0, 0);
        footViewHeight = footView.getMeasuredHeight();
        footView.setPadding(0, -footViewHeight, 0, 0);
        lv.addFooterView(footView);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        int headViewbottom = mHeaderContainer.getBottom();
        int height = mHeaderContainer.getHeight();
        // f is how far the header has scrolled off the top: 0 when fully shown, equal to height
        // when its bottom reaches the top edge.
        int f = height - headViewbottom;
        int fanwei = DensityUtil.px2dip(getActivity(), headViewbottom);

        if ((f > 0) && (f < height)) {
            // Moving the content down by 65% of the scroll makes it trail the list; e.g. height
            // 600 and bottom 400 give f = 200, i = 130 and scrollTo(0, -130).
            int i = (int) (0.65 * f);
            mHeaderContainer.scrollTo(0, -i);
        } else {
            // Outside that range the content offset is reset, skipping the call when it is already
            // 0.
            if (mHeaderContainer.getScrollY() != 0)
                mHeaderContainer.scrollTo(0, 0);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // fanwei is the header bottom in dp; from 199 dp the title is hidden, below that alpha
            // = 1 - fanwei/200, so 100 dp gives 0.5 and 0 dp gives 1.
            if (fanwei >= 199) {
                title_when_scroll.setVisibility(View.GONE);
            } else {
                title_when_scroll.setVisibility(View.VISIBLE);
                float alpha = 1 - ((float) fanwei / 100) / 2;
                title_when_scroll.setAlpha(alpha);
            }
        }
        // getCount includes header and footer, so isBottom is true only when the footer position
        // is the last visible one.
        isBottom = lv.getLastVisiblePosition() == lv.getCount() - 1 ? true : false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Reaching the bottom while idle and not loading only logs; no loading message is sent
            // from here.
            if (isBottom && !isLoading) {
                Log.d(TAG, "onScroll_发出一个Thread");
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Logged-in users open TabPersionSpecificEx, others the login screen.
     */
    class ProfileOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (preferencesUtil.ifUserIsLogined()) {
                showActivity(getActivity(),
                        TabPersionSpecificEx.class);
            } else {
                showActivity(getActivity(),
                        activity_rewrite_login.class);
            }
        }
    }

    /**
     * item点击监听
     */
    class item_onclick_listener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Position 0 is the header, so case 1 is the first adapter row; cases 1 to 3 need a
            // network and otherwise only toast, and cases 1 and 2 also need a login, else they
            // toast and open the login screen.
            switch (position){
            case 1://行车路线
                if(!NetUtil.hasNetEx(getActivity())){
                    String text=getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                }
                if(preferencesUtil.ifUserIsLogined()){
                    showActivity(getActivity(), Traffic_List_Activity.class);
                }else{
                    Toast.makeText(getActivity(), R.string.login_please, Toast.LENGTH_SHORT).show();
                    showActivity(getActivity(), activity_rewrite_login.class);
                }
                break;
            case 2:
                if(!NetUtil.hasNetEx(getActivity())){
                    String text=getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                }
                if(preferencesUtil.ifUserIsLogined()){
                    showActivity(getActivity(), activity_identity.class);
                }else{
                    Toast.makeText(getActivity(), R.string.login_please, Toast.LENGTH_SHORT).show();
                    showActivity(getActivity(), activity_rewrite_login.class);
                }
                break;
            case 3:
                if(!NetUtil.hasNetEx(getActivity())){
                    String text=getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent_web = new Intent(getActivity(),
                        activity_web.class);
                intent_web.putExtra("type", 2);
                startActivity(intent_web);
                break;
            case 4:
                Intent intent_mycode=new Intent(getActivity(),MyCodeActivity.class);
                // The phone comes from the "userphone" preference with an empty default, and
                // MyCodeActivity opens without a login check.
                String phone=preferencesUtil.getString("userphone","");
                intent_mycode.putExtra(MyCodeActivity.PHONE, phone);
                startActivity(intent_mycode);
                break;
            case 5:
                showActivity(getActivity(),activity_about_mehome.class);
                break;
            // The header and any other position do nothing here; header taps are handled by its
            // own click listeners.
            default:
                break;
            }
        }

    }


	/**
	 * IDownload_image_Callback hook: builds a path under the app's internal files directory and
	 * posts it to handler for display; getActivity() must be non-null, so the fragment must be
	 * attached.
	 */
	@Override
	public void complete(int mode) {
        // Modes other than 56, 57 and 58 keep the bare "/image" path. The handler takes the path,
        // as processBitmap sends it, and shows the picture if the file exists.
        String local_image_path = getActivity().getFilesDir().getAbsolutePath()+"/image";
        // 56: qq, 57: weibo, 58: mehome
        if(mode==56)
            local_image_path +="/qq";
        else if(mode==57)
            local_image_path +="/weibo";
        else if(mode==58)
            local_image_path +="/mehome";
		Message msg = Message.obtain();
		msg.what = setProfileImage;
		msg.obj = local_image_path;
		handler.sendMessage(msg);
	}
}
