/*
 * One template from the list response, which also serves as the response itself: its data field,
 * from CommonEntity, holds the list of templates.
 */
package com.pelvarex.card.app.ui.template.list;

import com.tubang.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class TemplateListEntity extends CommonEntity<List<TemplateListEntity>> {

    public String blocks;

    public long createTime;

    public String id;

    public String name;

    public String path;

    public String userId;

    public int width;

    public int height;

    public String screenType;//屏幕大小，关联

    public String common;

    public String colorName;
}
