package com.mimetro.touch.tbot.taf;

import com.mimetro.touch.camunda.taf.client.TAFClient;
import com.mimetro.touch.camunda.taf.client.TAFEngineException;
import com.mimetro.touch.camunda.taf.client.request.FLowMessages;
import com.mimetro.touch.camunda.taf.client.request.FlowBaseRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequestType;
import com.mimetro.touch.camunda.taf.client.request.FlowPullRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowStartRequest;
import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.mimetro.touch.camunda.taf.client.response.TCardResponseMessage;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.mimetro.touch.camunda.taf.tcards.TCardHandlerFactory;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.message.TouchCardSubmitMessage;
import com.mimetro.touch.tbot.xmpp.TafMessageMode;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/**
 * Talks to the TAF Engine for a tbot in TAF mode. Client text, touch card submits and agent events
 * become flow requests under the session's business key (the chat session id); the flow's answer
 * is posted to the room: text and cards as room messages, commands to the registered TAF command
 * processors, events acted on by the tbot client. Debug and error messages reach the room only in
 * the DEBUG message mode.
 */
public abstract class TAFClientHandler {

	private static final Logger log = LoggerFactory.getLogger(TAFClientHandler.class);

	/**
	 * Key of a COMMAND message's body naming its {@link CommandType}.
	 */
	public static final String COMMAND_KEY = "command";

	/**
	 * EVENT message bodies: start or stop pulling the flow's asynchronous messages, close the
	 * session.
	 */
	public static final String EVENT_START_PULL = "START_PULL";
	public static final String EVENT_STOP_PULL = "STOP_PULL";
	public static final String EVENT_CLOSE_SESSION = "CLOSE_SESSION";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void handleStartFlow(String flowName, TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		FlowStartRequest request = fill(new FlowStartRequest(flowName), context);
		log.debug("Starting TAF flow {}", request);
		FlowResponse<JsonResponseMessage> response = context.getTafClient().startProcess(request);
		sendMessages(response.getMessages(), context);
	}

	/**
	 * The client's text goes to the flow as the "Raw" message.
	 */
	public static void handleRawInput(MessageContext messageContext, TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		String text = messageContext.getMessage().getBody();
		FlowContinueRequest request = fill(new FlowContinueRequest(FlowContinueRequestType.MESSAGE), context);
		request.setMessageId(FLowMessages.RAW_MESSAGE_NAME);
		request.setRawMessage(text);
		request.getVariables().put(FLowMessages.CONTEXT_RAW_MESSAGE, text);
		continueFlow(request, context);
	}

	/**
	 * The submit's action carries the TAF token the flow put into the card; the card handler named
	 * by the card puts the submitted data into the request. The submit's body is marked ignored, so
	 * it does not reach the flow a second time as client text.
	 */
	public static void handleTCardSubmit(MessageContext messageContext, TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		TouchCardSubmitMessage submit = TouchCardSubmitMessage.castFromMessage(messageContext.getMessage());
		Element body = submit.findChild(new String[] { MessageConstants.MESSAGE, MessageConstants.BODY });
		if (body != null) {
			body.setAttribute(MessageConstants.IGNORE, "true");
		}
		TAFToken token = TAFTokenHandler.parseToken(submit.getTCardAction());
		FlowContinueRequest request = fill(new FlowContinueRequest(token.getRequestType()), context);
		JsonNode tCardBody = MAPPER.readTree(submit.getTcardData());
		TCardHandlerFactory.suggestHandler(submit.getTCardName()).handleSubmit(tCardBody, request, token);
		continueFlow(request, context);
	}

	public static void handleAgentJoined(TBotContext context) throws TAFEngineException, JaxmppException, IOException {
		sendFlowMessage(FLowMessages.AGENT_JOINED_MESSAGE_NAME, context);
	}

	public static void handleAgentLeft(TBotContext context) throws TAFEngineException, JaxmppException, IOException {
		sendFlowMessage(FLowMessages.AGENT_LEFT_MESSAGE_NAME, context);
	}

