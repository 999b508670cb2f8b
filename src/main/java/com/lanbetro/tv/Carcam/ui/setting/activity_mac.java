/*
 * Shows the phone's MAC address as NetUtil reports it, in upper case, or "unknow" when none is
 * found, and copies the shown text to the clipboard when its row is tapped.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class activity_mac extends BaseActivity {
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.macTv)
    private TextView macAddress;
    @BindView(id = R.id.macRl)
    private RelativeLayout macRl;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mac);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.Mac_address));
        //手机获取wifi时的地址
      String mac=NetUtil.getLocalMacAddress(this);

        // An empty or missing address shows the literal "unknow" instead of a blank field.
        if(!StringUtil.isEmpty(mac)){
            macAddress.setText(mac.toUpperCase());
        }else{
            macAddress.setText("unknow");
        }

        macRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip;
                // The displayed text is what gets copied, so when no address was found the
                // clipboard receives "UNKNOW".
                String text = macAddress.getText().toString().toUpperCase();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(), R.string.copyok, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
