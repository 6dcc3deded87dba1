package com.pelvarex.card.app.ui.device.entity;

import java.io.Serializable;

/**
 * A badge in the device-list form: mac, owner, name, battery (power), screen type (size),
 * online state and bind state (1 bound, 0 not).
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
