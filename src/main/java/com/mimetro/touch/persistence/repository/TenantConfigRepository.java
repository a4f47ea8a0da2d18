/*
 * Spring Data repository for TenantConfigEntity, keyed by String id, that finds a tenant's
 * configuration by the tenant entity, by the tenant id or by the tenant's roster JID, and deletes
 * it by tenant.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.TenantEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface TenantConfigRepository extends CrudRepository<TenantConfigEntity, String> {
    TenantConfigEntity findByTenant(TenantEntity tenant);

    /**
     * The JPQL path follows the config's tenant association to its id, so callers need only the
     * id, not a loaded TenantEntity.
     */
    @Query("SELECT config FROM TenantConfigEntity config WHERE config.tenant.id = ?1")
    TenantConfigEntity findByTenantId(String tenantId);

    void deleteByTenant(TenantEntity tenant);

    /**
     * Native SQL that joins tenant to tenant_config on tenant_id and returns the config row of the
     * tenant whose roster_jid matches, or null when none does.
     */
    @Query(value = "SELECT tenant_config.* FROM tenant " +
            "JOIN tenant_config ON tenant.id = tenant_config.tenant_id " +
            "WHERE tenant.roster_jid = :rosterJid", nativeQuery = true)
    TenantConfigEntity getTenantConfigByRosterJid(@Param("rosterJid") String rosterJid);
}
