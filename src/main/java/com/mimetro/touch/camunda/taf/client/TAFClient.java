package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowStartRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;

import java.io.IOException;

/**
 * This client represents interface for communication with TAF Engine.
 * 
 */
public interface TAFClient {

  /**
   * The names of these context variables all share the "ctx_" prefix.
   */
  static final String CONTEXT_CLIENT_ID = "ctx_client_id";
  static final String CONTEXT_CLIENT_TYPE = "ctx_client_type";
  static final String CONTEXT_TENANT_ID = "ctx_tenant_id";
  /**
   * This context variable defines business key.
   */
  static final String CONTEXT_BUSINESS_KEY = "ctx_business_key";

  /**
   * Callers must handle both the engine-level TAFEngineException and the IOException.
   */
  FlowResponse startProcess(FlowStartRequest request)
    throws TAFEngineException, IOException;

  /**
   * This method will push continuation message to the TAF Engine.
   */
  FlowResponse continueProcess(FlowContinueRequest request)
    throws TAFEngineException, IOException;

}
