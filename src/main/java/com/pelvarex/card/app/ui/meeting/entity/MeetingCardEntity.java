package com.pelvarex.card.app.ui.meeting.entity;

import java.io.Serializable;

/**
 * One badge in a meeting: its texts (stringBlocks, a JSON array of strings) and the result of
 * the last refresh (status "ok-ab", "ok-a", "ok-b", "cancel" or "ng-…").
 */
public class MeetingCardEntity implements Serializable {
    public String id;
    public String meetingId;
    public String cardId;
    public String cardName;
    public String cardMac;
    public String stringBlocks;
    public String status;
    public Long updateTime;
}
