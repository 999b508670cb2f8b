/*
 * Shows the enter layout, whose button opens activity_forget_pwd through skipActivity.
 */
package com.lanbetro.tv.Carcam.ui;

import android.view.View;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.login.activity_forget_pwd;

public class activity_enter extends BaseActivity {

	@BindView(id = R.id.enterBtn)TextView enterBtn;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_enter);
	}

	@Override
	public void initData() {
		super.initData();
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Goes straight on; no stored values are checked here.
				skipActivity(activity_enter.this,activity_forget_pwd.class);
			}
		});
	}
}
