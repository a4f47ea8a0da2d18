/*
 * Keeps per-tenant real-time chat analytics in Redis through Redisson: conversation counters keyed
 * by day or hour, live user counts per device and channel, and per-agent status records with
 * conversation counters. Every day-counter update follows one pattern: fetch the tenant's map,
 * lock it with a short lease, read, add and write, then unlock, so concurrent updates do not lose
 * increments. Day counters live in an RMapCache whose entries and whole map carry the TTL given at
 * construction. getRealTimeAnalytics reads the same keys back for one instant, turns negative
 * values into zero and fills 24 hourly buckets.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.model.AgentInfo;
import com.mimetro.touch.model.RAtomicLongAction;
import com.mimetro.touch.model.RealTimeAnalyticsResponse;
import com.mimetro.touch.model.RealTimeUsersAnalyticsResponse;
import com.mimetro.touch.persistence.cassandra.model.AgentRealTimeStatisticRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus;
import com.mimetro.touch.service.RealTimeAnalyticsService;
import com.mimetro.touch.utils.TimeUtils;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RLock;
import org.redisson.api.RMap;
import org.redisson.api.RMapCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class RealTimeAnalyticsServiceImpl implements RealTimeAnalyticsService {

    private static final Logger LOG = LoggerFactory.getLogger(RealTimeAnalyticsServiceImpl.class);

    /**
     * This prefix is joined directly to tenantId to name the tenant's day-counter map, so tenant
     * "t1" gives "realtime-analytics-t1".
     */
    private static final String REAL_TIME_ANALYTICS_KEY = "realtime-analytics-";

    private static final String REAL_TIME_AGENTS_KEY = "realtime-agents";

    private static final String REAL_TIME_USERS_KEY = "realtime-users";

    /**
     * Prefix for each agent's conversation counter; it is combined with agentJid alone, not with
     * tenantId.
     */
    private static final String AGENT_CONVERSATION_COUNT = "agent-conversation-count";

    private static final long ONE = 1L;

    private static final long MINUS_ONE = -1L;

    /**
     * Name of the Redisson lock taken on a tenant map; every locked counter update on that map
     * waits on it.
     */
    public static final String LOCK = "lock";

    /**
     * Seconds. A counter lock frees itself after this lease even if its holder stalls.
     */
    public static final int LEASE_TIME = 3;

    @Autowired
    private RedisClient redisClient;

    /**
     * Together with ttlUnit, the lifetime applied to each day-counter entry when it is written and
     * to the whole map on every access.
     */
    private int ttlNumber;

    private TimeUnit ttlUnit;

    /**
     * ttlUnit must spell a TimeUnit constant exactly, such as "HOURS". Any other string, lowercase
     * included, makes valueOf throw IllegalArgumentException, and construction fails.
     */
    public RealTimeAnalyticsServiceImpl(int ttlNumber, String ttlUnit) {
        this.ttlNumber = ttlNumber;
        this.ttlUnit = TimeUnit.valueOf(ttlUnit);
    }

    @Override
    public long increaseOpenConversations(String tenantId, long utcDayStart) {
        Objects.requireNonNull(tenantId);

        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        String key = buildOpenConversationsKey(utcDayStart);
        // The stored and returned value is the new count; the first call of a day stores 1.
        Long openConversations = addUnderLock(map, key, ONE);
        LOG.info("Increase open conversation to {} for tenant {}", openConversations, tenantId);
        return openConversations;
    }

    @Override
    public long decreaseOpenConversations(String tenantId, long utcDayStart) {
        Objects.requireNonNull(tenantId);

        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        String key = buildOpenConversationsKey(utcDayStart);
        // Decrements have no floor, so more closes than opens leaves a negative stored count;
        // getRealTimeAnalytics reports it as 0 and writes 0 back.
        Long openConversations = addUnderLock(map, key, MINUS_ONE);
        LOG.info("Decrease open conversation to {} for tenant {}", openConversations, tenantId);
        return openConversations;
    }

    @Override
    public long followUp(String tenantId, long utcDayStart) {
        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        // Follow-ups are counted under the day's PendingConversations key, which
        // getRealTimeAnalytics reports as pending conversations.
        String key = buildPendingConversationsKey(utcDayStart);
        Long followUp = addUnderLock(map, key, ONE);
        LOG.info("Follow up counter to {} for tenant {} for current day {}", followUp, tenantId, utcDayStart);
        return followUp;
    }

    @Override
    public long completedSessions(String tenantId, long utcDayStart) {
        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        String key = buildTotalConversationsKey(utcDayStart);
        Long closeConversations = addUnderLock(map, key, ONE);
        LOG.info("Close conversations {}", closeConversations);
        return closeConversations;
    }

    @Override
    public long closeConversationsPerHour(String tenantId, long utcDayTimeStart) {
        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        // The key uses the timestamp exactly as passed. Its count only shows up in
        // getRealTimeAnalytics when it equals one of the 24 hour values that method derives with
        // TimeUtils.getUTCWithoutMinutesAndSeconds.
        String key = buildCloseConversationsKey(utcDayTimeStart);
        Long closeConversationsPerHour = addUnderLock(map, key, ONE);
        LOG.info("Close conversations per hour {}, {}", utcDayTimeStart, closeConversationsPerHour);
        return closeConversationsPerHour;
    }

    @Override
    public long conversationsAverageTime(String tenantId, long utcDayStart, long duration) {
        RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        // Adds duration to the day's running total and returns that total, not an average;
        // getRealTimeAnalytics divides it by TotalConversations to get the average.
        String key = buildTotalConversationsTimeKey(utcDayStart);
        Long totalSessionsTime = addUnderLock(map, key, duration);
        LOG.info("Total sessions time {}", totalSessionsTime);
        return totalSessionsTime;
    }

    @Override
    public void increaseUserConversationWithAgent(String tenantId, String device) {
        LOG.info("increaseUserConversationWithAgent, tenantId {}, device {}", tenantId, device);
        Objects.requireNonNull(tenantId);

        // The user counters live in a plain RMap keyed by tenant; no expiry is set on it here.
        final RMap<String, Long> map = redisClient.getMap(getRealTimeUsersRedisKey(tenantId));
        RLock lock = map.getLock(LOCK);
        Long deviceConversationsCount;
        Long nowChattingConversationsCount;
        Long chatWithAgentConversationsCount;
        // Three counters move together under one lock: the device's own count, NowChatting and
        // ChatWithAgent. As a result, updates to this map from the agent and bot methods run one
        // at a time.
        try {
            lock.lock(LEASE_TIME, TimeUnit.SECONDS);
            deviceConversationsCount = map.addAndGet(device, ONE);
            nowChattingConversationsCount = map.addAndGet("NowChatting", ONE);
            chatWithAgentConversationsCount = map.addAndGet("ChatWithAgent", ONE);
        } finally {
            // Unlocking in finally frees the lock even when addAndGet throws, instead of leaving
            // it held until the lease runs out.
            lock.unlock();
        }

        LOG.info("Increase conversations for {} to {} for tenant {}", device, deviceConversationsCount, tenantId);
        LOG.info("Increase conversations for {} to {} for tenant {}", "NowChatting", nowChattingConversationsCount, tenantId);
        LOG.info("Increase conversations for {} to {} for tenant {}", "ChatWithAgent", chatWithAgentConversationsCount, tenantId);
    }

    @Override
    public void decreaseUserConversationWithAgent(String tenantId, String device) {
        LOG.info("decreaseUserConversationWithAgent, tenantId {}, device {}", tenantId, device);
        Objects.requireNonNull(tenantId);

        final RMap<String, Long> map = redisClient.getMap(getRealTimeUsersRedisKey(tenantId));
        RLock lock = map.getLock(LOCK);
        Long deviceConversationsCount;
        Long nowChattingConversationsCount;
        Long chatWithAgentConversationsCount;
        try {
            lock.lock(LEASE_TIME, TimeUnit.SECONDS);
            // These counters go below zero when decreases outnumber increases; nothing here clamps
            // them.
            deviceConversationsCount = map.addAndGet(device, MINUS_ONE);
            nowChattingConversationsCount = map.addAndGet("NowChatting", MINUS_ONE);
            chatWithAgentConversationsCount = map.addAndGet("ChatWithAgent", MINUS_ONE);
        } finally {
            lock.unlock();
        }

        LOG.info("Decrease conversations for {} to {} for tenant {}", device, deviceConversationsCount, tenantId);
        LOG.info("Decrease conversations for {} to {} for tenant {}", "NowChatting", nowChattingConversationsCount, tenantId);
        LOG.info("Decrease conversations for {} to {} for tenant {}", "ChatWithAgent", chatWithAgentConversationsCount, tenantId);
    }

    @Override
    public void increaseUserConversationWithBot(String tenantId, String device) {
        LOG.info("increaseUserConversationWithBot, tenantId {}, device {}", tenantId, device);
        Objects.requireNonNull(tenantId);

        final RMap<String, Long> map = redisClient.getMap(getRealTimeUsersRedisKey(tenantId));
        RLock lock = map.getLock(LOCK);
        Long deviceConversationsCount;
        Long nowChattingConversationsCount;
        Long chatWithBotConversationsCount;
        try {
            lock.lock(LEASE_TIME, TimeUnit.SECONDS);
            deviceConversationsCount = map.addAndGet(device, ONE);
            // NowChatting is shared with the agent methods, so it counts bot and agent
            // conversations together, while ChatWithBot counts bot ones only.
            nowChattingConversationsCount = map.addAndGet("NowChatting", ONE);
            chatWithBotConversationsCount = map.addAndGet("ChatWithBot", ONE);
        } finally {
            lock.unlock();
        }

        LOG.info("Increase conversations for {} to {} for tenant {}", device, deviceConversationsCount, tenantId);
        LOG.info("Increase conversations for {} to {} for tenant {}", "NowChatting", nowChattingConversationsCount, tenantId);
        LOG.info("Increase conversations for {} to {} for tenant {}", "ChatWithBot", chatWithBotConversationsCount, tenantId);
    }

    @Override
    public void decreaseUserConversationWithBot(String tenantId, String device) {
        LOG.info("decreaseUserConversationWithBot, tenantId {}, device {}", tenantId, device);
        Objects.requireNonNull(tenantId);

        final RMap<String, Long> map = redisClient.getMap(getRealTimeUsersRedisKey(tenantId));
        RLock lock = map.getLock(LOCK);
        Long deviceConversationsCount;
        Long nowChattingConversationsCount;
        Long chatWithBotConversationsCount;
        try {
            lock.lock(LEASE_TIME, TimeUnit.SECONDS);
            deviceConversationsCount = map.addAndGet(device, MINUS_ONE);
            nowChattingConversationsCount = map.addAndGet("NowChatting", MINUS_ONE);
            chatWithBotConversationsCount = map.addAndGet("ChatWithBot", MINUS_ONE);
        } finally {
            lock.unlock();
        }

        LOG.info("Decrease conversations for {} to {} for tenant {}", device, deviceConversationsCount, tenantId);
        LOG.info("Decrease conversations for {} to {} for tenant {}", "NowChatting", nowChattingConversationsCount, tenantId);
        LOG.info("Decrease conversations for {} to {} for tenant {}", "ChatWithBot", chatWithBotConversationsCount, tenantId);
    }

    @Override
    public RealTimeUsersAnalyticsResponse getRealTimeUsersAnalytics(String tenantId) {
        final RealTimeUsersAnalyticsResponse analytics = new RealTimeUsersAnalyticsResponse();

        // The users map, holding each device's count and the NowChatting, ChatWithAgent and
        // ChatWithBot totals, becomes the analytics payload.
        final RMap<String, Integer> map = redisClient.getMap(getRealTimeUsersRedisKey(tenantId));
        analytics.setAnalytics(map);

        return analytics;
    }

    @Override
    public RealTimeAnalyticsResponse getRealTimeAnalytics(final String tenantId, long dateTime) {
        RealTimeAnalyticsResponse realTimeAnalyticsResponse = new RealTimeAnalyticsResponse();
        // A dateTime of zero or less means now, so a caller can pass 0 to get current figures.
        if (dateTime <= 0) {
            dateTime = System.currentTimeMillis();
        }
        final ZonedDateTime zonedDateTime = TimeUtils.getUtcTime(dateTime);
        final long utcDayStart = TimeUtils.getUTCDayStart(dateTime);
        final String openConversationsKey = buildOpenConversationsKey(utcDayStart);
        final String pendingConversationsKey = buildPendingConversationsKey(utcDayStart);
        final String totalConversationsKey = buildTotalConversationsKey(utcDayStart);
        final String totalConversationsTimeKey = buildTotalConversationsTimeKey(utcDayStart);

        final RMapCache<String, Long> map = getExpiredRedisMap(tenantId);
        Long openConversationsValue = map.get(openConversationsKey);
        // A missing or negative open count is reported as 0 and stored back, so a counter that has
        // gone negative restarts from zero.
        if (openConversationsValue == null || openConversationsValue < 0) {
            openConversationsValue = 0L;
            map.put(openConversationsKey, openConversationsValue);
        }
        realTimeAnalyticsResponse.setOpenConversations(openConversationsValue);
        realTimeAnalyticsResponse.setPendingConversations(validate(map.get(pendingConversationsKey)));

        final Long totalConversations = validate(map.get(totalConversationsKey));
        realTimeAnalyticsResponse.setTotalConversations(totalConversations);

        final Long totalConversationsTime = validate(map.get(totalConversationsTimeKey));
        realTimeAnalyticsResponse.setTotalConversationsTime(totalConversationsTime);
        // The average is integer division of total time by completed sessions: 10000 over 3 gives
        // 3333. With no sessions it is set to 0, which avoids dividing by zero.
        if (totalConversationsTime != null && totalConversations != null && totalConversations > 0) {
            realTimeAnalyticsResponse.setAverageConversationsTime(totalConversationsTime / totalConversations);
        } else {
            realTimeAnalyticsResponse.setAverageConversationsTime(0L);
        }

        final Set<String> hours = new HashSet<>();
        // Builds the keys for 24 hours, where i=0 starts from dateTime itself and i=23 from 23
        // hours earlier. Each bucket is set to 0 first, so hours without closes still appear in
        // the response.
        for (int i = 0; i < 24; i++) {
            final ZonedDateTime minusHours = zonedDateTime.minusHours(i);
            final Long utcWithoutMinutesAndSeconds = TimeUtils.getUTCWithoutMinutesAndSeconds(minusHours.toInstant().toEpochMilli());
            final String timestampString = String.valueOf(utcWithoutMinutesAndSeconds);
            hours.add(buildNamespace("CloseConversationsPerHour", timestampString));
            realTimeAnalyticsResponse.getCloseConversationsPerHour().put(timestampString, 0L);
        }

        // keys are stored as "namespace:timestamp"; only the timestamp part is exposed
        map.getAll(hours).forEach((k, v) -> {
            realTimeAnalyticsResponse.getCloseConversationsPerHour().put(k.substring(k.indexOf(':') + 1, k.length()), v);
        });

        return realTimeAnalyticsResponse;
    }

    @Override
    public AgentRealTimeStatisticRecord getAgentStatistic(String tenantId, String agentJid) {
        RMap<String, Object> agentsInfoMap = redisClient.getMap(getAgentsInfoRedisKey(tenantId));
        AgentRealTimeStatisticRecord record = new AgentRealTimeStatisticRecord();
        Object agentInfo = agentsInfoMap.get(agentJid);
        // An agent with no stored entry yields an empty record rather than null.
        if (Objects.nonNull(agentInfo)) {
            record = deserialize(agentInfo, agentJid, tenantId);
        }
        return record;
    }

    @Override
    public void updateAgentStatistic(AgentRealTimeStatisticRecord record, RAtomicLongAction rAtomicLongAction) {
        // A record without agentJid is logged and dropped, because the jid is both the map field
        // and part of the counter key.
        if (Objects.isNull(record.getAgentJid())) {
            LOG.error("AgentRealTimeStatisticRecord: {}, agentJid is null", record.toString());
            return;
        }
        String tenantId = record.getTenantId();
        RMap<String, Object> agentsInfoMap = redisClient.getMap(getAgentsInfoRedisKey(tenantId));
        // Only status and last activity are stored. serialize calls toString on the status, so the
        // record's status must be non-null.
        agentsInfoMap.put(record.getAgentJid(), serialize(record));

        // With a null action only the status entry is updated. Otherwise the action receives the
        // agent's counter, and its result is only logged.
        if (Objects.nonNull(rAtomicLongAction)) {
            String key = buildNamespace(AGENT_CONVERSATION_COUNT, record.getAgentJid());
            RAtomicLong conversationCount = redisClient.getAtomicLong(key);
            long actualCounterValue = rAtomicLongAction.apply(conversationCount);
            LOG.info("AgentJid: {}, ConversationCount: {}", record.getAgentJid(), actualCounterValue);
        }
    }

    @Override
    public List<AgentRealTimeStatisticRecord> getAgentsStatistics(String tenantId) {
        RMap<String, Object> agentsInfoMap = redisClient.getMap(getAgentsInfoRedisKey(tenantId));
        // Each agent's conversation count is read from its own atomic counter inside deserialize,
        // one Redis read per agent.
        return agentsInfoMap.readAllEntrySet().stream().map(e -> deserialize(e.getValue(), e.getKey(), tenantId))
                .collect(Collectors.toList());
    }

    @Override
    public List<AgentRealTimeStatisticRecord> getAgentsStatistics(String tenantId, AgentStatus agentStatus) {
        // Online is a grouping that matches agents whose status is Active or Idle. All returns
        // every agent, and any other status matches only itself.
        if (AgentStatus.All.equals(agentStatus)) {
            return getAgentsStatistics(tenantId);
        } else if (AgentStatus.Online.equals(agentStatus)) {
            return getAgentsStatistics(tenantId).stream().filter(e -> AgentStatus.Active.equals(e.getStatus())
                    || AgentStatus.Idle.equals(e.getStatus())).collect(Collectors.toList());
        } else {
            return getAgentsStatistics(tenantId).stream().filter(e -> agentStatus.equals(e.getStatus()))
                    .collect(Collectors.toList());
        }
    }

    private AgentInfo serialize(AgentRealTimeStatisticRecord record) {
        AgentInfo agentInfo = new AgentInfo();
        agentInfo.setStatus(record.getStatus().toString());
        agentInfo.setLastActivity(record.getLastActivity());
        return agentInfo;
    }

    /**
     * Builds a record from the stored AgentInfo and the agent's live counter. If the stored object
     * is not an AgentInfo, the cast fails, the error is logged, and the record is returned with
     * whatever fields were set before the failure.
     */
    private AgentRealTimeStatisticRecord deserialize(Object agentInfoObj, String agentJid, String tenantId) {
        AgentRealTimeStatisticRecord record = new AgentRealTimeStatisticRecord();
        try {
            AgentInfo agentInfo = AgentInfo.class.cast(agentInfoObj);
            record.setLastActivity(agentInfo.getLastActivity());
            String key = buildNamespace(AGENT_CONVERSATION_COUNT, agentJid);
            record.setConversationCount(redisClient.getAtomicLong(key).get());
            record.setStatus(AgentStatus.valueOf(agentInfo.getStatus()));
            record.setAgentJid(agentJid);
            record.setTenantId(tenantId);
        } catch (ClassCastException e) {
            LOG.error(e.getMessage(), e);
        }
        return record;
    }

    private Long validate(Long value) {
        // Null and negative readings become 0, so a day with no data, or a counter driven below
        // zero, reports as zero.
        return value != null && value >= 0 ? value : 0L;
    }

    /**
     * Adds delta to the counter under the map's lock, so that concurrent callers do not overwrite
     * each other's change, and returns the new value. Each put restarts the entry's TTL.
     */
    private Long addUnderLock(RMapCache<String, Long> map, String key, long delta) {
        RLock lock = map.getLock(LOCK);
        try {
            lock.lock(LEASE_TIME, TimeUnit.SECONDS);
            // An absent key counts from 0, so a first decrement of the day stores -1.
            Long value = map.getOrDefault(key, 0L) + delta;
            map.put(key, value, ttlNumber, ttlUnit);
            return value;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Resets the expiry of the whole tenant map on every call, so the map lasts one TTL past its
     * last use; entries also expire on their own through the TTL given on each put.
     */
    private RMapCache<String, Long> getExpiredRedisMap(String tenantId) {
        RMapCache<String, Long> map = redisClient.getMapCache(getRealTimeAnalyticsRedisKey(tenantId));
        map.expire(ttlNumber, ttlUnit);
        return map;
    }

    private String getRealTimeAnalyticsRedisKey(String tenantId) {
        return REAL_TIME_ANALYTICS_KEY + tenantId;
    }

    private String buildOpenConversationsKey(long utcDayStart) {
        return buildNamespace("OpenConversations", String.valueOf(utcDayStart));
    }

    private String buildPendingConversationsKey(long utcDayStart) {
        return buildNamespace("PendingConversations", String.valueOf(utcDayStart));
    }

    private String buildTotalConversationsKey(long utcDayStart) {
        return buildNamespace("TotalConversations", String.valueOf(utcDayStart));
    }

    private String buildCloseConversationsKey(long utcDayStart) {
        return buildNamespace("CloseConversationsPerHour", String.valueOf(utcDayStart));
    }

    private String buildTotalConversationsTimeKey(long utcDayStart) {
        return buildNamespace("TotalConversationsTime", String.valueOf(utcDayStart));
    }

    /**
     * All agent records of a tenant share one map, with agentJid as the field.
     */
    private String getAgentsInfoRedisKey(String tenantId) {
        return buildKey(REAL_TIME_AGENTS_KEY, tenantId);
    }

    private String getRealTimeUsersRedisKey(String tenantId) {
        return buildKey(REAL_TIME_USERS_KEY, tenantId);
    }
}
