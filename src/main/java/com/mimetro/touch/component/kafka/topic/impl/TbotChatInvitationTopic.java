/*
 * Publishes TbotChatInvitationMessage objects through BaseTopic to the topic named by the
 * kafka.topics.tbot.chatinvite.name property.
 */
package com.mimetro.touch.component.kafka.topic.impl;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.BaseTopic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class TbotChatInvitationTopic extends BaseTopic<TbotChatInvitationMessage> {

    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Holds only the base name; BaseTopic.send prepends the prefix and a hyphen.
     */
    @Value("${kafka.topics.tbot.chatinvite.name}")
    private String topicName;

    @Override
    public String getTopic() {
        return topicName;
    }

}
