/*
 * Holds the producer's Kafka properties and its send timeout in seconds, both read by
 * KafkaProducerClient's constructor. A timeout that is never set stays 0, so the client keeps its
 * 10-second default.
 */
package com.mimetro.touch.component.kafka.config;

import java.util.Properties;

public class KafkaProducerConfigBean {

    private Properties kafkaProducerProperties;
    private int producerTimeoutInSeconds;

    public Properties getKafkaProducerProperties() {
        return kafkaProducerProperties;
    }

    public void setKafkaProducerProperties(Properties kafkaProducerProperties) {
        this.kafkaProducerProperties = kafkaProducerProperties;
    }

    public int getProducerTimeoutInSeconds() {
        return producerTimeoutInSeconds;
    }

    public void setProducerTimeoutInSeconds(int producerTimeoutInSeconds) {
        this.producerTimeoutInSeconds = producerTimeoutInSeconds;
    }
}
