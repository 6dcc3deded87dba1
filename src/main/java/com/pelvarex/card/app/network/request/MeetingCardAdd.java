package com.pelvarex.card.app.network.request;

import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the meeting-card add: {"meeting_cards":[{meetingId, cardId, cardName, cardMac,
 * stringBlocks, status}]}.
 */
public class MeetingCardAdd {
    public List<MeetingCardEntity> meeting_cards;

    /**
     * One entry per row. The badge's own id and name come from the user's bound badges with the
     * same MAC (a meeting row may carry the meeting card's id instead); the MAC is sent in the
     * spaced form "AA BB …".
     */
    public List<MeetingCardEntity> convertCard2Card(String meetingId, List<DeviceCardEntity> cards, List<DeviceCardEntity> allBound) {
        List<MeetingCardEntity> result = new ArrayList<>();
        if (cards == null) return result;
        for (DeviceCardEntity card : cards) {
            DeviceCardEntity bound = null;
            if (allBound != null) {
                for (DeviceCardEntity b : allBound) {
                    if (b.equalsMac(card.getSimpleMac())) {
                        bound = b;
                        break;
                    }
                }
            }
            MeetingCardEntity e = new MeetingCardEntity();
            e.meetingId = meetingId;
            e.cardId = bound != null ? bound.id : card.id;
            e.cardName = bound != null ? bound.name : card.name;
            e.cardMac = card.getSimpleMac();
            e.stringBlocks = card.stringBlocks;
            e.status = card.status;
            result.add(e);
        }
        return result;
    }
}
