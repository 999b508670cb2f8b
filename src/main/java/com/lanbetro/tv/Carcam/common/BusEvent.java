package com.lanbetro.tv.Carcam.common;

/**
 * EventBus event of the app: a text naming what happened, and the values the camera link
 * (TCPCommService) fills in for the texts that carry data.
 */
public class BusEvent {
    /** What happened, e.g. "wificonnected", "got_sys_info", "get_sd_info_reply". */
    private String text;
    /** Camera model (got_sys_info). */
    private String model;
    /** Camera MAC (got_sys_info). */
    private String servermac;
    /** Camera firmware version (got_sys_info). */
    private String romversion;
    /** JSON of a list update or of a notification from the camera. */
    private String jsonUpdate;
    /** The camera's answer to a command: 0 accepted, 1 refused (per command). */
    private int commandreply;
    /** SD card sizes in bytes (get_sd_info_reply). */
    private long totalspace;
    private long freespace;
    /** Size in bytes of each media category (get_file_info_reply). */
    private long commonvideosize;
    private long alarmvideosize;
    private long alarmjpgsize;
    /** Voice wake-up training index (-1 for a mode switch) and status. */
    private int hwvoicewakeupindex;
    private int hwvoicewakeupstatus;

    public BusEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getServermac() {
        return servermac;
    }

    public void setServermac(String servermac) {
        this.servermac = servermac;
    }

    public String getRomversion() {
        return romversion;
    }

    public void setRomversion(String romversion) {
        this.romversion = romversion;
    }

    public String getJsonUpdate() {
        return jsonUpdate;
    }

    public void setJsonUpdate(String jsonUpdate) {
        this.jsonUpdate = jsonUpdate;
    }

    public int getCommandreply() {
        return commandreply;
    }

    public void setCommandreply(int commandreply) {
        this.commandreply = commandreply;
    }

    public long getTotalspace() {
        return totalspace;
    }

    public void setTotalspace(long totalspace) {
        this.totalspace = totalspace;
    }

    public long getFreespace() {
        return freespace;
    }

    public void setFreespace(long freespace) {
        this.freespace = freespace;
    }

    public long getCommonvideosize() {
        return commonvideosize;
    }

    public void setCommonvideosize(long commonvideosize) {
        this.commonvideosize = commonvideosize;
    }

    public long getAlarmvideosize() {
        return alarmvideosize;
    }

    public void setAlarmvideosize(long alarmvideosize) {
        this.alarmvideosize = alarmvideosize;
    }

    public long getAlarmjpgsize() {
        return alarmjpgsize;
    }

    public void setAlarmjpgsize(long alarmjpgsize) {
        this.alarmjpgsize = alarmjpgsize;
    }

    public int getHwvoicewakeupindex() {
        return hwvoicewakeupindex;
    }

    public void setHwvoicewakeupindex(int hwvoicewakeupindex) {
        this.hwvoicewakeupindex = hwvoicewakeupindex;
    }

    public int getHwvoicewakeupstatus() {
        return hwvoicewakeupstatus;
    }

    public void setHwvoicewakeupstatus(int hwvoicewakeupstatus) {
        this.hwvoicewakeupstatus = hwvoicewakeupstatus;
    }

    @Override
    public String toString() {
        return "BusEvent{" + text + "}";
    }
}
