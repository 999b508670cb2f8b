/*
 * Shows a bottom dialog where the user picks a province abbreviation from a grid and a letter from
 * a horizontal list to form a plate prefix. The two pickers share the sel1/sel2 flags and the
 * selS1/selS2 strings, so either pick can come first. When the second side is chosen, the prefix
 * is built as province plus letter, passed to the listener and the dialog closes. setFalse keeps a
 * single highlighted item on each side.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelAbcAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelCityAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * 底部弹出的车牌前缀（省份简称+字母）选择窗口
 *
 */

public class SelCityDialog extends Dialog {
    public static int REQUEST_CODE_CAMERA = 0x01;
    public static int REQUEST_CODE_ALBUM = 0x02;
    public static int REQUEST_CODE_DEAL_PIC = 0x0003;
    private Context mContext;
    private RelativeLayout v;
    private GridView city_gv;
    private List<SelCity> cityList;
    private List<SelCity> enList;
    private HorizontalListView listView;
    private SelAbcAdapter abcAdapter;
    private SelCityAdapter adapter;
    private OnResultListener listener;
    private String result;
    /**
     * These flags are only ever set to true; once both are set, every later pick on either side
     * sends a new result.
     */
    private boolean sel1,sel2;
    private String selS1,selS2;
    /**
     * Must be called before the user completes both picks, because both item handlers call
     * listener without a null check.
     */
    public void setListener(OnResultListener listener){
        this.listener = listener;
    }
    /**
     * Null until both sides have been picked.
     */
    public String getResult(){
        return result;
    }
    public SelCityDialog(Context context, String dialogTitle, String okButtonText) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context, String dialogTitle) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }

    public SelCityDialog(Context context, int theme, String dialogTitle) {
        super(context, theme);
        mContext = context;
        init();
    }


    public void init() {
        v = (RelativeLayout) View.inflate(mContext, R.layout.city_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        //设置窗口的动画效果
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);//InputMethod
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = VLCApplication.getInstrance().WIDTH;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        city_gv = v.findViewById(R.id.city_gv);
        cityList = new ArrayList<SelCity>();
        enList = new ArrayList<SelCity>();
        listView = v.findViewById(R.id.listview);
        Resources res = mContext.getResources();
        // Each city_headers entry may hold comma-separated parts; only the text before the first
        // comma becomes the item name.
        String [] cityHeaders = res.getStringArray(R.array.city_headers);
        for(String city : cityHeaders){
            SelCity c = new SelCity();
            c.cityName = city.split(",")[0];
            cityList.add(c);
        }
        String [] abcs = res.getStringArray(R.array.abc_arrays);
        for(String abc : abcs){
            SelCity c = new SelCity();
            c.cityName = abc;
            enList.add(c);
        }

        adapter = new SelCityAdapter(mContext,cityList);
        city_gv.setAdapter(adapter);
        city_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelCity c = cityList.get(position);
                // Marks the tapped item and then clears every other one, so the adapter draws one
                // highlighted province.
                c.isSel = true;
                sel1 = true;
                selS1 = c.cityName;
                setFalse(c,cityList);
                adapter.notifyDataSetChanged();
                // The result is always province then letter, whatever the pick order: a province
                // picked after letter "B" still gives province + "B".
                if(sel2){
                    Log.d("zwh","车牌"+selS1+selS2);
                    result = selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }

            }
        });
        abcAdapter = new SelAbcAdapter(mContext,enList);
        listView.setAdapter(abcAdapter);
        // The letter list reacts to item selection rather than clicks; its click listener below
        // does nothing.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelCity c = enList.get(position);
                c.isSel = true;
                sel2 = true;
                selS2 = c.cityName;
                setFalse(c,enList);
                abcAdapter.notifyDataSetChanged();

                if(sel1){
                    Log.d("zwh","车牌"+selS1+selS2);
                    result = selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




            }
        });
    }
    /**
     * Compares by name, not by reference, so items with the same name as c keep their isSel value.
     * With list [A, B, C] and c = B, A and C are cleared. An empty list does nothing, and a null
     * cityName on c throws.
     */
    public void setFalse(SelCity c ,List<SelCity> citys){
        for(SelCity ci : citys){
            if(!c.cityName.equals(ci.cityName)){
                ci.isSel = false;
            }

        }
    }
    public interface OnResultListener {
        public void onResultCallBack(String result);
    }

}
