/*
 * Holds the parsed reply of the resolution list as a plain bean, with no checks of its own.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

import java.util.List;

/**
 * Reply of the resolution list: {"recordmodesupportlist":[SwitchResolution...]}.
 */
public class ResolutionResult {
    /**
     * Stays null until it is set, and the getter hands back this same list, so callers check for
     * null before iterating.
     */
    public List<SwitchResolution> recordmodesupportlist;

    public ResolutionResult() {
    }

    public List<SwitchResolution> getRecordmodesupportlist() {
        return recordmodesupportlist;
    }

    public void setRecordmodesupportlist(List<SwitchResolution> recordmodesupportlist) {
        this.recordmodesupportlist = recordmodesupportlist;
    }
}
