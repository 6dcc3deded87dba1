package com.pelvarex.card.app.network.request;

import java.util.List;

/**
 * Body of the meeting-card delete: {"card_ids":[meeting card id, …]}.
 */
public class MeetingCardDelete {
    public List<String> card_ids;
}
