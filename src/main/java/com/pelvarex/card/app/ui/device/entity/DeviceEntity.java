package com.pelvarex.card.app.ui.device.entity;

import java.io.Serializable;

/**
 * A badge as the device screens show it: mac, owner, name, battery, screen size, online text
 * and bound state (1 bound, 0 not).
 */
public class DeviceEntity implements Serializable {
    public String id;
    public String mac;
    public String userId;
    public String name;
    public String power;
    public String size;
    public String online;
    public int status;
}
