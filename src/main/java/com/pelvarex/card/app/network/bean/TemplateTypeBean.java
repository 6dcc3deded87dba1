package com.pelvarex.card.app.network.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * One kind of badge screen that templates are made for: its type ("BLE_74"), size name in
 * inches, pixel size, colour family ("BWR", "7-COLOR", …) with its palette (a JSON list of
 * {name,value}) and the card type. Two beans are the same size when their screen types match;
 * they sort by size.
 */
public class TemplateTypeBean implements Serializable, Comparable<TemplateTypeBean> {
    private String screenType;
    private String sizeName;
    private int width;
    private int height;
    private String colorName;
    private String colorValue;
    public String cardType;

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getSizeName() {
        return sizeName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorValue() {
        return colorValue;
    }

    private float size() {
        if (TextUtils.isEmpty(sizeName)) {
            return 0f;
        }
        try {
            return Float.parseFloat(sizeName.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public int compareTo(TemplateTypeBean o) {
        int c = Float.compare(size(), o.size());
        if (c != 0) {
            return c;
        }
        return String.valueOf(screenType).compareTo(String.valueOf(o.screenType));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TemplateTypeBean)) return false;
        return Objects.equals(screenType, ((TemplateTypeBean) o).screenType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(screenType);
    }
}
