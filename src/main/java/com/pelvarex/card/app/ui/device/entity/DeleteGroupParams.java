package com.pelvarex.card.app.ui.device.entity;

import java.util.List;

/**
 * Body of taking cards out of a group: {"card_ids":[…],"location_id":"<group id>"}.
 */
public class DeleteGroupParams {
    public List<String> card_ids;
    public String location_id;
}
