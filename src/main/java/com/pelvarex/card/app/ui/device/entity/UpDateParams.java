package com.pelvarex.card.app.ui.device.entity;

import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.List;

/**
 * Body of the device-card update: {"cards":[DeviceCardEntity]}.
 */
public class UpDateParams {
    public List<DeviceCardEntity> cards;
}
