/*
 * Holds the reply that maps type codes to display names, with a nested holder for the two maps.
 */
package com.lanbetro.tv.Carcam.ui.traffic.entity;

import java.util.Map;

/**
 * Reply of the violation and car types: {"data":{"traf":{code:name},"car":{code:name}}}.
 */
public class TrafficTypeResult {
    public String ok;
    public String msg;
    public TypeData data;

    public TrafficTypeResult() {
    }

    public static class TypeData {
        /**
         * Violation type code to name; Traffic_Detail_Activity looks up a report's ctype here
         * after reading this reply back from preferences.
         */
        public Map<String, String> traf;
        /**
         * Car type code to name, in the same layout as traf.
         */
        public Map<String, String> car;

        public TypeData() {
        }

        public Map<String, String> getTraf() {
            return traf;
        }

        public void setTraf(Map<String, String> traf) {
            this.traf = traf;
        }

        public Map<String, String> getCar() {
            return car;
        }

        public void setCar(Map<String, String> car) {
            this.car = car;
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

    public TypeData getData() {
        return data;
    }

    public void setData(TypeData data) {
        this.data = data;
    }
}
