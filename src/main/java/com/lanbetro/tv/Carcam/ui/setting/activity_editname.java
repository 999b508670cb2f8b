/*
 * Lets the user edit a nickname and hands it back to the calling activity. The "name" extra
 * pre-fills the field, and the confirm button in the title bar checks the input. A non-empty value
 * is returned as the "name" extra with RESULT_OK, and the activity then finishes.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class activity_editname extends BaseActivity {
    String name;
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.macRl)
    private RelativeLayout macRl;
    @BindView(id = R.id.nameTv)
    private EditText nameEdt;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.right_text)
    TextView right_text;

    @Override
    public void setRootView() {

        setContentView(R.layout.activity_edit_name);

    }

    @Override
    public void initData() {
        super.initData();

        title.setText("修改昵称");

        rightTvBtn.setVisibility(View.VISIBLE);

        right_text.setText("确认");

        String name = getIntent().getStringExtra("name");

        // The field is pre-filled only for a non-empty incoming name; otherwise the layout's
        // default text stays.
        if (!StringUtil.isEmpty(name)) {
            nameEdt.setText(name);
        }

        rightTvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The keyboard is hidden before any toast or finish so it does not stay open over
                // the next screen.
                KeyboardUtil.hideKeyboard(activity_editname.this, right_text);

                String username = nameEdt.getText().toString();

                // Empty input shows a toast and keeps the activity open without setting any
                // result.
                if (StringUtil.isEmpty(username)) {

                    Toast.makeText(activity_editname.this, "请输入昵称", Toast.LENGTH_SHORT).show();

                    return;
                }

                Intent it = new Intent();
                Log.d("tester", "username");
                it.putExtra("name", username);
                // The caller reads the new nickname under the same "name" key used for the
                // incoming value.
                setResult(Activity.RESULT_OK, it);
                activity_editname.this.finish();
            }
        });

    }


}
