package com.pelvarex.card.app.network.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A template (screen) type: screenType "BLE_74", its size name, pixel size, colour kind
 * ("BWR", "7-COLOR", …) with its colours as JSON, and the card type. Ordered by screen size.
 */
public class TemplateTypeBean implements Serializable, Comparable<TemplateTypeBean> {
    public String screenType;
    public String sizeName;
    public int width;
    public int height;
    public String colorName;
    public String colorValue;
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

    /** The number after "_" in the screen type (74 for "BLE_74"), or 0. */
    private int sizeNumber() {
        if (TextUtils.isEmpty(screenType) || !screenType.contains("_")) return 0;
        try {
            return Integer.parseInt(screenType.substring(screenType.indexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(TemplateTypeBean o) {
        return Integer.compare(sizeNumber(), o.sizeNumber());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TemplateTypeBean)) return false;
        TemplateTypeBean that = (TemplateTypeBean) o;
        return Objects.equals(screenType, that.screenType) && Objects.equals(colorName, that.colorName)
                && Objects.equals(cardType, that.cardType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(screenType, colorName, cardType);
    }
}
