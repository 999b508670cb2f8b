/*
 * Bean for one square row, read by SquareAdapter: typeName is drawn between # signs, and
 * squareEntities supplies the entry cells, of which the adapter shows at most six.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import java.io.Serializable;
import java.util.List;

/**
 * One category row of the square: the category and its first entries.
 */
public class SquareData implements Serializable {
    public int typeid;
    public String typeName;
    /**
     * May be null; SquareAdapter then draws the row with its name and no entries.
     */
    public List<SquareEntity> squareEntities;

    public SquareData() {
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<SquareEntity> getSquareEntities() {
        return squareEntities;
    }

    public void setSquareEntities(List<SquareEntity> squareEntities) {
        this.squareEntities = squareEntities;
    }
}
