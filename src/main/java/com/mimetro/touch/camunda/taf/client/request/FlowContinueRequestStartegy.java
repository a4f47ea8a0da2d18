/*
 * Declares an empty public class with no fields or methods.
 */
package com.mimetro.touch.camunda.taf.client.request;

public class FlowContinueRequestStartegy {
}
