package com.pelvarex.card.app.ui.group.entity;

import java.io.Serializable;

/**
 * One member of an information group. content is a JSON array of texts, ["title","text1",…]:
 * the first is the member's title, the others fill the template's text blocks in order.
 */
public class MemberInfoEntity implements Serializable {
    public String id;
    public String groupId;
    public String content;
    public long createTime;
}
