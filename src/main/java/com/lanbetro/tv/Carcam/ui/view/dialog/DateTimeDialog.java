/*
 * Shows a dialog with two pickers, a grid filled from the city_headers array and a horizontal list
 * filled from abc_arrays, and reports one combined string once each has a choice. Each pick marks
 * its entry as selected, clears the other entries of that list and stores the name. Whichever list
 * is picked second joins the two names, passes the result to the listener and dismisses the
 * dialog. Picks may come in either order, and picking again in the same list first only replaces
 * its stored name.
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
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelAbcAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.adapter.SelCityAdapter;
import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class DateTimeDialog extends Dialog {

    /**
     * Last combined string; null until both lists have had a pick.
     */
    private String result;
    private Context mContext;
    private LinearLayout v;

    public static int REQUEST_CODE_CAMERA = 1;
    public static int REQUEST_CODE_ALBUM = 2;
    public static int REQUEST_CODE_DEAL_PIC = 3;

    /**
     * Must be set before the second list gets its pick, since both callbacks call it without a
     * null check.
     */
    private OnResultListener listener;
    private GridView city_gv;

    private List<SelCity> cityList;
    private List<SelCity> enList;


    public void setListener(OnResultListener listener){
        this.listener = listener;
    }

    public interface OnResultListener {
        void onResultCallBack(String result);
    }

    public String getResult() {
        return result;
    }
    private SelCityAdapter adapter;
    private SelAbcAdapter abcAdapter;
    private HorizontalListView listView;


    public DateTimeDialog(Context context, String contentStr) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }

    public DateTimeDialog(Context context, String title, String contentStr) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }

    public DateTimeDialog(Context context) {
        super(context, R.style.TranDialog);
        this.mContext = context;
        init();
    }

    public DateTimeDialog(Context context, int theme, String contentStr) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    /**
     * Set true on the first pick in each list and never reset, so if the dialog is shown again a
     * single pick completes it.
     */
    private boolean sel1;
    private boolean sel2;
    private String selS1;
    private String selS2;
    /**
     * Every constructor calls this. The window is as wide as the application's WIDTH value and
     * full height, anchored at the bottom, dims what is behind it, and closes on an outside touch.
     */
    public void init() {
        v =  (LinearLayout) View.inflate(mContext, R.layout.data_time_dialog_layout, null);
        setContentView(v);
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = VLCApplication.getInstrance().WIDTH;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);

        mWindow.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);

        city_gv= v.findViewById(R.id.city_gv);
        cityList=new ArrayList<>();
        enList=new ArrayList<>();
        listView= v.findViewById(R.id.listview);
        Resources res =mContext. getResources();
        String[] cityHeaders = res.getStringArray(R.array.city_headers);
        for(String city:cityHeaders){
            SelCity selCity=new SelCity();
            // Keeps only the text before the first comma, so A,b gives A; an entry without a comma
            // is used whole.
            selCity.cityName=city.split(",")[0];
            cityList.add(selCity);
        }
        String[] abcs = res.getStringArray(R.array.abc_arrays);
        for(String city:abcs){
            SelCity selCity=new SelCity();
            selCity.cityName=city;
            enList.add(selCity);
        }
        adapter=new SelCityAdapter(mContext,cityList);
        city_gv.setAdapter(adapter);
        city_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SelCity c=cityList.get(i);
                c.isSel=true;
                sel1=true;
                selS1=c.cityName;
                setFalse(c,cityList);
                adapter.notifyDataSetChanged();
                if(sel2){
                    Log.d("zwh","车牌"+selS1+selS2);
                    // The grid name always comes first and the list name second, whichever list
                    // was picked last.
                    result=selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();

                }
            }
        });

        abcAdapter=new SelAbcAdapter(mContext,enList);
        listView.setAdapter(abcAdapter);
        // The letter list reacts to selection rather than click; its click listener below does
        // nothing.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelCity c=enList.get(position);
                c.isSel=true;
                sel2=true;
                selS2=c.cityName;
                setFalse(c,enList);
                abcAdapter.notifyDataSetChanged();
                if(sel1){
                    Log.d("zwh","车牌"+selS1+selS2);
                    result=selS1+selS2;
                    listener.onResultCallBack(result);
                    dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    /**
     * Clears isSel on every entry whose name differs from c's and leaves c's flag as the caller
     * set it. Because the comparison is by name, entries sharing c's name keep their flag; for
     * example, picking B from A, B, C clears A and C.
     */
    public void setFalse(SelCity c,List<SelCity> selCities){
        for( SelCity city:selCities){
            if(!c.cityName.equals(city.cityName)){
                city.isSel=false;
            }
        }
    }
}
