/*
 * Serializable shape holding a list of cameras, a data block, a msg string and a list of family
 * Person entries.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.io.Serializable;
import java.util.List;

public class MyDevice implements Serializable {

    public static class MyCamera implements Serializable {
        public String hwcid;
        public String hwname;
        public String hwsn;
        public String hwtime;
        public String owner;
        public String token;
        public boolean is_online = false;
        public int type = 0;

        public MyCamera() {
        }

        /**
         * Sets only hwsn; is_online stays false and type stays 0.
         */
        public MyCamera(String hwsn) {
            this.hwsn = hwsn;
        }
    }

    public List<MyCamera> camera;


    /**
     * A non-static inner class, so building one needs an enclosing MyDevice instance. It carries
     * start and expire as longs with sign, cid and token.
     */
    public class MyDeviceEntity implements Serializable {

        public long start;
        public long expire;
        public String sign;
        public String cid;
        public String token;

    }

    public MyDeviceEntity data;

    public String msg;

    public List<Person> family;
}
