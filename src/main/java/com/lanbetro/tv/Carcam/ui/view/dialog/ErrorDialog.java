/*
 * Builds a message dialog whose content is inflated in onCreate from one layout holding a text
 * line and three buttons, with the type field choosing which buttons appear and what they do. The
 * button fields stay null until the dialog is created, so the getters and setBtnListener methods
 * call create first, which runs onCreate once. Those setters replace the listener that onCreate
 * installed with one that dismisses the dialog and then calls the caller's listener. They return
 * the dialog for chaining.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

/**
 * Description：应用程序中提示框
 * 这个Dialog一个有四种情况，主要可以通过变量type来指定
 * 0:提示框只有1行文字 和 一个关闭按钮
 * 1:提示框只有1行文字 和 两个按钮（第一个执行传入的监听器，第二个关闭）
 * 2:提示框只有1行文字，没有按钮
 * 3:提示框只有1行文字 和 一个执行传入监听器的按钮
 */
public class ErrorDialog extends Dialog implements android.view.View.OnClickListener {
    private RelativeLayout dialog_container,rl_loging;//整个布局，mark即有文字又有按钮
    private Button btn_1,btn_2,btn_3;
    private TextView tv_1,tv_2;//只需要一个的地方，默认隐藏
    private String errorMsg;//上面错误文字
    /**
     * Read by getView to pick the button setup; stays 0 unless a constructor sets it.
     */
    private int type=0;//type 值为0-3种界面 会有不同
    private Context context;
    private View view;
    /**
     * Used by types 1 and 3; set by the four-argument constructor.
     */
    private View.OnClickListener listener;

    /**
     * Uses the default dialog theme and leaves errorMsg null and type 0.
     */
    public ErrorDialog(Context context) {
        super(context);
        this.context=context;
    }

    public ErrorDialog(Context context,String errorMsg) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.errorMsg = errorMsg;
    }

    /**
     * @param context   context
     * @param errorMsg  输出的提示信息
     * @param type      布局类型
     */
    public ErrorDialog(Context context, String errorMsg,int type) {
        super(context, R.style.TranDialog);
        this.context=context;
        this.errorMsg=errorMsg;
        this.type=type;
        this.listener=listener;
    }
    /**
     * @param context   context
     * @param errorMsg  输出的提示信息
     * @param type      布局类型
     */
    public ErrorDialog(Context context,String errorMsg,int type,View.OnClickListener onClickListener) {
        super(context, R.style.TranDialog);
        this.context=context;
        this.errorMsg=errorMsg;
        this.type=type;
        this.listener=onClickListener;
    }
    /**
     * 获取View
     * @param mode
     * @return
     */
    private View getView(int mode,String errorMsg){
        view=View.inflate(context,R.layout.dialog_sendmessage, null);
        tv_1= view.findViewById(R.id.dialog_login_tv_1);
        tv_2= view.findViewById(R.id.dialog_login_tv_2);

        btn_1= view.findViewById(R.id.dialog_btn_1);
        btn_2= view.findViewById(R.id.dialog_btn_2);
        btn_3= view.findViewById(R.id.dialog_btn_3);

        dialog_container= view.findViewById(R.id.ll_login_dialog_all_container);
        rl_loging= view.findViewById(R.id.rl_logining_container);
        rl_loging.setVisibility(View.INVISIBLE);
        dialog_container.setVisibility(View.VISIBLE);
        tv_1.setVisibility(View.VISIBLE);
        tv_2.setVisibility(View.GONE);

        if(type ==0){
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.VISIBLE);
            tv_1.setText(errorMsg);
        }else if(type ==1){
            btn_1.setVisibility(View.VISIBLE);
            // The caller's listener is attached as is, so the dialog stays open after button 1
            // unless that listener dismisses it.
            btn_1.setOnClickListener(listener);
            btn_2.setVisibility(View.VISIBLE);
            btn_2.setOnClickListener(new CloseListener());
            btn_3.setVisibility(View.GONE);
            tv_1.setText(errorMsg);
        }else if(type ==2){
            // No button is visible, so the dialog closes only by cancel or a dismiss call.
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.GONE);
            tv_1.setText(errorMsg);
        }else if(type ==3){
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.VISIBLE);
            // Set after setDismissListener, so it replaces the close action on button 3; a null
            // listener leaves button 3 with none.
            btn_3.setOnClickListener(listener);
            tv_1.setText(errorMsg);
        }
        return view;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws. The
        // buttons exist only after this runs, which happens on the first show or on the first
        // button getter or setter, which create the dialog.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView(1,errorMsg));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_btn_1:
            case R.id.dialog_btn_2:
            case R.id.dialog_btn_3:
                dismiss();
                break;
        }
    }
    /**
     * Gives each button its own CloseListener; the buttons must already be bound by getView, or
     * this throws on null.
     */
    public void setDismissListener(){
        btn_1.setOnClickListener(new CloseListener());
        btn_2.setOnClickListener(new CloseListener());
        btn_3.setOnClickListener(new CloseListener());
    }

    public Button getBtn_1() {
        // create makes sure onCreate has run, so the returned button is not null.
        create();
        return btn_1;
    }

    public Button getBtn_2() {
        create();
        return btn_2;
    }

    public Button getBtn_3() {
        create();
        return btn_3;
    }

    /**
     * 关闭监听器
     */
    class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * 设置处理事件.
     * @param onClick
     * @return
     */
    public ErrorDialog setBtn1Listener(final View.OnClickListener onClick){
        // Runs onCreate if it has not yet run, so the wrapper goes on the live button and survives
        // a later show, which does not rebuild the view.
        create();
        // A null argument leaves the listener from getView in place.
        if(onClick!=null)
            btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the caller's code runs.
                    dismiss();
                    onClick.onClick(view);
                }
            });
        return this;
    }

    /**
     * 设置处理事件.
     * @param onClick
     * @return
     */
    public ErrorDialog setBtn2Listener(final View.OnClickListener onClick){
        // Same pattern as setBtn1Listener, applied to button 2.
        create();
        if(onClick!=null)
            btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    onClick.onClick(view);
                }
            });
        return this;
    }

    /**
     * 设置处理事件.
     * @param onClick
     * @return
     */
    public ErrorDialog setBtn3Listener(final View.OnClickListener onClick){
        // Same pattern as setBtn1Listener, applied to button 3, replacing the close action or
        // listener that getView set.
        create();
        if(onClick!=null)
            btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    onClick.onClick(view);
                }
            });
        return this;
    }
}
