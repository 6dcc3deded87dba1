package com.pelvarex.card.app.ui.meeting.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A group of the user's cards: id, name and how many cards it holds (qyt). isCheck is the tab
 * state on the device screen; cardEntities is filled by screens that load the group's cards.
 * Two groups are equal when their ids are.
 */
public class DeviceGoupEntity implements Serializable {
    public String id;
    public String name;
    public int qyt;
    public boolean isCheck;
    public List<DeviceCardEntity> cardEntities;

    public int getQyt() {
        return qyt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((DeviceGoupEntity) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
