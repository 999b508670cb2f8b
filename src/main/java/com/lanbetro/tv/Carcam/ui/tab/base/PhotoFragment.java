package com.lanbetro.tv.Carcam.ui.tab.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

/**
 * Base of the personal tab: its preferences are ready before the page's onCreateView.
 */
public abstract class PhotoFragment extends Fragment {

    protected PreferencesUtil preferencesUtil;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferencesUtil = new PreferencesUtil(context);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }
}
