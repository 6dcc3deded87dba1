package com.pelvarex.card.app.ui.meeting.entity;

import java.io.Serializable;

/**
 * One block of a template's JSON "blocks": type 0 text, 2 image (logo). Position x, y and size
 * w, h in template pixels; for text its content, font name, size, colour (0 white, 1 black,
 * 2 red, otherwise an ARGB value), colour index, area (layout: "0" horizontal, "1" vertical,
 * "2"/"3"/"4" left/right/centred) and areaDistance (margin from the aligned edge).
 */
public class ItemTemplateEntity implements Serializable {
    public Integer type;
    public double x;
    public double y;
    public double w;
    public double h;
    public String text;
    public String font;
    public int fontSize;
    public int textColor;
    public Integer textIndex;
    public String area;
    public int areaDistance;
    public String url;

    public Integer getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextIndex(int textIndex) {
        this.textIndex = textIndex;
    }

    public String getArea() {
        return area;
    }
}
