/*
 * Holds the eight text values of a camera model behind plain getters and setters, with no logic of
 * its own; nothing is checked or derived. Each cloud value sits beside its matching _local path,
 * so a caller can read or fill the pair together.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * A camera model: its name, its icon and its connection-help pictures (Chinese and English), each
 * with the cloud URL and the local file it is downloaded to.
 */
public class DeviceInfo {
    private String objectName;
    private String _name;
    private String _icon;
    private String _icon_local;
    private String _cnhelp;
    private String _cnhelp_local;
    private String _enhelp;
    private String _enhelp_local;

    /**
     * Leaves every field null, so a getter returns null for any value no setter has filled.
     */
    public DeviceInfo() {
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_icon() {
        return _icon;
    }

    public void set_icon(String _icon) {
        this._icon = _icon;
    }

    public String get_icon_local() {
        return _icon_local;
    }

    public void set_icon_local(String _icon_local) {
        this._icon_local = _icon_local;
    }

    public String get_cnhelp() {
        return _cnhelp;
    }

    public void set_cnhelp(String _cnhelp) {
        this._cnhelp = _cnhelp;
    }

    public String get_cnhelp_local() {
        return _cnhelp_local;
    }

    public void set_cnhelp_local(String _cnhelp_local) {
        this._cnhelp_local = _cnhelp_local;
    }

    public String get_enhelp() {
        return _enhelp;
    }

    public void set_enhelp(String _enhelp) {
        this._enhelp = _enhelp;
    }

    public String get_enhelp_local() {
        return _enhelp_local;
    }

    public void set_enhelp_local(String _enhelp_local) {
        this._enhelp_local = _enhelp_local;
    }
}
