// Stand-in for YImagePicker's MimeType (com.ypx.imagepicker.bean.MimeType): the media types a pick
// may take, with their MIME names.
package com.ypx.imagepicker.bean;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"), MKV("video/x-matroska"), WEBM("video/webm"), TS("video/mp2ts"),
    AVI("video/avi");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }

    /** The type for a MIME name (image/bmp is taken as BMP too), or null. */
    public static MimeType of(String mime) {
        if ("image/bmp".equals(mime)) {
            return BMP;
        }
        for (MimeType t : values()) {
            if (t.mimeTypeName.equals(mime)) {
                return t;
            }
        }
        return null;
    }
}
