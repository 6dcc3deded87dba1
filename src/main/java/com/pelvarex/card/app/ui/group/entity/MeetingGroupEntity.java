package com.pelvarex.card.app.ui.group.entity;

import java.io.Serializable;

/**
 * An information group: a named list of members whose texts can be imported into a meeting.
 * count is the number of its members.
 */
public class MeetingGroupEntity implements Serializable {
    public String id;
    public String name;
    public int count;
    public long createTime;
}
