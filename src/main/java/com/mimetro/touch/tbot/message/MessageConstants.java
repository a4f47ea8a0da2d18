package com.mimetro.touch.tbot.message;

/**
 * Shared element, attribute and type names. Implementing classes use them unqualified, as
 * TouchCardSubmitMessage does with ELEMENT_DATA. TCARD_NAME has the same value as
 * TouchCardMessage's private constant.
 */
public interface MessageConstants {

    /** message */
    String MESSAGE = "message";
    /** data */
    String ELEMENT_DATA = "data";
    /** password */
    String PASSWORD = "password";
    /** error */
    String ERROR = "error";
    /** internal server error */
    String INTERNAL_SERVER_ERROR = "Internal server error";
    /** Message type attribute name */
    String TYPE_ATTR_NAME = "type";
    /** Message type user meta data */
    String ATTR_TYPE_USER_META = "user-meta";
    /** Message type agent status */
    String ATTR_TYPE_AGENT_STATUS = "agent-status";
    /** Message type client activated */
    String ATTR_TYPE_CLIENT_ACTIVATED = "client-activated";
    /** Message type client de-activated */
    String ATTR_TYPE_CLIENT_INACTIVATED = "client-inactivated";
    /** Message type agent close session */
    String ATTR_TYPE_AGENT_CLOSE_SESSION = "agent-close-session";
    /** Message type delivery status */
    String ATTR_TYPE_DELIVERY_STATUS = "delivery-status";

    /** Touch card name */
    String TCARD_NAME = "tcard_name";

    /** Touch card action */
    String TCARD_ACTION = "action";

    /** Touch card id */
    String TCARD_ID = "id";

    /** ignore **/
    String IGNORE = "ignore";

    /** body */
    String BODY = "body";
}
