/*
 * Builds an "agent-unavailable" JSON command whose parameter holds the agent's display name.
 * XmppUtils serialises the name into a chat-script string.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.tbot.command.json.AgentData;
import com.mimetro.touch.xmpp.XmppUtils;
import com.google.common.base.Strings;

public class AgentUnavailableCommand extends AbstractJsonCommand {

    private static final String BODY = "agent-unavailable";

    public AgentUnavailableCommand(AgentEntity agent) {
        AgentData agentData = new AgentData();
        // Guava treats null and empty alike, so a missing surname yields just the name, while name
        // A with surname B gives "A B".
        if (Strings.isNullOrEmpty(agent.getSurname())){
            agentData.setName(agent.getName());
        }else{
            agentData.setName(agent.getName() + " " + agent.getSurname());
        }

        this.setParameter(XmppUtils.getJsonAsString4ChatScript(XmppUtils.getJsonFromObject(agentData)));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
