package com.pelvarex.card.app.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A badge's own copy of a meeting's template, edited for that badge alone: kept on the phone
 * per (mac, user, template, meeting) until the badge has been refreshed.
 */
@Entity(tableName = "temporary_template")
public class TemporaryTemplate {
    @PrimaryKey(autoGenerate = true)
    private int uid;
    private String mac;
    private String userId;
    private String templateId;
    private String meetingId;
    private String name;
    private String screenType;
    private String path;
    private String blocks;
    private long createTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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
