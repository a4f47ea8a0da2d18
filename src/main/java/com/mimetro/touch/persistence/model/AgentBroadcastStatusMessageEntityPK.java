/*
 * Composite key for AgentBroadcastStatusMessageEntity; JPA pairs these fields with that entity's
 * @Id fields by their names.
 */
package com.mimetro.touch.persistence.model;

import java.io.Serializable;

public class AgentBroadcastStatusMessageEntityPK implements Serializable
{
	private String agentBroadcastMessage;
	private String agent;

	public String getAgentBroadcastMessage()
	{
		return agentBroadcastMessage;
	}

	public void setAgentBroadcastMessage(String agentBroadcastMessage)
	{
		this.agentBroadcastMessage = agentBroadcastMessage;
	}

	public String getAgent()
	{
		return agent;
	}

	public void setAgent(String agent)
	{
		this.agent = agent;
	}

	/**
	 * Summing both hashes stays consistent with equals, which compares both parts; both fields
	 * must be set before hashCode or equals is called.
	 */
	@Override
	public int hashCode()
	{
		return agentBroadcastMessage.hashCode() + agent.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof AgentBroadcastStatusMessageEntityPK &&
			agentBroadcastMessage.equals(((AgentBroadcastStatusMessageEntityPK) o).getAgentBroadcastMessage()) &&
			agent.equals(((AgentBroadcastStatusMessageEntityPK) o).getAgent());
	}
}
