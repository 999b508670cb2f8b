package com.lanbetro.tv.Carcam.framework.presenter.model;

/**
 * One picture of the camera's album, as kept in VLCApplication's image list and selection sets.
 * No caller reads its members yet; sets compare entries by identity.
 */
public class MachineBitmap {
}
