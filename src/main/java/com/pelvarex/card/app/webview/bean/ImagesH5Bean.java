package com.pelvarex.card.app.webview.bean;

import java.util.ArrayList;

/**
 * The picked images sent back to the page: {"imgSrc":["data:…;base64,…", …]}.
 */
public class ImagesH5Bean {
    private ArrayList<String> imgSrc;

    public void setImgSrc(ArrayList<String> imgSrc) {
        this.imgSrc = imgSrc;
    }
}
