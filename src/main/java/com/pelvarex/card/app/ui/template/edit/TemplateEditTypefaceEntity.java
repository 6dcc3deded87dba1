/*
 * Turns the list of font names from a response into FontListEntity items for display, each marked
 * as not downloaded and with no path.
 */
package com.pelvarex.card.app.ui.template.edit;

import com.tubang.tbcommon.base.entity.CommonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取字体列表bean
 */
public class TemplateEditTypefaceEntity extends CommonEntity<TemplateEditTypefaceEntity> {
    /**
     * Read by getList; a null list makes getList throw NullPointerException, and an empty list
     * gives an empty result.
     */
    public List<String> fontList;

    /**
     * Builds a new list on each call with isDown false and fontPath left null, so download state
     * is never carried over from an earlier call.
     */
    public List<FontListEntity> getList() {
        List<FontListEntity> fontLists = new ArrayList<>();
        for (String fontName : fontList) {
            fontLists.add(new FontListEntity(fontName, false));
        }
        return fontLists;
    }

    public static class FontListEntity {

        public String fontPath;
        public String fontName;
        public boolean isDown;

        public FontListEntity(String fontName, boolean isDown) {
            this.fontName = fontName;
            this.isDown = isDown;
        }

        /**
         * Variant that also records where the font file is stored, for entries whose path is
         * known.
         */
        public FontListEntity(String fontPath, String fontName, boolean isDown) {
            this.fontPath = fontPath;
            this.fontName = fontName;
            this.isDown = isDown;
        }


    }
}
