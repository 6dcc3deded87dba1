/*
 * Turns JSON array strings into lists of Color or TextFont entities with a new Gson per call; each
 * TypeToken keeps the element type that a raw List would lose.
 */
package com.pelvarex.card.app.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.ui.entity.Color;
import com.pelvarex.card.app.ui.entity.TextFont;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {

    public static List<Color> getColorList(String str) {
        Type type = new TypeToken<List<Color>>() {
        }.getType();
        return new Gson().fromJson(str, type);
    }
    public static List<TextFont> getTextFontList(String str) {
        Type type = new TypeToken<List<TextFont>>() {
        }.getType();
        return new Gson().fromJson(str, type);
    }
}
