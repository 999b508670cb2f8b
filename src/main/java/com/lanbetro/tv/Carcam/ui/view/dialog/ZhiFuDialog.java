/*
 * Shows a bottom dialog with a wheel of 15 fixed payment choices (Alipay and bank names). Each
 * time the wheel reports a selection, the text at that index is saved in selString. The caller
 * reads it through getSelString and gets the confirm button through getOkBtn to attach its own
 * click handling.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.wheel.LoopView;
import com.lanbetro.tv.Carcam.ui.view.wheel.OnItemSelectedListener;

import java.util.ArrayList;

/**
 * 底部弹出的支付方式选择窗口
 *
 */

public class ZhiFuDialog extends Dialog {
    public static int REQUEST_CODE_CAMERA = 0x01;
    public static int REQUEST_CODE_ALBUM = 0x02;
    public static int REQUEST_CODE_DEAL_PIC = 0x0003;
    private TextView okBtn;
    private Context mContext;
    private LinearLayout v;
    private LoopView loopView;
    /**
     * Stays null until the wheel's selection listener first fires.
     */
    private String selString;
    private OnResultListener listener;
    /**
     * The order here is the wheel order; the index sent to the listener is looked up in the copy
     * made from this array.
     */
    private String[] texts = {"支付宝","工商银行","建设银行","中国银行","农业银行","招商银行","平安银行","浦发银行","中信银行","交通银行","民生银行","兴业银行","广大银行","华夏银行","邮储银行"};
    public ZhiFuDialog (Context context){
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }
    public ZhiFuDialog(Context context, int theme, String dialogTitle) {
        super(context, theme);
        mContext = context;
        init();
    }
    public ZhiFuDialog(Context context, String dialogTitle) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }
    public ZhiFuDialog(Context context, String dialogTitle,String okButtonText) {
        super(context, R.style.TranDialog);
        mContext = context;
        init();
    }
    public void setListener(OnResultListener listener){
        this.listener = listener;
    }

    public String getSelString() {
        return selString;
    }

    public void init() {
        v = (LinearLayout) View.inflate(mContext, R.layout.zhifudialog, null);
        setContentView(v);
        Window mWindow = getWindow();
        //设置窗口的动画效果
        mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Unlike the other bottom dialogs, this one takes the full window width rather than the
        // application's WIDTH value; the height is left at the style's value.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        okBtn = v.findViewById(R.id.okBtn);

        loopView = v.findViewById(R.id.loopView);
        // Declared final because the anonymous selection listener reads it after init() returns.
        final ArrayList<String> list = new ArrayList<String>();
        for(int i = 0;i <texts.length;i++){
            list.add(texts[i]);
        }
        loopView.setItems(list);
        loopView.setNotLoop();

        loopView.setTextSize(20);
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index is trusted as-is; it maps into the copied list, so it must stay within
                // 0–14.
                selString = list.get(index);
                Log.d("zwh", "Item " + index);
            }
        });
    }
    /**
     * Exposed so the caller can set its own click handler; the dialog itself puts none on this
     * button.
     */
    public TextView getOkBtn(){
        return okBtn;
    }
    public interface OnResultListener {
        public void onResultCallBack(String result);
    }
}
