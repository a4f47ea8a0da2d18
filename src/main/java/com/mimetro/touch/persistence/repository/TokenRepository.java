/*
 * Spring Data repository for TokenEntity that looks tokens up by their value.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TokenEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TokenRepository extends CrudRepository<TokenEntity, String> {
    TokenEntity findFirstByToken(String token);

    /**
     * True only when exactly one row holds this token value; no row, or duplicate rows, give
     * false.
     */
    @Query("SELECT CASE WHEN COUNT(e) = 1 THEN TRUE ELSE FALSE END FROM TokenEntity e WHERE e.token = ?1")
    boolean isTokenExists(String token);
}
