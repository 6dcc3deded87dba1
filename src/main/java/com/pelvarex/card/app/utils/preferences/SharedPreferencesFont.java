/*
 * Keeps a list of TemplateEditTypefaceEntity.FontListEntity objects as one Gson JSON array in a
 * private SharedPreferences file whose file name and key are the same string. Each add, update or
 * delete reads the full list through getEntityList, changes it in memory and writes the full list
 * back through saveEntityList. Positions therefore refer to the order of the stored array.
 */
package com.pelvarex.card.app.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.ui.template.edit.TemplateEditTypefaceEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesFont {
    private static final String PREF_FILE_NAME = "TemplateEditTypefaceEntity.FontListEntity";
    private static final String KEY_ENTITY_LIST = "TemplateEditTypefaceEntity.FontListEntity";

    /**
     * Adds at the end; with 4 stored fonts the new one takes position 4.
     */
    public static void addEntity(Context context, TemplateEditTypefaceEntity.FontListEntity entity) {
        List<TemplateEditTypefaceEntity.FontListEntity> entityList = getEntityList(context);
        entityList.add(entity);
        saveEntityList(context, entityList);
    }

    /**
     * Serialises the given list as it is, order included; apply() commits in memory at once and
     * persists in the background, so a following getEntityList in this process sees the new list.
     */
    public static void saveEntityList(Context context, List<TemplateEditTypefaceEntity.FontListEntity> entityList) {
        Gson gson = new Gson();
        String json = gson.toJson(entityList);

        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ENTITY_LIST, json);
        editor.apply();
    }

    public static void updateEntity(Context context, int position, TemplateEditTypefaceEntity.FontListEntity updatedEntity) {
        List<TemplateEditTypefaceEntity.FontListEntity> entityList = getEntityList(context);
        // The position must lie in 0..size-1; anything else is skipped and nothing is written.
        if (position >= 0 && position < entityList.size()) {
            entityList.set(position, updatedEntity);
            saveEntityList(context, entityList);
        }
    }

    public static void deleteEntity(Context context, int position) {
        List<TemplateEditTypefaceEntity.FontListEntity> entityList = getEntityList(context);
        // remove(int) shifts later entries down by one, so after deleting position 1 of [a, b, c]
        // the old c is at position 1.
        if (position >= 0 && position < entityList.size()) {
            entityList.remove(position);
            saveEntityList(context, entityList);
        }
    }

    public static List<TemplateEditTypefaceEntity.FontListEntity> getEntityList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // With nothing saved yet, Gson yields no list from the default text and the null check
        // below turns that into a new empty list.
        String json = preferences.getString(KEY_ENTITY_LIST, "");

        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the element type so Gson creates FontListEntity
        // objects.
        Type listType = new TypeToken<List<TemplateEditTypefaceEntity.FontListEntity>>() {}.getType();
        List<TemplateEditTypefaceEntity.FontListEntity> entityList = gson.fromJson(json, listType);

        if (entityList == null) {
            entityList = new ArrayList<>();
        }

        return entityList;
    }
}
