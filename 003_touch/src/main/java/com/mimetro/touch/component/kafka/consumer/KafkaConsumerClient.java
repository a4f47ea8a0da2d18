/*
 * Runs one background thread that polls Kafka for the configured topics and hands each record to a
 * processor chosen by topic, which runs on a separate fixed-size thread pool. The constructor does
 * all the setup: it reads the config bean, builds the consumer, turns topic names into
 * "prefix-topic", subscribes and then submits itself to the one-thread executor, so polling starts
 * as soon as the object exists. The poll loop strips the prefix from each record's topic to find
 * its processor. stop() ends the poll thread, then wakes and closes the consumer, then drains the
 * processor pool, each within the shutdown timeout.
 */
package com.mimetro.touch.component.kafka.consumer;

import com.mimetro.touch.component.kafka.Map4Statistic;
import com.mimetro.touch.component.kafka.config.KafkaConsumerConfigBean;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConsumerClient implements Runnable {

  private final Logger log;

  private String prefix;

  private final long pollTimeout;

  private final long shutdownTimeout;

  private KafkaConsumer<String, byte[]> consumer;

  /**
   * Keyed by bare topic name without the prefix, because run() strips the prefix before the
   * lookup; the constructor replaces this map with the config's map.
   */
  private Map<String, KafkaMessageProcessor> messageProcessors = new HashMap<>();
  private List<String> topics = new ArrayList<>();
  //thread for kafka consumer
  private ExecutorService consumerExecutor;
  //thread pool for message processing
  private ExecutorService messageProcessorExecutor;

  public KafkaConsumerClient(KafkaConsumerConfigBean config) {
    this.log = LoggerFactory.getLogger(getClass());

    // Guava's exiting executor uses daemon threads and a shutdown hook, so the poll thread does
    // not keep the JVM alive on its own.
    consumerExecutor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(1));

    prefix = config.getPrefix();
    log.info("Topic preffix is {}", prefix);

    log.info("Consumer group is {}", config.getConsumerGroup());
    pollTimeout = config.getPollTimeoutMs();
    shutdownTimeout = config.getShutdownTimeoutMs();
    log.info("Consumer poll timeout is {} ms", pollTimeout);
    log.info("Consumer shutdown timeout for executors is {}", shutdownTimeout);

    Properties consumerProperties = config.getConsumerProperties();

    log.info("Kafka consumer properties {}", consumerProperties);
    // The getter also adds group.id from the configured consumer group when the properties lack
    // it.
    consumer = new KafkaConsumer<String, byte[]>(config.getConsumerProperties());

    messageProcessors = config.getMessageProcessors();
    log.debug("Kafka message processors {}", messageProcessors);
    int numProcessorThreads = config.getNumThreads();
    log.info("Number of consumer processor threads {}", numProcessorThreads);
    // newFixedThreadPool throws IllegalArgumentException unless numThreads is at least 1.
    messageProcessorExecutor =
        MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(numProcessorThreads));

    topics = getTopicsWithPrefix(config.getTopics(), prefix);
    log.info("Subscribing for Kafka topics {}", topics);
    consumer.subscribe(topics);

    log.info("Starting kafka consumer");
    // Started last, after subscribe, so run() only ever polls a consumer that is fully set up.
    consumerExecutor.execute(this);
  }

  /**
   * For example, prefix "dev" and topics ["orders"] give ["dev-orders"], and an empty list gives
   * an empty list.
   */
  private List<String> getTopicsWithPrefix(List<String> topics, String prefix) {
    return topics.stream()
        .map(topic -> prefix + "-" + topic)
        .collect(Collectors.toList());
  }

  /**
   * Stop {@code consumerExecutor}, {@code consumer} and {@code messageProcessorExecutor}
   */
  @PreDestroy
  public void stop() {

    // Guava's shutdownAndAwaitTermination first stops new tasks and, if the time runs out,
    // interrupts running ones; the interrupt ends run() because its loop checks the interrupt
    // flag.
    if (!MoreExecutors.shutdownAndAwaitTermination(consumerExecutor, shutdownTimeout, TimeUnit.MILLISECONDS)) {
      log.warn("Was not able to stop consumer executor thread in {} ms", shutdownTimeout);
    } else {
      log.info("Consumer executor thread stopped successfully");
    }

    log.info("Stopping kafka consumer");
    // wakeup may be called from another thread, and it makes a blocked or later poll throw
    // WakeupException.
    consumer.wakeup();
    // Closing releases the connections and leaves the group. The consumer is not thread-safe, so
    // it is closed only once the poll thread has stopped above.
    if (consumerExecutor.isTerminated()) {
      consumer.close();
    }

    log.info("Shutting down consumer executor");

    log.info("Stopping message processor executor");
    // Drained last: the poll thread has stopped by now, so no new tasks arrive while the queued
    // ones finish.
    if (!MoreExecutors.shutdownAndAwaitTermination(messageProcessorExecutor, shutdownTimeout, TimeUnit.MILLISECONDS)) {
      log.warn("Was not able to stop message processor executor threads in {} ms", shutdownTimeout);
    } else {
      log.info("Message processor threads stopped successfully");
    }
  }

  @Override
  public void run() {
    log.info("Kafka consumer started");

    // Only an interrupt ends the loop; a WakeupException or any other exception is logged and
    // polling goes on.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        ConsumerRecords<String, byte[]> records = consumer.poll(pollTimeout);
        if (!records.isEmpty()) {
          log.debug("Processing poll call with size {}", records.count());

          // A fresh Map4Statistic is made for each non-empty batch; it is given each record's
          // topic and logged once the batch ends.
          Map4Statistic map4Statistic = new Map4Statistic();
          for (ConsumerRecord<String, byte[]> record : records) {

            String topic = record.topic();

            map4Statistic.process(topic);
            if(topic.startsWith(prefix)) {
              // The +1 skips the "-" separator, so with prefix "dev" the topic "dev-orders"
              // becomes "orders".
              topic = topic.substring(prefix.length()+1);

              KafkaMessageProcessor processor = messageProcessors.get(topic);
              if (processor != null) {
                log.info("Executing message processor");
                // The loop does not wait for processing, so the next poll can start while earlier
                // records are still being processed.
                messageProcessorExecutor.execute(() -> processor.process(record));
              } else {
                // A record with no matching processor is logged and dropped.
                log.info("KafkaMessageProcessor for topic {} not found", topic);
              }

            }else{
              log.info("Record topic does not match topic prefix. Processing skipped.");
            }

          }
          log.debug("Kafka messages processed: " + map4Statistic.toString());
        }

      } catch (WakeupException e) {
        log.info("Kafka consumer was interrupted", e);
      } catch (Exception e) {
        log.error("Exception when polling for events", e);
      }
    }
    log.info("Exited from kafka consumer loop");
  }
}
