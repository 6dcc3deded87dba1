package com.pelvarex.card.app.ui.entity;

/**
 * One colour of a palette: a name ("中文;English" or plain) and the colour int.
 */
public class Color {
    public String name;
    public int value;
}
