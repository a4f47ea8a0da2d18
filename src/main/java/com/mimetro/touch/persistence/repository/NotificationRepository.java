/*
 * Spring Data store for notification tokens keyed by room JID. It can fetch the entity or just its
 * token, delete by room and check whether a token exists.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.NotificationEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NotificationRepository extends CrudRepository<NotificationEntity, String> {

    NotificationEntity findOneByRoomJid(String roomJid);

    /**
     * Removes every row for the room JID, so it also clears any duplicates.
     */
    void deleteAllByRoomJid(String roomJid);

    @Query(value = "SELECT e.token FROM NotificationEntity e WHERE e.roomJid = ?1")
    String findTokenByRoomJid(String roomJid);

    /**
     * True only when exactly one row has the room JID; both zero rows and several rows give false.
     */
    @Query(value = "SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM NotificationEntity e WHERE e.roomJid = ?1")
    boolean isToken4RoomExists(String roomJid);

}
