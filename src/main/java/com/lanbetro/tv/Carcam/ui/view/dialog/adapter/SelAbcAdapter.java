package com.lanbetro.tv.Carcam.ui.view.dialog.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lanbetro.tv.Carcam.ui.view.dialog.entity.SelCity;

import java.util.List;

/**
 * The row of letters (A-Z) for the plate-prefix dialogs, shown in a HorizontalListView: the
 * province grid's cells at a fixed width. The chosen letter is drawn filled.
 */
public class SelAbcAdapter extends SelCityAdapter {

    public SelAbcAdapter(Context context, List<SelCity> list) {
        super(context, list);
    }

    @Override
    protected ViewGroup.LayoutParams cellSize(float density) {
        return new ViewGroup.MarginLayoutParams((int) (44 * density), (int) (40 * density));
    }
}
