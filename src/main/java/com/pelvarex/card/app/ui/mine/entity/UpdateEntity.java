package com.pelvarex.card.app.ui.mine.entity;

import java.io.Serializable;

/**
 * The newest published release of the app, as the update check answers it.
 */
public class UpdateEntity implements Serializable {
    public int versionCode;
    public String versionName;
    /** Where the installer can be downloaded. */
    public String url;
    /** What the release changes. */
    public String content;
}
