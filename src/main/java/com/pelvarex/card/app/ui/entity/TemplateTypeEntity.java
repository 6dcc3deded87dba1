package com.pelvarex.card.app.ui.entity;

/**
 * A template type as the older type call answers it.
 */
public class TemplateTypeEntity {
    public String screenType;
    public String sizeName;
    public int width;
    public int height;
    public String colorName;
    public String colorValue;
    public String cardType;
}
