package com.pelvarex.card.app.ui.device.entity;

import java.util.List;

/**
 * Body of the card unbind: {"card_ids":[…]}.
 */
public class DeleteParams {
    public List<String> card_ids;
}
