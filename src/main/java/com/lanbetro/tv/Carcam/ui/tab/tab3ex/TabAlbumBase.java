package com.lanbetro.tv.Carcam.ui.tab.tab3ex;

import android.app.Activity;
import android.content.Intent;

import com.lanbetro.tv.Carcam.framework.base.KJFragment;

/**
 * A tab page that gets the first chance at the back key: when it starts it registers itself with
 * its activity through BackHandlerInterface.
 */
public abstract class TabAlbumBase extends KJFragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(TabAlbumBase selectedFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /** Returns true when the page consumed the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }
}
