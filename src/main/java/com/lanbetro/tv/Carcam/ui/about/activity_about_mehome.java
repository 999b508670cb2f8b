/*
 * Shows the about screen: a fixed title and a version line built from the versionName of the app's
 * own installed package. setRootView sets the layout, and initWidget then fills the two views
 * bound by @BindView.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

/** The "about" screen of the personal tab: the app's name and its version. */
public class activity_about_mehome extends BaseActivity {

    @BindView(id = R.id.titleTv)
    private TextView titleTv;
    @BindView(id = R.id.versionTv)
    private TextView versionTv;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about_mehome);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleTv.setText("关于");
        String version = "";
        try {
            // Looking up the app's own package name should not fail. If it does, the error is only
            // logged and version stays empty, so the line shows the prefix with no number.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "version : " + e);
        }
        versionTv.setText("版本 " + version);
    }
}
