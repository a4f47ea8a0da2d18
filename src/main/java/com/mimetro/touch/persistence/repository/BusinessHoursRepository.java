/*
 * CRUD store for tenant business hours, with tenant-scoped lookups by id and by java.time
 * DayOfWeek.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.BusinessHourEntity;

import java.time.DayOfWeek;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface BusinessHoursRepository extends CrudRepository<BusinessHourEntity, String> {

    /**
     * Returns null when the id belongs to another tenant or does not exist.
     */
    BusinessHourEntity findOneByIdAndTenantId(String id, String tenantId);

    List<BusinessHourEntity> findAllByTenantIdAndDayOfWeek(String tenantId, DayOfWeek dayOfWeek);
}
