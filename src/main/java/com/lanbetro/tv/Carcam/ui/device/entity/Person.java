package com.lanbetro.tv.Carcam.ui.device.entity;

import java.io.Serializable;

/**
 * A family member of a bound camera, from the "family" list of the device reply. type 0 is a
 * person, type 1 the add tile that activity_setting appends.
 */
public class Person implements Serializable {
    public int type = 0;
    public String name;
    /** URL of the member's head image. */
    public String icon;
    /** Serial of the camera the member belongs to. */
    public String hwsn;

    public Person() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHwsn() {
        return hwsn;
    }

    public void setHwsn(String hwsn) {
        this.hwsn = hwsn;
    }
}
