/*
 * Publishes ChatEvent objects through BaseTopic to the topic named by the
 * kafka.topics.tbot.chatevent.name property, with BaseTopic's prefix added.
 */
package com.mimetro.touch.component.kafka.topic.impl;

import com.mimetro.touch.component.kafka.topic.BaseTopic;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;

import org.springframework.beans.factory.annotation.Value;

public class ChatEventTopic extends BaseTopic<ChatEvent> {

    @Value("${kafka.topics.tbot.chatevent.name}")
    private String topicName;

    @Override
    public String getTopic() {
        return topicName;
    }
}
