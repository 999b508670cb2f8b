package com.lanbetro.tv.Carcam.ui.share.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

/**
 * Dialog of a trip row's share button. Delete hands the row's position to the row's
 * DeleteYoujiCallBack; sharing the trip belongs to a later issue.
 */
public class youji_share_delete extends DialogFragment {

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
                .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteYoujiCallBack != null) {
                            deleteYoujiCallBack.deleteCallBack(position);
                        }
                    }
                })
                .setPositiveButton("取消", null)
                .create();
    }
}
