/*
 * Holds one page of a category's shares: the page number and its SquareEntity items sit under
 * data, beside the ok and msg strings.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * Reply of one page of a category's shares: {"data":{"page":..,"list":[SquareEntity...]}}.
 */
public class SquareListResult {
    public String ok;
    public String msg;
    /**
     * Stays null until it is set, so both data and data.list need checks before iterating.
     */
    public ListData data;

    public SquareListResult() {
    }

    public static class ListData {
        /**
         * Copied from the reply as given; nothing here checks it against the page that was
         * requested.
         */
        public int page;
        public List<SquareEntity> list;

        public ListData() {
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<SquareEntity> getList() {
            return list;
        }

        public void setList(List<SquareEntity> list) {
            this.list = list;
        }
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

    public ListData getData() {
        return data;
    }

    public void setData(ListData data) {
        this.data = data;
    }
}
