/*
 * Shows a two-item list dialog for a trip row. Choosing share asks the row's AMap for a
 * screenshot, saves it to a fixed temp path, and starts ShareActivity with that path and the
 * trip's data. Choosing delete passes the stored position to the callback. The setters must be
 * called before the dialog is shown: these values live only in fields, not in the fragment's
 * arguments, so a fragment that the system recreates has them null or zero.
 */
package com.lanbetro.tv.Carcam.ui.share.dialogfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

/**
 * Dialog of a trip row's share button. Share saves a picture of the row's map to
 * Constant.z_constant.TEMP_AMAP_SCREEN_SHORT and opens ShareActivity in its "gps" mode with the
 * trip's dataRaw; delete hands the row's position to the row's DeleteYoujiCallBack.
 */
public class youji_share_delete extends DialogFragment {

    private final String TAG = "youji_share_delete";
    /**
     * The row index is handed back to deleteCallBack unchanged and is not checked against any list
     * here.
     */
    private int position;
    private LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack;
    private AMap aMap;
    private String dataRaw;

    public youji_share_delete() {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleteYoujiCallBack(LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }

    public void setAmap(AMap aMap) {
        this.aMap = aMap;
    }

    public void setDataRaw(String dataRaw) {
        this.dataRaw = dataRaw;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"分享游记", "删除游记"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index, with 0 for share and 1 for delete; without a
                        // callback, delete does nothing.
                        if (which == 0) {
                            // getActivity() is read at tap time and may be null if the fragment is
                            // detached, in which case shareYouji returns without sharing.
                            shareYouji(getActivity());
                        } else if (deleteYoujiCallBack != null) {
                            deleteYoujiCallBack.deleteCallBack(position);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /** Takes the picture of the row's map, then opens the share screen with it. */
    private void shareYouji(final Activity activity) {
        if (activity == null || aMap == null) {
            return;
        }
        // The screenshot arrives later through the listener, which uses the captured activity
        // rather than the fragment, so the launch does not depend on the dismissed dialog still
        // being attached.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // The save result is only logged, so ShareActivity is started even when saving
                // failed and may find a missing or older file at the path.
                boolean saved = BitmapUtil.saveBitmapToSDCard(bitmap, Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
                Log.e(TAG, "地图截屏保存 : " + saved);
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("sentType", "gps");
                intent.putExtra("dataRaw", dataRaw);
                intent.putExtra("path", Constant.z_constant.TEMP_AMAP_SCREEN_SHORT);
                activity.startActivity(intent);
            }
        });
    }
}
