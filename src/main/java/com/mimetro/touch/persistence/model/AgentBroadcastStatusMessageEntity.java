/*
 * JPA entity for a row of agent_broadcast_message_status_agent holding one agent's status for one
 * broadcast message. Its identity is the pair of broadcast message and agent, both required joins,
 * matched by field name to AgentBroadcastStatusMessageEntityPK through @IdClass.
 */
package com.mimetro.touch.persistence.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "agent_broadcast_message_status_agent")
@IdClass(AgentBroadcastStatusMessageEntityPK.class)
public class AgentBroadcastStatusMessageEntity
{
	@Id
	@OneToOne(optional = false)
	@JoinColumn(name = "agent_broadcast_message_id", nullable = false)
	private AgentBroadcastMessageEntity agentBroadcastMessage;

	@Id
	@OneToOne(optional = false)
	@JoinColumn(name = "agent_id", nullable = false)
	private AgentEntity agent;

	/**
	 * Free-form status text; the column allows null.
	 */
	@Column(name = "status")
	private String status;

	public AgentBroadcastMessageEntity getAgentBroadcastMessage()
	{
		return agentBroadcastMessage;
	}

	public void setAgentBroadcastMessage(AgentBroadcastMessageEntity agentBroadcastMessage)
	{
		this.agentBroadcastMessage = agentBroadcastMessage;
	}

	public AgentEntity getAgent()
	{
		return agent;
	}

	public void setAgent(AgentEntity agent)
	{
		this.agent = agent;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}


}
