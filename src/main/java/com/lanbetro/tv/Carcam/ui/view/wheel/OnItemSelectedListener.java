package com.lanbetro.tv.Carcam.ui.view.wheel;

/**
 * Told the index of the item that settles in the middle of a {@link LoopView}.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
