/*
 * Stores roster entities and finds them by their unique jid.
 */
package com.mimetro.touch.persistence.repository.xmpp;

import com.mimetro.touch.persistence.xmpp.model.RosterEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/** Repository for {@link RosterEntity} */
public interface RosterRepository extends CrudRepository<RosterEntity, String> {

    RosterEntity findByJid(final String jid);

    /**
     * Yields true only when exactly one roster has the jid, and false when none has it.
     */
    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM RosterEntity e WHERE e.jid = ?1")
    boolean existsByJid(final String jid);
}
