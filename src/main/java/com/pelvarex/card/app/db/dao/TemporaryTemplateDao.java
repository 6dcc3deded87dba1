/*
 * Reads and writes temporary_template rows, each identified by badge mac, user, template and
 * meeting together; findById gives null when none match.
 */
package com.pelvarex.card.app.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.pelvarex.card.app.db.entity.TemporaryTemplate;

import java.util.List;

@Dao
public interface TemporaryTemplateDao {
    @Query("SELECT * FROM temporary_template WHERE mac = :mac AND userId = :userId AND templateId = :templateId AND meetingId = :meetingId LIMIT 1")
    TemporaryTemplate findById(String mac, String userId, String templateId, String meetingId);

    @Insert
    void insertAll(TemporaryTemplate... templates);

    /**
     * Matches by primary key id, so the object must carry the id Room assigned.
     */
    @Update
    void update(TemporaryTemplate template);

    @Query("DELETE FROM temporary_template WHERE mac = :mac AND userId = :userId AND templateId = :templateId AND meetingId = :meetingId")
    void delete(String mac, String userId, String templateId, String meetingId);

    /**
     * Drops every row of the listed badges, whatever their user, template or meeting.
     */
    @Query("DELETE FROM temporary_template WHERE mac IN (:macs)")
    void delete(List<String> macs);
}
