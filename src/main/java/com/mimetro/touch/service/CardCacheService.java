package com.mimetro.touch.service;

import java.util.Map;
import java.util.Set;

import org.redisson.api.RLock;

/**
 * Card cache kept in Redis, guarded by a Redisson lock while it is updated.
 */
public interface CardCacheService {
    /**
     * Save Map<object, list of cards> in redis.
     *
     * @param cardCache input map <object, list of cards>
     */
    void saveCardCache(Map<String, Set<String>> cardCache);

    /**
     * @param key String object
     * @return set of all keys <String object>
     */
    Set<String> getCardCacheByTenant(String key);

    /**
     * Last update - time when temp map was actual,
     * Value in redis - time when starts updating.
     *
     * @return last update time
     */
    Long getLastUpdateTime();

    /**
     * @param lastUpdateTime new last update time
     */
    void setLastUpdateTime(long lastUpdateTime);

    /**
     * @return RedisLock currently used with card cache update
     */
    RLock getRLockCardCache();
}
