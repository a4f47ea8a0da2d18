/*
 * Service contract for real-time chat analytics: per-tenant conversation counters for a given day
 * or hour start, per-device counts of users chatting with agents or bots, and per-agent
 * statistics, plus responses built from them. Its default methods build key and namespace strings
 * from fragments such as the key constants declared here, joined with ':' for namespaces and '-'
 * for keys.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.model.RAtomicLongAction;
import com.mimetro.touch.model.RealTimeAnalyticsResponse;
import com.mimetro.touch.model.RealTimeUsersAnalyticsResponse;
import com.mimetro.touch.persistence.cassandra.model.AgentRealTimeStatisticRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus;

import java.util.List;

public interface RealTimeAnalyticsService {

    /**
     * Separator placed between fragments by buildNamespace.
     */
    char REDIS_NAME_SPACE_SEPARATOR = ':';
    /**
     * Separator placed between fragments by the String-only buildKey.
     */
    char REDIS_KEY_SEPARATOR = '-';

    String OPEN_CONVERSATIONS_REDIS_KEY = "OpenConversations";
    String PENDING_CONVERSATIONS_REDIS_KEY = "PendingConversations";
    String TOTAL_CONVERSATIONS_REDIS_KEY = "TotalConversations";
    String CLOSE_CONVERSATIONS_PER_HOUR_REDIS_KEY = "CloseConversationsPerHour";
    String TOTAL_CONVERSATIONS_TIME_REDIS_KEY = "TotalConversationsTime";

    String USER_NOW_CHATTING_REDIS_KEY = "NowChatting";
    String USER_CHAT_WITH_AGENT_REDIS_KEY = "ChatWithAgent";
    String USER_CHAT_WITH_BOT_REDIS_KEY = "ChatWithBot";

    default String buildNamespace(String... fragments) {
        return buildKey(REDIS_NAME_SPACE_SEPARATOR, fragments);
    }

    /**
     * A call with only String arguments resolves here; a leading char argument selects the
     * overload below, which takes the separator explicitly.
     */
    default String buildKey(String... fragments) {
        return buildKey(REDIS_KEY_SEPARATOR, fragments);
    }

    /**
     * Puts the separator only between fragments, never before the first or after the last.
     * Example: buildKey('-', "t1", "OpenConversations") gives "t1-OpenConversations", and
     * buildNamespace("a", "b", "c") gives "a:b:c". With no fragments the loop never runs and
     * nothing is appended; a null fragment is appended as the text "null".
     */
    default String buildKey(char separator, String... fragments) {
        StringBuilder key = new StringBuilder();
        int lastIndex = fragments.length - 1;
        for (int index = 0; index < fragments.length; index++) {
            key.append(fragments[index]);
            if (index < lastIndex) key.append(separator);
        }
        return key.toString();
    }

    long increaseOpenConversations(String tenantId, long utcDayStart);

    long decreaseOpenConversations(String tenantId, long utcDayStart);

    long followUp(String tenantId, long utcDayStart);

    long completedSessions(String tenantId, long utcDayStart);

    long closeConversationsPerHour(String tenantId, long utcDayTimeStart);

    long conversationsAverageTime(String tenantId, long utcDayStart, long duration);

    void increaseUserConversationWithAgent(String tenantId, String device);

    void decreaseUserConversationWithAgent(String tenantId, String device);

    void increaseUserConversationWithBot(String tenantId, String device);

    void decreaseUserConversationWithBot(String tenantId, String device);

    RealTimeUsersAnalyticsResponse getRealTimeUsersAnalytics(String tenantId);

    RealTimeAnalyticsResponse getRealTimeAnalytics(String tenantId, long dateTime);

    AgentRealTimeStatisticRecord getAgentStatistic(String tenantId, String agentId);

    void updateAgentStatistic(AgentRealTimeStatisticRecord statistic, RAtomicLongAction action);

    List<AgentRealTimeStatisticRecord> getAgentsStatistics(String tenantId);

    /**
     * Narrows the list to agents whose AgentStatus equals the given status.
     */
    List<AgentRealTimeStatisticRecord> getAgentsStatistics(String tenantId, AgentStatus status);
}
