/*
 * Bean parsed from the GetShareType JSON by activity_vlook_select, which reads only data and
 * ignores ok and msg.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import java.util.List;

/**
 * Reply of the share categories: {"data":[{"id":..,"name":..}...]}.
 */
public class ShareTypeResult {
    public String ok;
    public String msg;
    /**
     * The SquareType items are listed as categories and posted on EventBus when one is picked; if
     * data is null, that screen keeps its current list.
     */
    public List<SquareType> data;

    public ShareTypeResult() {
    }

    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<SquareType> getData() {
        return data;
    }

    public void setData(List<SquareType> data) {
        this.data = data;
    }
}
