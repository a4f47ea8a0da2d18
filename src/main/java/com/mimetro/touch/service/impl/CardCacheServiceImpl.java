/*
 * Keeps a per-tenant card cache in Redis through RedisClient: a map keyed by tenant id that holds
 * sets of strings, an atomic long with the time of the last save, and a named lock that is handed
 * to callers so they can guard the cache themselves.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.service.CardCacheService;

import java.util.Map;
import java.util.Set;

import org.redisson.api.RLock;
import org.redisson.api.RMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CardCacheServiceImpl implements CardCacheService {

	private static final String CACHE_TABLE = "cacheCards";
	private static final String CACHE_LOCK = "cacheCardsLock";
	private static final String CACHE_TABLE_LAST_UPDATE = "cacheCardsLastUpdate";

	@Autowired
	private RedisClient redisClient;

	@Override
	public void saveCardCache(Map<String, Set<String>> cardCache) {
		// The timestamp is written before the entries. A reader can see the new time while putAll
		// is still running. Because putAll merges, tenants missing from the argument keep their
		// earlier sets.
		this.setLastUpdateTime(System.currentTimeMillis());
		RMap<String, Set<String>> map = redisClient.getMap(CACHE_TABLE);
		map.putAll(cardCache);
	}

	@Override
	public Set<String> getCardCacheByTenant(String tenantId) {
		RMap<String, Set<String>> map = redisClient.getMap(CACHE_TABLE);
		return map.get(tenantId);
	}

	@Override
	public Long getLastUpdateTime() {
		return redisClient.getAtomicLong(CACHE_TABLE_LAST_UPDATE).get();
	}

	@Override
	public void setLastUpdateTime(long updateTime) {
		redisClient.getAtomicLong(CACHE_TABLE_LAST_UPDATE).set(updateTime);
	}

	@Override
	public RLock getRLockCardCache() {
		return redisClient.getRLock(CACHE_LOCK);
    }

}
