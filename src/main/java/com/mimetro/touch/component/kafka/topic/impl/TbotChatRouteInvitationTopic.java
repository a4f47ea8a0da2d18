/*
 * Sends chat invitation messages to a Kafka topic chosen per tenant. At injection, setRouting
 * parses a routing property into a map from topic names to sets of tenant names. send(msg,
 * tenantName) looks the tenant up and falls back to a default topic when no set contains it. The
 * inherited send methods go through getTopic(), so they always use the default topic.
 */
package com.mimetro.touch.component.kafka.topic.impl;

import com.mimetro.touch.component.kafka.exceptions.KafkaProducerClientException;
import com.mimetro.touch.component.kafka.exceptions.TopicException;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.BaseTopic;
import com.mimetro.touch.json.JsonConverter;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class TbotChatRouteInvitationTopic extends BaseTopic<TbotChatInvitationMessage> {

    private static Logger log = LoggerFactory.getLogger(TbotChatRouteInvitationTopic.class);

    private static final String TOPICS_SEPARATOR = ";";
    private static final String TOPIC_TENANT_SEPARATOR = ":";
    private static final String TENANTS_SEPARATOR = ",";

    /**
     * Fallback for tenants absent from every route; getTopic() returns it.
     */
    private String defaultTopic = "dummy-topic";
    /**
     * Maps each topic name to its tenant names and is filled only by setRouting; a later entry for
     * the same topic name replaces the earlier set.
     */
    private Map<String, Set<String>> routedTenantsNames = new HashMap<>();

    @Override
    public String getTopic() {
        return defaultTopic;
    }

    /**
     * Is particular tenant routed to another Kafka topic?
     *
     * @param tenantName tenant to check
     * @return if tenant should be routed to another topic
     */
    public boolean isRoutedTenant(String tenantName) {
        for (Map.Entry<String, Set<String>> e : routedTenantsNames.entrySet()) {
            if (e.getValue().contains(tenantName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If a tenant is listed under several topics, HashMap iteration order picks the topic, and
     * that order is not fixed.
     */
    private String getTopic(String tenantName) {
        for (Map.Entry<String, Set<String>> e : routedTenantsNames.entrySet()) {
            if (e.getValue().contains(tenantName)) {
                return e.getKey();
            }
        }
        return defaultTopic;
    }

    /**
     * Setup configuration for Tenant Chat Route Invitations.
     *
     * Example of configuration property:
     * <p>
     * kafka.topics.tbot.chatinvite.route=topic-name-1:tenantName1, tenantName2; topic-name-2:tenant3
     * </p>
     *
     * @param value The value of the configuration routing property.
     * @throws IllegalArgumentException In case the value of routing configuration property is invalid.
     */
    @Value("${kafka.topics.tbot.chatinvite.route}")
    public void setRouting(String value) {
        // A null or empty property leaves the map empty, so every tenant goes to the default
        // topic.
        if (!Strings.isNullOrEmpty(value)) {
            String[] topics = value.split(TOPICS_SEPARATOR);
            // split drops trailing empty strings, so this fires only when the value holds nothing
            // but separators: ";;" gives a zero-length array.
            if (topics.length < 1) {
                throw new IllegalArgumentException("Invalid route param specifier. It should be in format topic-name" + TOPIC_TENANT_SEPARATOR
                        + "tenantName1" + TENANTS_SEPARATOR + "tenantName2" + TOPICS_SEPARATOR + "topic-name1" + TOPIC_TENANT_SEPARATOR + "tenant3");
            }

            for (String topic : topics) {
                String[] routeParam = topic.split(TOPIC_TENANT_SEPARATOR);
                // Each segment needs exactly one colon with text after it: "t1:a,b" gives two
                // parts and passes, while "t1:" gives one part and "t1:a:b" gives three, and both
                // of those fail.
                if (routeParam.length != 2) {
                    throw new IllegalArgumentException("Invalid route param specifier. It should be in format topic-name" + TOPIC_TENANT_SEPARATOR
                            + "tenantName1" + TENANTS_SEPARATOR + "tenantName2" + TOPICS_SEPARATOR + "topic-name1" + TOPIC_TENANT_SEPARATOR + "tenant3");
                }

                String topicName = routeParam[0].trim();
                // Names are trimmed, so "topic-name-1:tenantName1, tenantName2" stores
                // {tenantName1, tenantName2} under topic-name-1.
                Set<String> tenants = new HashSet<>(Arrays.asList(StringUtils
                        .trimArrayElements(routeParam[1].split(TENANTS_SEPARATOR))));

                routedTenantsNames.put(topicName, tenants);

                log.info("Route chat invitations from tenants: {} to topic {}", tenants, topicName);
            }
        }
    }

    /**
     * Send the Tbot message.
     *
     * @param msg        the tbot message
     * @param tenantName the tenant name
     * @return the tbot message
     */
    public TbotChatInvitationMessage send(TbotChatInvitationMessage msg, String tenantName) {
        try {
            String jsonMessage = JsonConverter.serialize(msg);
            // Unlike BaseTopic.send, the topic is resolved per tenant and the key is always null;
            // an unrouted tenant goes to the prefix followed by "-dummy-topic".
            String fullTopicName = prefix + "-" + getTopic(tenantName);

            kafkaClient.send(fullTopicName, null, jsonMessage);

            log.info("Send message to topic {}", fullTopicName);

            return msg;
        } catch (KafkaProducerClientException e) {
            log.error("Error sending to Kafka.", e);
            throw new TopicException(e);
        }
    }

}
