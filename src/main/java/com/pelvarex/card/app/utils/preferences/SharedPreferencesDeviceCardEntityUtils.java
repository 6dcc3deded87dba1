/*
 * Stores a list of DeviceCardEntity objects as one Gson JSON string under a single key in a
 * private SharedPreferences file. Every change loads the whole list through getEntityList, edits
 * it in memory, then writes the whole list back through saveEntityList. The stored order is
 * therefore the order of the positions used by updateEntity and deleteEntity.
 */
package com.pelvarex.card.app.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesDeviceCardEntityUtils {
    private static final String PREF_FILE_NAME = "DeviceCardEntityPrefs";
    private static final String KEY_ENTITY_LIST = "DeviceCardEntityList";

    /**
     * Appends to the end, so the new entry's position equals the list size before the call; with 2
     * stored entries it becomes position 2.
     */
    public static void addEntity(Context context, DeviceCardEntity entity) {
        List<DeviceCardEntity> entityList = getEntityList(context);
        entityList.add(entity);
        saveEntityList(context, entityList);
    }

    /**
     * Replaces whatever was stored with this list's JSON; apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void saveEntityList(Context context, List<DeviceCardEntity> entityList) {
        Gson gson = new Gson();
        String json = gson.toJson(entityList);

        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ENTITY_LIST, json);
        editor.apply();
    }

    public static void updateEntity(Context context, int position, DeviceCardEntity updatedEntity) {
        List<DeviceCardEntity> entityList = getEntityList(context);
        // Out-of-range positions are ignored and nothing is written; with 3 entries, position 3 or
        // -1 leaves the store unchanged.
        if (position >= 0 && position < entityList.size()) {
            entityList.set(position, updatedEntity);
            saveEntityList(context, entityList);
        }
    }

    public static void deleteEntity(Context context, int position) {
        List<DeviceCardEntity> entityList = getEntityList(context);
        if (position >= 0 && position < entityList.size()) {
            entityList.remove(position);
            saveEntityList(context, entityList);
        }
    }

    public static List<DeviceCardEntity> getEntityList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // When nothing has been saved, the default text gives Gson no list, so the null check
        // below returns a new empty list that callers can add to.
        String json = preferences.getString(KEY_ENTITY_LIST, "");

        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic element type, so Gson builds DeviceCardEntity
        // objects rather than generic maps.
        Type listType = new TypeToken<List<DeviceCardEntity>>() {}.getType();
        List<DeviceCardEntity> entityList = gson.fromJson(json, listType);

        if (entityList == null) {
            entityList = new ArrayList<>();
        }

        return entityList;
    }
}