	public static void handleAgentActivity(TBotContext context) throws TAFEngineException, JaxmppException, IOException {
		sendFlowMessage(FLowMessages.AGENT_ACTIVITY_MESSAGE_NAME, context);
	}

	public static void handleBeyondWorkingHours(TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		sendFlowMessage(FLowMessages.BEYOND_WORKING_HOURS_MESSAGE_NAME, context);
	}

	/**
	 * Posts the flow's messages to the room in their order.
	 */
	public static void sendMessages(List<JsonResponseMessage> messages, TBotContext context) throws JaxmppException {
		TbotClient tbotClient = context.getTbotClient();
		BareJID roomJid = BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid());
		for (JsonResponseMessage message : messages) {
			JsonNode body = message.getBody();
			switch (message.getType()) {
				case PLAIN:
					context.getXmppClient().sendRoomMessage(roomJid, XmppStanzas.createMucMessage(body.asText(), roomJid));
					break;
				case TCARD:
					TouchCardMessage tCardMessage = TouchCardMessage.createTouchCardMessage("", roomJid);
					tCardMessage.setTCardName(body.get(TCardResponseMessage.TCARD_NAME_KEY).asText());
					tCardMessage.setTcardData(body.get(TCardResponseMessage.TCARD_DATA_KEY).toString());
					context.getXmppClient().sendRoomMessage(roomJid, tCardMessage);
					break;
				case COMMAND:
					tbotClient.processTafCommand(CommandType.valueOf(body.get(COMMAND_KEY).asText()), body);
					break;
				case EVENT:
					handleEvent(body.asText(), context);
					break;
				case ERROR:
					log.error("TAF flow {} reported error {}", message.getBusinessKey(), body);
					// falls through: like DEBUG messages, errors are shown in the room in DEBUG mode only
				default:
					if (tbotClient.getTafMessageMode() == TafMessageMode.DEBUG) {
						context.getXmppClient().sendRoomMessage(roomJid,
								XmppStanzas.createMucMessage(message.getType() + ": " + body, roomJid));
					}
			}
		}
	}

	private static void handleEvent(String event, TBotContext context) {
		TbotClient tbotClient = context.getTbotClient();
		if (EVENT_START_PULL.equals(event)) {
			tbotClient.scheduleTafPullMessages(context, fill(new FlowPullRequest(), context));
		} else if (EVENT_STOP_PULL.equals(event)) {
			tbotClient.cancelTafPullMessages();
		} else if (EVENT_CLOSE_SESSION.equals(event)) {
			tbotClient.cancelTafPullMessages();
			tbotClient.closeSession(tbotClient.getRoomJid(), "The flow ended the session", true);
		} else {
			log.warn("Unknown TAF event {}", event);
		}
	}

	private static void sendFlowMessage(String messageName, TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		FlowContinueRequest request = fill(new FlowContinueRequest(FlowContinueRequestType.MESSAGE), context);
		request.setMessageId(messageName);
		continueFlow(request, context);
	}

	private static void continueFlow(FlowContinueRequest request, TBotContext context)
			throws TAFEngineException, JaxmppException, IOException {
		log.debug("Continuing TAF flow {}", request);
		FlowResponse<JsonResponseMessage> response = context.getTafClient().continueProcess(request);
		sendMessages(response.getMessages(), context);
	}

	/**
	 * The session id is the business key of the session's flow.
	 */
	private static <R extends FlowBaseRequest> R fill(R request, TBotContext context) {
		TbotChatInvitationMessage invitation = context.getInvitationMessage();
		request.setBusinessKey(context.getSessionId());
		request.setTenantId(invitation.getTenantId());
		request.setClientId(invitation.getClientId());
		request.getVariables().put(TAFClient.CONTEXT_BUSINESS_KEY, context.getSessionId());
		request.getVariables().put(TAFClient.CONTEXT_TENANT_ID, invitation.getTenantId());
		request.getVariables().put(TAFClient.CONTEXT_CLIENT_ID, invitation.getClientId());
		request.getVariables().put(TAFClient.CONTEXT_CLIENT_TYPE, invitation.getApp());
		return request;
	}

}
