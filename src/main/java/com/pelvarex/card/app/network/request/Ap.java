/*
 * Request body for the cloud refresh, filled by setting each ApParams and collecting them in
 * meeting_cards_content. The public field names are the JSON keys Gson writes, so renaming a field
 * changes what the server receives.
 */
package com.pelvarex.card.app.network.request;

import java.util.List;

/**
 * Body of the cloud refresh: {"meeting_cards_content":[{side, backgroundPath, blocks, cardMac,
 * screenType, meetingCardId}]}.
 */
public class Ap {
    public List<ApParams> meeting_cards_content;

    /**
     * Every value is a String, blocks included, so Gson sends blocks as one JSON string rather
     * than nested objects.
     */
    public static class ApParams {
        public String side;
        public String backgroundPath;
        public String blocks;
        public String cardMac;
        public String screenType;
        public String meetingCardId;

        public void setSide(String side) {
            this.side = side;
        }

        public void setBackgroundPath(String backgroundPath) {
            this.backgroundPath = backgroundPath;
        }

        public void setBlocks(String blocks) {
            this.blocks = blocks;
        }

        public void setCardMac(String cardMac) {
            this.cardMac = cardMac;
        }

        public void setScreenType(String screenType) {
            this.screenType = screenType;
        }

        public void setMeetingCardId(String meetingCardId) {
            this.meetingCardId = meetingCardId;
        }
    }
}
