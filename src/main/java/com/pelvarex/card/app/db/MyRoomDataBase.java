/*
 * Gives one Room database for edited templates, built lazily behind a synchronized accessor that
 * every caller shares; the same instance comes back while the application context is unchanged.
 */
package com.pelvarex.card.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pelvarex.card.app.db.dao.TemporaryTemplateDao;
import com.pelvarex.card.app.db.entity.TemporaryTemplate;

/**
 * The app's local database. Screens read it on the main thread, so main-thread queries are
 * allowed.
 */
@Database(entities = {TemporaryTemplate.class}, version = 1, exportSchema = false)
public abstract class MyRoomDataBase extends RoomDatabase {
    private static final String NAME = "card_app.db";
    private static MyRoomDataBase instance;
    private static Context instanceContext;

    public abstract TemporaryTemplateDao temporaryTemplateDao();

    // Synchronized so that callers arriving together on first use can't build two objects.
    public static synchronized MyRoomDataBase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context builds a new database object over the same file name.
        if (instance == null || instanceContext != app) {
            instance = Room.databaseBuilder(app, MyRoomDataBase.class, NAME)
                    .allowMainThreadQueries()
                    .build();
            instanceContext = app;
        }
        return instance;
    }
}
