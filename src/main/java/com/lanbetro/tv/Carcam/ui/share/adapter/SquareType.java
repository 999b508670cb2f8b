package com.lanbetro.tv.Carcam.ui.share.adapter;

import java.io.Serializable;

/**
 * A share category {"id","name"}; also the EventBus event with the category picked in
 * activity_vlook_select.
 */
public class SquareType implements Serializable {
    public int id;
    public String name;

    public SquareType() {
    }

    public SquareType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
