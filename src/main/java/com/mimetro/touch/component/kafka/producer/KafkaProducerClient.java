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

/**
 * Client for sending messages to Kafka.
 */
public class KafkaProducerClient {

  private final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Seconds that send() waits for the broker to acknowledge a record. It is used when the
   * configured value is zero or negative.
   */
  public static final int DEFAULT_TIMEOUT=10;

  private KafkaProducer<String, String> producer;

  private int timeoutSec = DEFAULT_TIMEOUT;

  /**
   * Initializes Kafka producer with properties from the producer config bean
   */

  @Autowired
  public KafkaProducerClient(final KafkaProducerConfigBean config) {
    Properties producerProperties = config.getKafkaProducerProperties();

    int timeoutSec = config.getProducerTimeoutInSeconds();
    // A value of zero or below keeps DEFAULT_TIMEOUT.
    if (timeoutSec > 0) {
      log.info("Kafka producer timeout {} sec", timeoutSec);
      this.timeoutSec = timeoutSec;
    }

    log.info("Kafka producer properties {}", producerProperties);

    this.producer = new KafkaProducer<String, String>(producerProperties);
  }

  /**
   * Closes Kafka producer
   */
  @PreDestroy
  public void close() {
    log.info("Closing Kafka producer");

    // close() blocks until records already handed to the producer have been sent.
    producer.close();

    log.info("Kafka producer closed");

  }

  public void send(String topic, String key, String jsonRecord) throws KafkaProducerClientException {
    log.debug("Sending message to topic {}", topic);

    ProducerRecord<String, String> record = new ProducerRecord<>(topic, key, jsonRecord);

    // producer.send is asynchronous. Waiting on the future makes each call synchronous, so
    // failures reach the caller. A timeout does not cancel the record, which may still be
    // delivered later.
    Future<RecordMetadata> metadataFuture = this.producer.send(record);
    try {
      metadataFuture.get(timeoutSec, TimeUnit.SECONDS);
      log.info("Message send to Kafka.");
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      log.error("Error sending message to Kafka.", e);
      throw new KafkaProducerClientException(e);
    }
  }

  /**
   * Sends json record to specified topic.
   *
   * @param topic - kafka topic to send record
   *
   * @param jsonRecord - record serialized to json string
   *
   * @throws KafkaProducerClientException - if record cannot be sent within timeout or there
   * are some problems with kafka server
   */
  public void send(String topic, String jsonRecord) throws KafkaProducerClientException {
    // With a null key, the producer's partitioner chooses the partition instead of hashing a key.
    send(topic, null, jsonRecord);
  }

}
