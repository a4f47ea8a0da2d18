/*
 * Holds the consumer settings set through its setters, which KafkaConsumerClient reads once in its
 * constructor: topic prefix, bare topic names, Kafka properties, poll and shutdown timeouts,
 * processor thread count, consumer group, and a map from bare topic name to KafkaMessageProcessor.
 * getConsumerProperties is the only getter that does more than return a field.
 */
package com.mimetro.touch.component.kafka.config;

import com.mimetro.touch.component.kafka.consumer.KafkaMessageProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class KafkaConsumerConfigBean {
    /**
     * The Kafka consumer property key used for the group id.
     */
    public static final String KAFKA_CONSUMER_GROUP_ID = "group.id";
    private String prefix;

    private List<String> topics = new ArrayList<>();
    private Properties consumerProperties;
    private int pollTimeoutMs;
    private long shutdownTimeoutMs;
    /**
     * Must be at least 1, because the client builds a fixed thread pool of this size.
     */
    private int numThreads;
    /**
     * Keys must be topic names without the prefix, because the client looks up processors after
     * stripping it.
     */
    private Map<String, KafkaMessageProcessor> messageProcessors = new HashMap<>();
    private String consumerGroup;

    /**
     * Changes the stored Properties the first time it is called: group.id is taken from
     * consumerGroup only if absent, so an explicit group.id wins. Properties rejects a null value,
     * so a null consumerGroup with no group.id throws NullPointerException.
     */
    public Properties getConsumerProperties() {
        if (!consumerProperties.containsKey(KAFKA_CONSUMER_GROUP_ID)) {
            consumerProperties.put(KAFKA_CONSUMER_GROUP_ID, consumerGroup);
        }
        return consumerProperties;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setConsumerProperties(Properties consumerProperties) {
        this.consumerProperties = consumerProperties;
    }

    public int getPollTimeoutMs() {
        return pollTimeoutMs;
    }

    public void setPollTimeoutMs(int pollTimeoutMs) {
        this.pollTimeoutMs = pollTimeoutMs;
    }

    public long getShutdownTimeoutMs() {
        return shutdownTimeoutMs;
    }

    public void setShutdownTimeoutMs(long shutdownTimeoutMs) {
        this.shutdownTimeoutMs = shutdownTimeoutMs;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public Map<String, KafkaMessageProcessor> getMessageProcessors() {
        return messageProcessors;
    }

    public void setMessageProcessors(Map<String, KafkaMessageProcessor> messageProcessors) {
        this.messageProcessors = messageProcessors;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }
}
