package com.mimetro.touch.camunda.taf.client.request;

/**
 * This object represents call request to start a new instance of the named Flow.
 * 
 */
public class FlowStartRequest extends FlowBaseRequest {

	private String flowName;

	public FlowStartRequest() {
	}

	public FlowStartRequest(String flowName) {
		this.flowName = flowName;
	}

	/**
	 * Name of the Flow to start, for example "main".
	 */
	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	@Override
	public String toString() {
		return "FlowStartRequest [flowName=" + flowName
				+ ", getBusinessKey()=" + getBusinessKey()
				+ ", getTenantId()=" + getTenantId() + ", getVariables()="
				+ getVariables() + ", getClientId()=" + getClientId() + "]";
	}

}
