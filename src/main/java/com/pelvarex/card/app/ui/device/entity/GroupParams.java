package com.pelvarex.card.app.ui.device.entity;

import java.util.List;

/**
 * Body of a group save: {"id" (null for a new group),"name","card_ids":[…]}.
 */
public class GroupParams {
    public String id;
    public String name;
    public List<String> card_ids;
}
