package com.mimetro.touch.camunda.taf.client.request;

/**
 * This object represents call request to continue a running Flow. The type tells which of
 * messageId, taskId or rawMessage the engine reads.
 * 
 */
public class FlowContinueRequest extends FlowBaseRequest {

	private FlowContinueRequestType type;

	private String messageId;

	private String taskId;

	private String rawMessage;

	public FlowContinueRequest() {
	}

	public FlowContinueRequest(FlowContinueRequestType type) {
		this.type = type;
	}

	public FlowContinueRequestType getType() {
		return type;
	}

	/**
	 * Name of the message pushed to the Flow, read for the MESSAGE type.
	 */
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * Id of the task to complete, read for the TASK type.
	 */
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getRawMessage() {
		return rawMessage;
	}

	public void setRawMessage(String rawMessage) {
		this.rawMessage = rawMessage;
	}

	@Override
	public String toString() {
		return "FlowContinueRequest [type=" + type + ", messageId=" + messageId
				+ ", taskId=" + taskId + ", rawMessage=" + rawMessage
				+ ", getBusinessKey()=" + getBusinessKey()
				+ ", getTenantId()=" + getTenantId() + ", getVariables()="
				+ getVariables() + ", getClientId()=" + getClientId() + "]";
	}

}
