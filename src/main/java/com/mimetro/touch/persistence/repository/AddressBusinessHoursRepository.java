/*
 * Spring Data CRUD store for address business hours, keyed by a String id, with lookups scoped to
 * an address.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AddressBusinessHourEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface AddressBusinessHoursRepository extends CrudRepository<AddressBusinessHourEntity, String> {

    /**
     * Matches on both the id and the address id, so an id that belongs to another address yields
     * null.
     */
    AddressBusinessHourEntity findOneByIdAndAddressId(String id, String addressId);

    List<AddressBusinessHourEntity> findAllByAddressId(String addressId);
}
