/*
 * Maps one Cassandra row to an entity; findEntities calls it per row.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.datastax.driver.core.Row;

public interface CassandraResultSetConverter<T> {
    T toEntity(Row row);
}
