// Stand-in for YImagePicker's ImageItem (com.ypx.imagepicker.bean.ImageItem): one picked file.
package com.ypx.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /** A local file holding the picked item. */
    private String path;
    /** The file after the crop step of crop mode. */
    private String cropUrl;
    private String mimeType;

    public ImageItem(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getCropUrl() {
        return cropUrl;
    }

    public void setCropUrl(String cropUrl) {
        this.cropUrl = cropUrl;
    }

    public String getMimeType() {
        return mimeType;
    }
}
