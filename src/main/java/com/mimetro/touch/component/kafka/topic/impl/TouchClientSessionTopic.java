/*
 * Publishes client session Avro messages. send logs the destination, then passes the message, its
 * own schema and the topic name to the injected generic BaseTopic, and returns whatever that call
 * returns. The topic name is injected from the property kafka.topics.tbot.session.name.
 */
package com.mimetro.touch.component.kafka.topic.impl;

import com.mimetro.touch.component.kafka.topic.BaseTopic;
import com.mimetro.touch.component.kafka.topic.Topic;
import com.mimetro.touch.messages.avro.TouchClientSessionMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class TouchClientSessionTopic implements Topic<TouchClientSessionMessage> {
    private Logger log = LoggerFactory.getLogger(getClass());

    @Value("${kafka.topics.tbot.session.name}")
    private String topicName;

    @Autowired
    private BaseTopic<TouchClientSessionMessage> topic;

    @Override
    public TouchClientSessionMessage send(TouchClientSessionMessage msg) {
        log.info("Sending tbot sessiob details to topic {}", topicName);

        return topic.send(msg, msg.getSchema(), topicName);
    }
}
