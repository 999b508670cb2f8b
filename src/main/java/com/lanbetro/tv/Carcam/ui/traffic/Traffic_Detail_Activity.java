package com.lanbetro.tv.Carcam.ui.traffic;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;

/**
 * One violation report of my reports, given as the Serializable extra "obj" (a Traffic). For now
 * it shows the plate and the place; the full detail belongs to a later issue.
 */
public class Traffic_Detail_Activity extends BaseActivity {

    @Override
    public void setRootView() {
        TextView tv = new TextView(this);
        Object obj = getIntent().getSerializableExtra("obj");
        if (obj instanceof Traffic) {
            Traffic traffic = (Traffic) obj;
            tv.setText((traffic.cnum == null ? "" : traffic.cnum) + "\n" + (traffic.cadd == null ? "" : traffic.cadd));
        }
        setContentView(tv);
    }
}
