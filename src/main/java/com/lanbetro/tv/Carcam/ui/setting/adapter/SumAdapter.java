package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;

/**
 * The TF card's capacity rows: row 0 the total space, row 1 the free space, each its label from
 * the TF_sum array followed by the size.
 */
public class SumAdapter extends FomateAdapter {

    private String sum = "";
    private String free = "";

    public SumAdapter(Context context) {
        super(context);
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setFree(String free) {
        this.free = free;
    }

    @Override
    protected String value(int position) {
        String value = position == 0 ? sum : (position == 1 ? free : "");
        return value == null ? "" : value;
    }
}
