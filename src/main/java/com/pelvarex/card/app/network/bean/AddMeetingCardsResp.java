package com.pelvarex.card.app.network.bean;

/**
 * One meeting card the server created: its id and the badge it is for.
 */
public class AddMeetingCardsResp {
    public String id;
    public String cardId;
    public String cardMac;
}
