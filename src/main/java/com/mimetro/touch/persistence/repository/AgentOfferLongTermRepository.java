/*
 * Spring Data store for long-term agent offers. It looks offers up by roster JID or offer id
 * together with a status, and deletes offers in bulk by status.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentOfferLongTermEntity;
import com.mimetro.touch.persistence.model.enums.AgentOfferLongTermStatus;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AgentOfferLongTermRepository extends CrudRepository<AgentOfferLongTermEntity, String> {

    /**
     * Paged overload: the Pageable limits and sorts the matches, while the overload below returns
     * all of them.
     */
    List<AgentOfferLongTermEntity> findByRosterJidAndStatus(String rosterJid, AgentOfferLongTermStatus status, Pageable pageable);

    List<AgentOfferLongTermEntity> findByRosterJidAndStatus(String rosterJid, AgentOfferLongTermStatus status);

    AgentOfferLongTermEntity findOneByOfferIdAndStatus(String offerId, AgentOfferLongTermStatus status);

    /**
     * A derived delete loads every offer with this status and then removes each one, so it must
     * run inside a transaction.
     */
    void deleteByStatus(AgentOfferLongTermStatus status);
}
