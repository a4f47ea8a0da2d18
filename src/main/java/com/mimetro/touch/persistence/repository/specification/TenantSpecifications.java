package com.mimetro.touch.persistence.repository.specification;

import com.mimetro.touch.persistence.model.AddressEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.enums.TenantState;

import javax.persistence.criteria.Join;

import org.springframework.data.jpa.domain.Specification;

/** Class for handling Criteria queries for all things "Tenant" */
public class TenantSpecifications {

    /**
     * Generates criteria query for retrieving {@link TenantEntity} by state
     *
     * @param state tenant state
     * @return tenant query filter
     */
    public static Specification<TenantEntity> withState(final TenantState state) {
        return (root, query, cb) -> cb.equal(root.get("state"), state);
    }

    /**
     * Generates criteria query for retrieving {@link TenantEntity} by account id
     *
     * @param accountId account id
     * @return tenant query filter
     */
    public static Specification<TenantEntity> withAccountId(final String accountId) {
        return (root, query, cb) -> cb.equal(root.get("accountId"), accountId);
    }

    /**
     * Generates criteria query for retrieving {@link TenantEntity} with addresses within specified
     * radius.
     *
     * @param clat center latitude
     * @param clon center longitude
     * @param radius specified radius
     * @return tenant query filter
     */
    public static Specification<TenantEntity> withBranchesInRadius(
            final double clat,
            final double clon,
            final double radius) {
        return (root, query, cb) -> {
            // The fetch join returns one row per address, so without distinct a tenant would
            // appear once for every address it has.
            query.distinct(true);
            // The fetch loads all the addresses in the same query; the filter goes on a join of
            // its own, so the loaded collection keeps the addresses outside the radius too.
            root.fetch("tenantAddresses");
            Join<TenantEntity, AddressEntity> tenantAddress = root.join("tenantAddresses");
            // A tenant matches when any one of its addresses lies within the radius.
            // haversinedistance is a database function called by name, so it must exist in the
            // database, and radius is in whatever unit it returns.
            return cb.le(
                    cb.function("haversinedistance", Double.class, tenantAddress.get("lat"), tenantAddress.get("lng"), cb.literal(clat), cb.literal(clon)),
                    radius);
        };
    }
}
