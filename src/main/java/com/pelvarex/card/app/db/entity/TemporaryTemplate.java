/*
 * Maps one temporary_template row through Room, which reaches the private fields by their getters
 * and setters. The id is assigned by the database; mac, userId, templateId and meetingId together
 * are what TemporaryTemplateDao finds and deletes rows by, and the rest carries the edited
 * content.
 */
package com.pelvarex.card.app.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A template edited for one badge of one meeting and not yet pushed to it (kept on the phone
 * until the badge has been refreshed or the meeting's cards are reloaded).
 */
@Entity(tableName = "temporary_template")
public class TemporaryTemplate {
    /**
     * Left at 0 before insert so SQLite picks the next value; update later needs that assigned id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Also the only column the DAO's list delete filters on.
     */
    private String mac;
    private String userId;
    private String templateId;
    private String meetingId;
    private String name;
    private String screenType;
    private String path;
    /**
     * One text column; any structure has to be serialized into this string by callers.
     */
    private String blocks;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBlocks() {
        return blocks;
    }

    public void setBlocks(String blocks) {
        this.blocks = blocks;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
