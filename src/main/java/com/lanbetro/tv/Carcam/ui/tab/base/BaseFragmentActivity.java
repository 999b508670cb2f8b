/*
 * Hosts a three-item bottom tab bar over a fragment container. onCreate builds the fragment list
 * and hands it to FragmentTabAdapter. Each tab row's click calls selTabIndex, which switches the
 * adapter's current tab, posts a "VideoDownloadStop" bus event and recolours the labels and icons.
 * Indexes 2 and 3 switch only when VLCApplication.checkConnectAuth returns false. A TabAlbumBase
 * fragment registers through setSelectedFragment so that on tab 1 the back key reaches it first;
 * otherwise two back presses within 2000 ms end the app.
 */
package com.lanbetro.tv.Carcam.ui.tab.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.tab.FragmentTabAdapter;
import com.lanbetro.tv.Carcam.ui.tab.TabCarcam;
import com.lanbetro.tv.Carcam.ui.tab.TabPersion;
import com.lanbetro.tv.Carcam.ui.tab.TabWeiZhang;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class BaseFragmentActivity extends FragmentActivity implements TabAlbumBase.BackHandlerInterface {

    /**
     * Created at the end of onCreate; selTabIndex and onKeyDown both dereference it, so neither
     * may run before onCreate has finished.
     */
    protected FragmentTabAdapter tabAdapter;
    /**
     * List order fixes the tab index: 0 is TabWeiZhang, 1 is TabCarcam and 2 is TabPersion.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private RelativeLayout tabRl1, tabRl2, tabRl3;
    private TextView text1, text2, text3;
    private ImageView img1, img2, img3, centerBtn;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    protected RelativeLayout tabToolLyEx,tipsRl;
    /**
     * Set through setSelectedFragment and may stay null; onKeyDown checks for null before calling
     * it.
     */
    private TabAlbumBase selectedFragment;
    protected PreferencesUtil preferencesUtil;
    protected TextView tipsTv;

    // 状态栏高度
    private int getOtherHeight() {
        // The top of the window's visible display frame is the height the status bar takes above
        // the content. It is only meaningful once the window has been laid out.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          // Window features must be requested before setContentView adds content, or the framework
          // throws.
          this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.tab_fragment);
         preferencesUtil = new PreferencesUtil(this);
        tipsRl = findViewById(R.id.tips);
        tipsTv = findViewById(R.id.tipTv);
        tabRl1 = findViewById(R.id.tabRl1);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        tabToolLyEx = findViewById(R.id.tabToolLyEx);

        // Marks the first tab as selected at start with the same colour and icon that
        // selTabIndex(0) applies, but without posting the bus event.
        text1.setTextColor(getResources().getColor(R.color.blue));
        img1.setBackgroundResource(R.drawable.record_device2);

        tabRl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selTabIndex(0);
            }
        });

        tabRl2 = findViewById(R.id.tabRl2);
        tabRl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selTabIndex(1);
            }
        });

        tabRl3 = findViewById(R.id.tabRl3);
        tabRl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selTabIndex(2);
            }
        });

        // Each fragment is newly constructed, so isAdded is false and all three are added in this
        // order.
        TabWeiZhang f2 = new TabWeiZhang();
        if(!f2.isAdded())
             fragments.add(f2);
         TabCarcam f1 = new TabCarcam();
        if(!f1.isAdded())
            fragments.add(f1);
         TabPersion f3 = new TabPersion();
        if(!f3.isAdded())
            fragments.add(f3);



        // Built last so the adapter receives the complete list; R.id.tab_content is the container
        // the fragments are shown in.
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, null);
    }

    /**
     * Each case highlights its own row with blue text and that tab's selected icon, and resets the
     * other rows to their selector resources. For example, selTabIndex(1) shows fragments.get(1),
     * TabCarcam, and turns text2 blue.
     */
    public void selTabIndex(int index_) {

        // Holds the checkConnectAuth result; true leaves the current tab and highlighting
        // unchanged.
        boolean ischeck=false;
     switch (index_){
            case 0:

                tabAdapter.setCurrentTab(0);
                // Posted on every successful switch so that bus subscribers stop any running video
                // download.
                EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                text1.setTextColor(getResources().getColor(R.color.blue));

                img1.setBackgroundResource(R.drawable.record_device2);

                text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));

                img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
                img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
                break;
            case 1:
                tabAdapter.setCurrentTab(1);
                EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                text2.setTextColor(getResources().getColor(R.color.blue));
                img2.setBackgroundResource(R.drawable.tofind2);

                text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
                text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
                break;
            case 2: {
                // When the check returns true nothing happens: the tab, colours and icons stay as
                // they were.
                ischeck = VLCApplication.checkConnectAuth(this);
                if (!ischeck) {
                    tabAdapter.setCurrentTab(2);
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                    text3.setTextColor(getResources().getColor(R.color.blue));
                    img3.setBackgroundResource(R.drawable.workover2);
                    text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                    img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
                    text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                    img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
                }
                break;
            }
            // Index 3 has no tab row of its own, so all three rows are shown as unselected.
            case 3: {
                ischeck = VLCApplication.checkConnectAuth(this);
                if (!ischeck) {
                    EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                    tabAdapter.setCurrentTab(3);
                    text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                    img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
                    text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                    img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
                    text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
                    img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
                }

                break;
            }
        }
    }

      @Override
    public void setSelectedFragment(TabAlbumBase selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On tab 1, the registered fragment handles back first. If it consumes it, that is
            // all; otherwise the exit check below runs, as on the other tabs.
            if (tabAdapter.getCurrentTab() == 1){
                if (selectedFragment != null && selectedFragment.onBackPressed())
                    return true;
            }
            // Example: exitTime 0 and a press at 10000 ms give a difference over 2000, so the
            // toast shows and exitTime becomes 10000. A second press at 11500 gives 1500 and
            // exits; a press at 12500 would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.notice_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Stops downloads and frees the image memory cache before finish; System.exit(0)
                // then ends the whole process.
                EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                ImageLoader.getInstance().clearMemoryCache();
                finish();
                System.exit(0);
            }
            // Consuming the key keeps the default back handling from closing the activity on the
            // first press.
            return true;
        } else {
            // Other keys, and back events that are not ACTION_DOWN, get the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
