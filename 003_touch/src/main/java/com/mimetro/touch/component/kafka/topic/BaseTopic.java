/*
 * Encodes a message with Avro's specific binary writer for the given schema and publishes the
 * bytes to "prefix-topic" through the injected KafkaProducerClient, the same naming that the
 * consumer strips off. Serialization failures and send failures both come out as TopicException,
 * and on success the same message object is returned. send depends on Spring having injected
 * prefix and kafkaClient.
 */
package com.mimetro.touch.component.kafka.topic;

import com.mimetro.touch.component.kafka.exceptions.KafkaProducerClientException;
import com.mimetro.touch.component.kafka.exceptions.TopicException;
import com.mimetro.touch.component.kafka.producer.KafkaProducerClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class BaseTopic<T> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Value("${kafka.topics.prefix}")
    private String prefix;

    @Autowired
    private KafkaProducerClient kafkaClient;

    public T send(T msg, Schema schema, String topic) {
        try {
            byte[] bytes = serialize(msg, schema);
            // For example, prefix "dev" and topic "orders" give "dev-orders".
            String fullTopicName = prefix + "-" + topic;
            kafkaClient.send(fullTopicName, bytes);
            log.info("Send message to topic {}", fullTopicName);
            return msg;
        } catch (IOException e) {
            log.error("Error serializing message.", e);
            throw new TopicException(e);
        }
        catch(KafkaProducerClientException e){
            log.error("Error sending to Kafka.", e);
            throw new TopicException(e);
        }
    }

    private byte[] serialize(T msg, Schema schema) throws IOException {
        log.debug("Serializing message using schema {}.",schema.getName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Passing null asks for a new encoder; it buffers its output, so the flush below must
        // happen before the bytes are read, or they may be incomplete.
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        DatumWriter<T> writer = new SpecificDatumWriter<>(schema);
        writer.write(msg, encoder);
        encoder.flush();
        out.close();

        return out.toByteArray();
    }
}
