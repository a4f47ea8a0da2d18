/*
 * Serializes a message to JSON and publishes it through the injected Kafka producer client to a
 * topic named from the configured prefix, a hyphen and the subclass's getTopic() value. The
 * keyless send passes a null key to the keyed one. A KafkaProducerClientException is logged and
 * rethrown as TopicException.
 */
package com.mimetro.touch.component.kafka.topic;

import com.mimetro.touch.component.kafka.exceptions.KafkaProducerClientException;
import com.mimetro.touch.component.kafka.exceptions.TopicException;
import com.mimetro.touch.component.kafka.producer.KafkaProducerClient;
import com.mimetro.touch.json.JsonConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract class BaseTopic<T> implements Topic<T> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Value("${kafka.topics.prefix}")
    protected String prefix;

    @Autowired
    protected KafkaProducerClient kafkaClient;

    public abstract String getTopic();

    public T send(String key, T msg) {
        try {
            String jsonMessage = JsonConverter.serialize(msg);
            // With prefix "prod" and a topic name of "chat", the message goes to "prod-chat".
            String fullTopicName = prefix + "-" + getTopic();

            kafkaClient.send(fullTopicName, key, jsonMessage);

            log.info("Send message to topic {}", fullTopicName);

            return msg;
        } catch (KafkaProducerClientException e) {
            log.error("Error sending to Kafka.", e);
            throw new TopicException(e);
        }
    }

    @Override
    public T send(T msg) {
        return send(null, msg);
    }

}
