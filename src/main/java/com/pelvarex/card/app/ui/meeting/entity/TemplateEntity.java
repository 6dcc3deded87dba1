/*
 * Describes a card template. Its getters fall back to "www" for cardType and "BWR" for colorName
 * when the stored value is null or empty, and getShowScreen turns screenType into a numeric screen
 * size.
 */
package com.pelvarex.card.app.ui.meeting.entity;

import android.text.TextUtils;

import com.pelvarex.card.app.network.bean.TemplateTypeBean;

import java.io.Serializable;

public class TemplateEntity implements Serializable{

    public String id;
    public String screenType;
    public String cardType;//www
    public String colorName;//"BWR"
    public String name;
    public String blocks;

    public String path;
    public int width;  //长
    public int height; //宽
    public long createTime;
    public String userId;

    public TemplateTypeBean templateTypeBean;


    public String getCardType() {
        if (TextUtils.isEmpty(cardType)){
            return "www";
        }else{
            return cardType;
        }
    }

    public String getColorName() {
        if (TextUtils.isEmpty(colorName)){
            return "BWR";
        }else{
            return colorName;
        }
    }

    public void setColorName(String colorName){
        this.colorName=colorName;
    }

    public void setCardType(String cardType){
        this.cardType=cardType;
    }

    /**
     * Parses like DeviceCardEntity.getShowScreen but returns a float: "BLE_74" gives 7.4f, and an
     * empty or "--" type gives the 7.4F default. Nothing is caught here, so "BLE" throws
     * ArrayIndexOutOfBoundsException and a non-numeric suffix throws NumberFormatException to the
     * caller.
     */
    public float getShowScreen(){
        float screenSize = 7.4F;
        if (!TextUtils.isEmpty(screenType) && !screenType.equals("--")) {
            String[] string = screenType.split("_");
            int length = string[1].length();
            String perString = string[1].substring(0, length - 1) + "." + string[1].substring(length - 1);
            return Float.parseFloat(perString);
        } else {
            return screenSize;
        }
    }

}
