package com.pelvarex.card.app.ui.entity;

/**
 * One font of a list sent as JSON: its file name and its label.
 */
public class TextFont {
    public String name;
    public String value;
}
