package com.lanbetro.tv.Carcam.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * A Spinner whose choice list is a dialog of the names given to {@link #setList}; picking one
 * selects that position (and so tells the OnItemSelectedListener). Without a list it opens as a
 * plain Spinner.
 */
public class CustomerSpinner extends Spinner {
    private ArrayList<String> list;

    public CustomerSpinner(Context context) {
        super(context);
    }

    public CustomerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public boolean performClick() {
        if (list == null || list.isEmpty()) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(list.toArray(new String[list.size()]), getSelectedItemPosition(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSelection(which);
                                dialog.dismiss();
                            }
                        })
                .show();
        return true;
    }
}
