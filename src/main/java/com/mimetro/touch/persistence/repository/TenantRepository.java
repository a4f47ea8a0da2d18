/*
 * Spring Data repository for TenantEntity with CRUD and specification queries, a roster JID
 * projection, existence checks by roster JID, bot JID, name and account id, and lookups by those
 * fields or by state.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.enums.TenantState;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantRepository extends CrudRepository<TenantEntity, String>, JpaSpecificationExecutor<TenantEntity> {
    /**
     * Projects only the rosterJid column, so the tenant entity is not loaded; null when no tenant
     * has the id.
     */
    @Query("SELECT t.rosterJid FROM TenantEntity t WHERE t.id = ?1")
    String findRosterJidById(String id);

    /**
     * This check and the three below count matching rows and return true only when the count is
     * exactly one, so zero matches and two or more matches both give false.
     */
    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM TenantEntity e WHERE e.rosterJid = ?1")
    boolean existsByJid(String rosterJid);

    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM TenantEntity e WHERE e.tenantBotJid = ?1")
    boolean existsByBotJid(String tenantBotJid);

    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM TenantEntity e WHERE e.tenantName = ?1")
    boolean existsByTenantName(String tenantName);

    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM TenantEntity e WHERE e.accountId = ?1")
    boolean existsByAccountId(String accountId);

    TenantEntity findByAccountId(String accountId);

    /**
     * Uses findFirst, so a name shared by several tenants yields one of them instead of the error
     * a single-result query raises on many rows.
     */
    TenantEntity findFirstByTenantName(String tenantName);

    TenantEntity findOneByTenantBotJid(String tenantBotJid);

    TenantEntity findOneByRosterJid(String rosterJid);

    /**
     * Returns an empty list, not null, when no tenant is in the given state.
     */
    List<TenantEntity> findByState(TenantState state);
}
