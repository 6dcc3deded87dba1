package com.pelvarex.card.app.ui.device.entity;

import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.List;

/**
 * Body of the card bind: {"cards":[{name, mac, battery, version, status, screenType, fwType}]}.
 */
public class BindDeviceParams {
    public List<DeviceCardEntity.Params> cards;
}
