package com.pelvarex.card.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pelvarex.card.app.db.dao.TemporaryTemplateDao;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;

/**
 * The app's database. Its screens query it on the main thread.
 */
@Database(entities = {TemporaryTemplate.class}, version = 1, exportSchema = false)
public abstract class MyRoomDataBase extends RoomDatabase {
    private static final String NAME = "card_app.db";
    private static volatile MyRoomDataBase instance;

    public abstract TemporaryTemplateDao temporaryTemplateDao();

    public static MyRoomDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyRoomDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MyRoomDataBase.class, NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
