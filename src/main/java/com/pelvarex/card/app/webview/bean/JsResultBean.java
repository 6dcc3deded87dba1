/*
 * Holds a JSON message from the page. It has getters only, so its fields are set by reflective
 * parsing such as GsonUtils.fromJson, matched by field name. The nested data object holds every
 * field that any message type may use, and each type reads only the ones it needs.
 */
package com.pelvarex.card.app.webview.bean;

import java.util.ArrayList;

/**
 * A message from the page to the app's JS bridge:
 * {"type":…, "callback":"<JS function for the answer>", "data":{…}}.
 */
public class JsResultBean {
    private String type;
    /**
     * This is the name of the page's JS function that gets the answer; it is null when the message
     * omits it.
     */
    private String callback;
    private JsResultData data;

    public String getType() {
        return type;
    }

    public String getCallback() {
        return callback;
    }

    public JsResultData getData() {
        return data;
    }

    /** The fields that the message types use. */
    public static class JsResultData {
        private ArrayList<String> phoneList;
        private String url;
        /**
         * The booleans here are primitives, so an absent key reads as false, not null.
         */
        private boolean hidden;
        private TitleBean title;
        private String message;
        private boolean allowSelectImage;
        private boolean allowSelectVideo;
        private boolean allowEditImage;
        private boolean allowEditVideo;
        /**
         * This is a primitive, so an absent key reads as 0.
         */
        private int maxSelectCount;

        public ArrayList<String> getPhoneList() {
            return phoneList;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHidden() {
            return hidden;
        }

        public TitleBean getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isAllowSelectImage() {
            return allowSelectImage;
        }

        public boolean isAllowSelectVideo() {
            return allowSelectVideo;
        }

        public boolean isAllowEditImage() {
            return allowEditImage;
        }

        public boolean isAllowEditVideo() {
            return allowEditVideo;
        }

        public int getMaxSelectCount() {
            return maxSelectCount;
        }
    }

    /** The title bar text of navigationConfig. */
    public static class TitleBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
