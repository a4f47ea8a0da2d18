/*
 * Contract for handling one consumed record; decode passes the record's string value and target
 * class to JsonConverter.deserialize.
 */
package com.mimetro.touch.component.kafka.consumer;

import com.mimetro.touch.json.JsonConverter;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public interface KafkaMessageProcessor {
  void process(ConsumerRecord<String, String> message);

  default <T> T decode(ConsumerRecord<String, String> message, Class<T> messageType) {
    return JsonConverter.deserialize(message.value(), messageType);
  }
}
