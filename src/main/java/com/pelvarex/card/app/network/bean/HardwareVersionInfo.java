package com.pelvarex.card.app.network.bean;

import java.io.Serializable;

/**
 * One firmware file offered for a badge type: type "CR_074", version "126", filename (the path
 * under file/fw/ on the server).
 */
public class HardwareVersionInfo implements Serializable {
    public String type;
    public String version;
    public String filename;
}
