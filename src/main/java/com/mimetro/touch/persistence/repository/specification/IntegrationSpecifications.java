package com.mimetro.touch.persistence.repository.specification;

import com.mimetro.touch.persistence.model.IntegrationEntity;
import com.mimetro.touch.persistence.model.IntegrationType;

import org.springframework.data.jpa.domain.Specification;

/** Class for handling Criteria queries for all things "Integration" */
public class IntegrationSpecifications {

    /**
     * Generates criteria query for retrieving {@link IntegrationEntity} by artifact name.
     *
     * @param artifactName artifact name
     * @return integration entity filter
     */
    public static Specification<IntegrationEntity> withArtifactName(final String artifactName) {
        // The attribute is named as a string, so renaming the entity field breaks this filter only
        // when the query runs, not at compile time.
        return (root, query, cb) -> cb.equal(root.get("artifactName"), artifactName);
    }

    /**
     * Generates criteria query for retrieving {@link IntegrationEntity} by integration
     * name.
     *
     * @param integrationName integration name
     * @return integration entity filter
     */
    public static Specification<IntegrationEntity> withIntegrationName(final String integrationName) {
        // Matches the whole integration name exactly; there is no partial or case-insensitive
        // matching here.
        return (root, query, cb) -> cb.equal(root.get("integrationName"), integrationName);
    }

    /**
     * Generates criteria query for retrieving {@link IntegrationEntity} by integration
     * type.
     *
     * @param integrationType integration type
     * @return integration entity filter
     */
    public static Specification<IntegrationEntity> withIntegrationType(final IntegrationType integrationType) {
        // Compares against the entity's "type" attribute, not a field called integrationType.
        return (root, query, cb) -> cb.equal(root.get("type"), integrationType);
    }
}
