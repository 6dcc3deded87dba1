package com.pelvarex.card.app.ui.meeting.entity;

import java.io.Serializable;

/**
 * One meeting of the user: its name, its template (templateId, screenType), a preview picture,
 * how many badges it has (cards) and how many showed their card at the last refresh (okCards).
 * isSelect is the list's own mark and is not kept on the server.
 */
public class MeetingEntity implements Serializable {
    public String id;
    public String name;
    public String templateId;
    public String screenType;
    public String previewPath;
    public int cards;
    public int okCards;
    public long createTime;
    public boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }
}
