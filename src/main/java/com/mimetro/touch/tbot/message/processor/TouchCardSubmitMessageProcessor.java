/*
 * Handles touch card submit messages that users send back from a card. canProcess defers detection
 * to TouchCardSubmitMessage.isSubmitMessage. process accepts a submit only while the bot is in TAF
 * mode and hands it to TAFClientHandler.handleTCardSubmit. Two deprecated methods remain: one
 * continues a flow through TAFClient and relays its responses to the chat room, and the other
 * calls a BLP action through the injected TouchApiClient. Every path logs its errors rather than
 * rethrowing them.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.camunda.taf.client.TAFClient;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.FlowResponseMessageType;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.message.TouchCardSubmitMessage;
import com.mimetro.touch.tbot.taf.TAFClientHandler;
import com.mimetro.touch.tbot.xmpp.TbotMode;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class TouchCardSubmitMessageProcessor implements MessageProcessor, MessageConstants {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private String processorId;

	/**
	 * Injected by Spring; only processOldCS uses it.
	 */
	@Autowired
	private TouchApiClient touchApiClient;

	@Override
	public boolean canProcess(MessageContext messageContext) {
		try {
			// If reading the message throws XMLException, the error is logged and the message is
			// not claimed.
			if (!TouchCardSubmitMessage.isSubmitMessage(messageContext.getMessage())) {
				return false;
			}
			return true;
		} catch (XMLException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void process(MessageContext messageContext, TBotContext context) {
		log.info("Reading touch card submit message");
		try {
			// Outside TAF mode the exception is caught below, so the submit is logged and dropped;
			// a null mode would also end in that catch, as a NullPointerException.
			if (!context.getTbotClient().getTbotMode().equals(TbotMode.TAF)) {
				throw new RuntimeException("Not supported if not TAF mode ");
			}
			TAFClientHandler.handleTCardSubmit(messageContext, context);
		} catch (Exception je) {
			log.error("Error within TouchCardSubmitMessage", je);
		}
	}

	// Obsolete
	@Deprecated
	public void processOldCamunda(MessageContext messageContext, TBotContext context) {
		log.info("Reading touch card submit message");
		try {
			TouchCardSubmitMessage submit = TouchCardSubmitMessage.castFromMessage(messageContext.getMessage());

			log.info("TouchCardSubmitMessage : \n" + submit.getAsString());

			Element body = submit.findChild(new String[] { "message", "body" });
			if (body != null) {
				log.info("Found body element in tcard_submit message");
				body.setAttribute("ignore", "true");
				log.info("Set ignore attribute to body element in tcard_submit message");
			}

			// In this method the split action is only logged.
			String[] action = submit.getTCardAction().split(":");
			log.debug("!!! Continue camunda flow wit action: {} ", action);

			String tenantId = context.getInvitationMessage().getTenantId();
			// The tenant id from the invitation is replaced by the tenant name, so tenant "t1" and
			// client "c7" give the business key "t1-c7".
			tenantId = context.getTbotClient().getTenant(tenantId).getTenantName();

			FlowContinueRequest req = new FlowContinueRequest();

			req.setBusinessKey(tenantId + "-" + messageContext.getClientId());
			req.setTenantId(tenantId);
			req.setClientId(messageContext.getClientId());

			ObjectMapper mapper = new ObjectMapper();
			// The card data is parsed into a JSON tree so the variable holds structured JSON
			// rather than a string; invalid JSON throws IOException into the catch.
			req.getVariables().put("tcard_body",  mapper.readTree(submit.getTcardData()));
			log.debug("tcard_body value: {}", submit.getTcardData());

			// The serialised request is used only for logging; continueProcess receives the
			// request object itself.
			String continueCamundaFlowCommand = mapper.writeValueAsString(req);
			log.debug("!!! Continue camunda flow command: {} ", continueCamundaFlowCommand);

			TAFClient tafClient = context.getTafClient();
			FlowResponse<JsonResponseMessage> flowResponse = tafClient.continueProcess(req);
			log.info("!!! Camunda repsponse:" + flowResponse.toString());

			// Responses are relayed in order: TCARD entries become touch cards built from the
			// trimmed "tcard_name" and the "data" node, and any other type is sent as plain room
			// text of its body JSON.
			for (JsonResponseMessage responseMessage : flowResponse.getMessages()) {
				if (responseMessage.getType().equals(FlowResponseMessageType.TCARD)) {

					TouchCardMessage touchCardMessage = TouchCardMessage.createTouchCardMessage("",
							BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
					touchCardMessage.setTCardName(
							responseMessage.getBody().get("tcard_name").asText().trim());
					touchCardMessage.setTcardData(
							responseMessage.getBody().get("data").toString());

					context.getXmppClient().sendMessage(touchCardMessage);
				} else {
					Message mucMessage = XmppStanzas.createMucMessage(responseMessage.getBody().toString(), BareJID
							.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
					context.getXmppClient().sendMessage(mucMessage);
				}
			}

		} catch (Exception je) {
			log.error("Message is not TouchCardSubmitMessage", je);
		}
	}

	// Obsolete
	@Deprecated
	public void processOldCS(MessageContext messageContext, TBotContext context) {
		log.info("Reading touch card submit message");
		try {
			TouchCardSubmitMessage submit =
					TouchCardSubmitMessage.castFromMessage(messageContext.getMessage());

			log.info("TouchCardSubmitMessage : \n" + submit.getAsString());

			Element body = submit.findChild(new String[] { "message", "body" });
			if (body != null) {
				log.info("Found body element in tcard_submit message");
				body.setAttribute("ignore", "true");
				log.info("Set ignore attribute to body element in tcard_submit message");
			}

			String action = submit.getTCardAction();
			// The action is expected as "<first>:<second>", so "a:b" gives "a" to callBlp and "b"
			// as the action name; a value with no colon makes actions[1] throw an exception that
			// the catch below does not list.
			String[] actions = action.split(":");
			String description = String.format("Client initiated %s action", actions[1].trim());
			context.getTbotClient()
					.submitChatEvent("ACTION_CALL", "BOT", "BLP", description, null);

			// The response node is read for "responseJson", whose text goes into the action data
			// command, and for "statusCode".
			JsonNode node = touchApiClient.callBlp(actions[0].trim(), actions[1].trim(),
					submit.getTcardData());
			context.getTbotClient().call(CommandFactory.createActionDataCommand(actions[1].trim(),
					node.get("responseJson").toString()));

			String data = submit.getTcardData();

			// The submitted data is parsed again into an object node with "password" removed; the
			// cast requires the top-level JSON to be an object.
			ObjectNode objectNode =
					(ObjectNode) new ObjectMapper().readValue(data, JsonNode.class);
			objectNode.remove("password");

			// statusCode is parsed from its text, so any value other than 200 takes the error
			// path.
			if (Integer.parseInt(node.get("statusCode").asText()) != 200) {
				node = node.get("responseJson");

				if (node.get("error") != null) {
					objectNode.put("error", node.get("error").asText());
					String.format("Action %s failed with error", actions[1].trim());
				} else {

					// When responseJson is an array, the "error" texts of its elements are joined
					// with no separator, e.g. [{"error":"x"},{"error":"y"}] gives "xy".
					if (node instanceof ArrayNode) {
						ArrayNode errorNode = (ArrayNode) node;

						StringBuilder errors = new StringBuilder();
						errorNode.forEach(n -> {
							if (n.get("error") != null) {
								errors.append(n.get("error").asText());
							}
						});

						objectNode.put("error", errors.toString());
						if (!errors.toString().isEmpty()) {
							String.format("Action %s failed with error", actions[1].trim());
						}
					}
				}
			}
		} catch (JaxmppException | IOException je) {
			log.error("Message is not TouchCardSubmitMessage", je);
		}
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}

	@Override
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}

}
