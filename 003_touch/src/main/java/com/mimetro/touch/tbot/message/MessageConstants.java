/*
 * Gathers shared string names for XML elements, attributes and error text. TouchCardSubmitMessage
 * implements this interface so it can use these names unqualified.
 */
package com.mimetro.touch.tbot.message;

public interface MessageConstants {
    String ELEMENT_DATA = "data";

    String PASSWORD = "password";

    String ERROR = "error";
    String INTERNAL_SERVER_ERROR = "Internal server error";

    String TYPE_ATTR_NAME = "type";
    String ATTR_TYPE_USER_META = "user-meta";
    String ATTR_TYPE_AGENT_STATUS = "agent-status";

    String TCARD_NAME = "tcard_name";
    String TCARD_ACTION = "action";
    String TCARD_ID = "id";

}
