package com.pelvarex.card.app.entity;

/**
 * An app-wide event on EventBus; code says what happened, the ids say which template or meeting.
 */
public class EventBusBean {
    public int code;
    public String templateId;
    public String meetingId;
}
