package com.lanbetro.tv.Carcam.ui.view.dialog.entity;

import java.io.Serializable;

/**
 * One cell of the plate-prefix picker: a province abbreviation or a letter, and whether it is the
 * chosen one.
 */
public class SelCity implements Serializable {
    public String cityName;
    public boolean isSel;

    public SelCity() {
    }
}
