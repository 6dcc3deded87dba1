package com.pelvarex.card.app.ui.device.entity;

import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;

import java.util.List;

/**
 * Body of the meeting-card status upload: {"meeting_cards":[…]}.
 */
public class UpDateMeetingCardParams {
    public List<MeetingCardEntity> meeting_cards;
}
