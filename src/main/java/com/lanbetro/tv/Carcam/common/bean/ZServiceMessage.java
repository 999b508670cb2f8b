package com.lanbetro.tv.Carcam.common.bean;

/** EventBus event: upload the connected camera's info to the cloud (zzService). */
public class ZServiceMessage {
    public ZServiceMessage() {
    }
}
