/*
 * Spring Data store for departments, scoped by tenant. It uses a native SQL lookup by name, an
 * Optional lookup by id and a listing of all departments of a tenant.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.DepartmentEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DepartmentRepository extends CrudRepository<DepartmentEntity, String> {

    /**
     * Native SQL against the department table and its department_name column. It returns null when
     * no row matches.
     */
    @Query(value = "SELECT * FROM department WHERE tenant_id = :tenantId AND department_name = :departmentName",
            nativeQuery = true)
    DepartmentEntity findByTenantIdAndDepartmentName(@Param("tenantId") String tenantId,
                                                     @Param("departmentName") String departmentName);

    /**
     * Returns an empty Optional when the id does not exist or belongs to another tenant.
     */
    Optional<DepartmentEntity> findByIdAndTenantId(String id, String tenantId);

    List<DepartmentEntity> findAllByTenantId(String tenantId);
}
