/*
 * Consumes Kafka records on one background thread and hands each record to a processor chosen by
 * its topic, running the processors on a separate fixed-size pool. The constructor builds the
 * consumer, subscribes to the configured topics with "<prefix>-" in front of each, and starts
 * run() right away. stop() ends the poll thread first, then wakes and closes the consumer, and
 * last drains the processor pool, each step bounded by the shutdown timeout.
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

  private final Logger log = LoggerFactory.getLogger(getClass());

  private String prefix;

  private final long pollTimeout;
  private final long shutdownTimeout;

  private KafkaConsumer<String, String> consumer;

  /**
   * Keyed by topic name without the prefix; the constructor replaces this empty default map with
   * the config's map.
   */
  private Map<String, KafkaMessageProcessor> messageProcessors = new HashMap<>();

  private List<String> topics = new ArrayList<String>();

  /**
   * Single thread for the poll loop; Guava's exiting wrapper uses daemon threads, so this pool
   * alone does not keep the JVM alive.
   */
  private ExecutorService consumerExecutor = MoreExecutors.getExitingExecutorService(
      (ThreadPoolExecutor) Executors.newFixedThreadPool(1));

  private ExecutorService messageProcessorExecutor;

  public KafkaConsumerClient(final KafkaConsumerConfigBean config) {
    prefix = config.getPrefix();

    log.info("Topic preffix is {}", prefix);
    log.info("Consumer group is {}", config.getConsumerGroup());
    pollTimeout = config.getPollTimeoutMs();
    shutdownTimeout = config.getShutdownTimeoutMs();

    log.info("Consumer poll timeout is {} ms", pollTimeout);
    log.info("Consumer shutdown timeout for executors is {}", shutdownTimeout);

    Properties consumerProperties = config.getConsumerProperties();
    log.info("Kafka consumer properties {}", consumerProperties);

    consumer = new KafkaConsumer<>(config.getConsumerProperties());
    messageProcessors = config.getMessageProcessors();
    log.debug("Kafka message processors {}", messageProcessors);

    int numProcessorThreads = config.getNumThreads();
    log.info("Number of consumer processor threads {}", numProcessorThreads);
    // Processor tasks run here, so with more than one thread, records from the same topic may be
    // handled at the same time and finish out of order.
    messageProcessorExecutor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(numProcessorThreads));

    topics = getTopicsWithPrefix(config.getTopics(), prefix);
    log.info("Subscribing for Kafka topics {}", topics);

    consumer.subscribe(topics);

    log.info("Starting kafka consumer");
    // Starts run() on the poll thread while the constructor returns, so every field that run()
    // reads must be assigned above this line.
    consumerExecutor.execute(this);
  }

  /**
   * Example: prefix "dev" and topics [orders, users] give [dev-orders, dev-users].
   */
  private List<String> getTopicsWithPrefix(final List<String> topics, final String prefix) {
    return topics.stream().map(topic -> prefix + "-" + topic).collect(Collectors.toList());
  }

  @PreDestroy
  public void stop() {
    // Guava shuts the executor down, waits, then calls shutdownNow, which interrupts the poll
    // thread and so ends the while loop in run().
    if (!MoreExecutors.shutdownAndAwaitTermination(
        consumerExecutor,
        shutdownTimeout,
        TimeUnit.MILLISECONDS)) {

      log
          .warn("Was not able to stop consumer executor thread in {} ms", shutdownTimeout);
    } else {
      log.info("Consumer executor thread stopped successfully");
    }

    log.info("Stopping kafka consumer");
    consumer.wakeup();
    // Closing releases the connections and leaves the group. The consumer is not thread-safe, so
    // it is closed only once the poll thread has stopped above.
    if (consumerExecutor.isTerminated()) {
      consumer.close();
    }

    log.info("Shutting down consumer executor");

    log.info("Stopping message processor executor");
    // Runs after the poll thread has been stopped, so no new processor tasks arrive; tasks already
    // queued get up to shutdownTimeout to finish.
    if (!MoreExecutors.shutdownAndAwaitTermination(
        messageProcessorExecutor,
        shutdownTimeout,
        TimeUnit.MILLISECONDS)) {

      log.warn("Was not able to stop message processor executor threads in {} ms", shutdownTimeout);
    } else {
      log.info("Message processor threads stopped successfully");
    }
  }

  @Override
  public void run() {
    log.info("Kafka consumer started");
    // The loop ends only when the interrupt flag is set; a WakeupException or any other exception
    // is logged and polling resumes.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        ConsumerRecords<String, String> records = consumer.poll(pollTimeout);

        if (!records.isEmpty()) {
          log.debug("Processing poll call with size {}", records.count());
          Map4Statistic map4Statistic = new Map4Statistic();

          for (ConsumerRecord<String, String> record : records) {
            String topic = record.topic();
            map4Statistic.process(topic);

            if (topic.startsWith(prefix)) {
              //remove prefix and dash
              topic = topic.substring(prefix.length() + 1);
              final KafkaMessageProcessor processor = messageProcessors.get(topic);
              if (processor != null) {
                log.info("Executing message processor");

                // Submitted asynchronously: the loop moves on without waiting, and an exception
                // thrown inside process() is not caught by this loop.
                messageProcessorExecutor.execute(() -> processor.process(record));
              } else {
                log.info("KafkaMessageProcessor for topic {} not found", topic);
              }
            } else {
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
