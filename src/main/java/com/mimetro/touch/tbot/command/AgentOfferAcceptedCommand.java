/*
 * Builds a JSON command announcing an accepted offer. The agent's name and the description of the
 * account's roster go into an AgentData object. XmppUtils turns that object into JSON and then
 * into a chat-script string, which is stored as the command parameter.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.xmpp.model.XmppAccountEntity;
import com.mimetro.touch.tbot.command.json.AgentData;
import com.mimetro.touch.xmpp.XmppUtils;

public class AgentOfferAcceptedCommand extends AbstractJsonCommand {

    private static final String BODY = "agent-offer-accepted";

    public AgentOfferAcceptedCommand(AgentEntity agent, XmppAccountEntity account) {
        AgentData agentData = new AgentData();
        agentData.setName(agent.getName());
        agentData.setRoster(account.getRoster().getDescription());

        this.setParameter(XmppUtils.getJsonAsString4ChatScript(XmppUtils.getJsonFromObject(agentData)));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
