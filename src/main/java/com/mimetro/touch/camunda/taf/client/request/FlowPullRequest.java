package com.mimetro.touch.camunda.taf.client.request;

/**
 * This object represents call request to pull asynchronous messages from the
 * engine.
 * 
 */
public class FlowPullRequest extends FlowBaseRequest {

	/**
	 * By default a pull fetches at most 1 message and waits 1000 ms (one second).
	 */
	private Integer maxMessages = 1;

	private Long waitMilliseconds = 1000L;

	/**
	 * Maximum number of messages to fetch
	 */
	public Integer getMaxMessages() {
		return maxMessages;
	}

	/**
	 * The boxed types allow null to be set, which overrides the defaults.
	 */
	public void setMaxMessages(Integer maxMessages) {
		this.maxMessages = maxMessages;
	}

	/**
	 * Time to wait for messages in pulling channel
	 */
	public Long getWaitMilliseconds() {
		return waitMilliseconds;
	}

	public void setWaitMilliseconds(Long waitMilliseconds) {
		this.waitMilliseconds = waitMilliseconds;
	}

	@Override
	public String toString() {
		return "FlowPullRequest [maxMessages=" + maxMessages
				+ ", waitMilliseconds=" + waitMilliseconds
				+ ", getBusinessKey()=" + getBusinessKey()
				+ ", getTenantId()=" + getTenantId() + ", getVariables()="
				+ getVariables() + ", getClientId()=" + getClientId() + "]";
	}

}
