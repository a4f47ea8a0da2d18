/*
 * Publishes tbot chat invitation Avro messages. send logs the destination, then hands the message,
 * its own Avro schema and the topic name to the injected generic BaseTopic, and returns that
 * call's result. The topic name is injected from the property kafka.topics.tbot.chatinvite.name.
 */
package com.mimetro.touch.component.kafka.topic.impl;

import com.mimetro.touch.component.kafka.topic.BaseTopic;
import com.mimetro.touch.component.kafka.topic.Topic;
import com.mimetro.touch.messages.avro.TbotChatInvitationMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class TbotChatInvitationTopic implements Topic<TbotChatInvitationMessage> {
    private Logger log = LoggerFactory.getLogger(getClass());

    @Value("${kafka.topics.tbot.chatinvite.name}")
    private String topicName;

    @Autowired
    private BaseTopic<TbotChatInvitationMessage> topic;

    @Override
    public TbotChatInvitationMessage send(TbotChatInvitationMessage msg) {
        log.info("Sending tbot chat invitation message to topic {}", topicName);

        return topic.send(msg, msg.getSchema(), topicName);
    }
}
