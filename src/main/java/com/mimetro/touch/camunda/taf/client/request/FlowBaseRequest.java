package com.mimetro.touch.camunda.taf.client.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields shared by every request to the TAF Engine. The business key names the flow instance the
 * request belongs to.
 * 
 */
public class FlowBaseRequest {

	private String businessKey;

	private String tenantId;

	private String clientId;

	/**
	 * Starts empty, so callers can put variables at once.
	 */
	private Map<String, Object> variables = new HashMap<String, Object>();

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

}
