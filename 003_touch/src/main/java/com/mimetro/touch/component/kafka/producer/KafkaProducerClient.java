/*
 * Wraps a KafkaProducer for byte-array payloads and makes each send synchronous by waiting on the
 * returned future for a bounded number of seconds. The timeout comes from the config when it is
 * positive, and otherwise stays at DEFAULT_TIMEOUT. Any failure while waiting is rethrown as the
 * unchecked KafkaProducerClientException.
 */
package com.mimetro.touch.component.kafka.producer;

import com.mimetro.touch.component.kafka.config.KafkaProducerConfigBean;
import com.mimetro.touch.component.kafka.exceptions.KafkaProducerClientException;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PreDestroy;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class KafkaProducerClient {
    private final Logger log = LoggerFactory.getLogger(getClass());

    public static final int DEFAULT_TIMEOUT = 10;
    private KafkaProducer<String, byte[]> producer;

    private int timeoutSec = DEFAULT_TIMEOUT;

    @Autowired
    public KafkaProducerClient(KafkaProducerConfigBean config) {
        Properties producerProperties = config.getKafkaProducerProperties();

        // This local shadows the field, and only a positive value replaces it: 30 gives 30
        // seconds, while 0 or a negative value keeps 10.
        int timeoutSec = config.getProducerTimeoutInSeconds();
        if(timeoutSec > 0){
            log.info("Kafka producer timeout {} sec",timeoutSec);
            this.timeoutSec = timeoutSec;
        }
        log.info("Kafka producer properties {}", producerProperties);
        producer = new KafkaProducer<>(producerProperties);
    }

    @PreDestroy
    public void close() {
        log.info("Closing Kafka producer");
        producer.close();
        log.info("Kafka producer closed");
    }

    public void send(String topic, byte[] bytes) throws KafkaProducerClientException{
        log.debug("Sending message to topic {}", topic);

        // The record has no key, so the producer's partitioner chooses the partition.
        ProducerRecord<String, byte[]> record = new ProducerRecord<>(topic, bytes);

        Future<RecordMetadata> metadataFuture = producer.send(record);

        try {
            // Blocking here gives callers a confirmed send; after a timeout the future is left as
            // it is and is not cancelled.
            metadataFuture.get(timeoutSec, TimeUnit.SECONDS);
            log.info("Message send to Kafka.");
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.error("Error sending message to Kafka.", e);
            throw new KafkaProducerClientException(e);
        }
    }
}
