/*
 * Exercises TAFClientHandler's entry points against a fake flow engine. Raw client text and a
 * touch card submit must each produce one continue request with the right type, ids and variables.
 * Flow response messages must be routed by their type: commands go to the processor registered for
 * that command type on the bot client, and debug messages go to the room only once the client's
 * TAF message mode is DEBUG. Each test builds its context from one invitation and session id,
 * which come back as the tenant id and business key in the requests.
 */
package com.mimetro.touch.tbot.taf;

import com.mimetro.touch.camunda.taf.client.TAFClient;
import com.mimetro.touch.camunda.taf.client.request.FLowMessages;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequestType;
import com.mimetro.touch.camunda.taf.client.request.FlowStartRequest;
import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.FlowResponseMessageType;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.taf.command.processor.TafCommandProcessor;
import com.mimetro.touch.tbot.xmpp.TafMessageMode;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TAFClientHandlerTest {

	private static final String ROOM = "room1@muc.chat.example";

	private final ObjectMapper mapper = new ObjectMapper();

	/** Requests the handler sends to the engine; the engine answers no messages. */
	private final List<FlowContinueRequest> continued = new ArrayList<>();

	/**
	 * Start answers an empty response, and continue records the request before answering one, so
	 * the assertions read exactly what the handler sent to the engine.
	 */
	private final TAFClient engine = new TAFClient() {
		@Override
		public FlowResponse startProcess(FlowStartRequest request) {
			return new FlowResponse<JsonResponseMessage>();
		}

		@Override
		public FlowResponse continueProcess(FlowContinueRequest request) {
			continued.add(request);
			return new FlowResponse<JsonResponseMessage>();
		}
	};

	/** Messages posted to the room. */
	private final List<Message> posted = new ArrayList<>();

	private TBotContext context(XmppClient xmppClient) {
		TbotChatInvitationMessage invitation = new TbotChatInvitationMessage().setChatRoomJid(ROOM)
				.setRosterJid("roster@department.chat.example").setTbotJid("tbot1@chat.example")
				.setTenantId("tenant-1").setClientId("client-1");
		// The fake engine goes in as the context's TAF client, so handler calls reach it; the
		// session id set next is the business key expected on raw-message requests.
		TBotContext context = new TBotContext(null, xmppClient, null, null, invitation, engine, null, null, null, null);
		context.setSessionId("session-1");
		return context;
	}

	@Test
	public void clientTextGoesToTheSessionFlowAsRawMessage() throws Exception {
		Message text = XmppStanzas.createMucMessage("I need help", BareJID.bareJIDInstance(ROOM));

		TAFClientHandler.handleRawInput(new MessageContext(text, "client-1", "client-1"), context(null));

		// Plain text carries no card submit, so it is sent as a MESSAGE request named by the raw
		// message constant, with the body text unchanged.
		FlowContinueRequest request = continued.get(0);
		assertEquals(FlowContinueRequestType.MESSAGE, request.getType());
		assertEquals(FLowMessages.RAW_MESSAGE_NAME, request.getMessageId());
		assertEquals("I need help", request.getRawMessage());
		assertEquals("session-1", request.getBusinessKey());
		assertEquals("tenant-1", request.getTenantId());
	}

	@Test
	public void cardSubmitContinuesTheFlowOfItsTokenAndItsTextIsIgnored() throws Exception {
		Message submit = XmppStanzas.createMucMessage("Yes", BareJID.bareJIDInstance(ROOM));
		Element tCardSubmit = ElementFactory.create("tcard_submit");
		tCardSubmit.setAttribute("tcard_name", "navigation-card");
		// The action is a run of key:value pairs, each ended by ';'. requestType selects TASK,
		// taskId and businessKey go onto the request, and navigation_input_name names the variable
		// that receives the card data.
		tCardSubmit.setAttribute("action", "requestType:TASK;taskId:pick-1;navigation_input_name:choice;businessKey:bk-9;");
		Element data = ElementFactory.create("data");
		// The data is JSON text, and the request holds it parsed, which is why the variable is
		// read back as a JsonNode.
		data.setValue("{\"value\":\"yes\"}");
		tCardSubmit.addChild(data);
		submit.addChild(tCardSubmit);

		TAFClientHandler.handleTCardSubmit(new MessageContext(submit, "client-1", "client-1"), context(null));

		FlowContinueRequest request = continued.get(0);
		assertEquals(FlowContinueRequestType.TASK, request.getType());
		assertEquals("pick-1", request.getTaskId());
		// The business key comes from the card's action, not from the session id set on the
		// context.
		assertEquals("bk-9", request.getBusinessKey());
		assertEquals("yes", ((JsonNode) request.getVariables().get("choice")).get("value").asText());
		// Once the card has been handled, the submit's body text is marked ignore="true".
		assertEquals("true", submit.getFirstChild("body").getAttribute("ignore"));
	}

	@Test
	public void commandGoesToTheProcessorOfItsType() throws Exception {
		TBotContext context = context(null);
		// The command processor is registered on a client built on this context, and the handler,
		// given only the context, still finds it there.
		TbotClient tbotClient = new TbotClient(context, null, null, null, null, null, null, null, null, null, null, null);
		List<JsonNode> kicked = new ArrayList<>();
		tbotClient.registerTafCommandProcessor(new TafCommandProcessor() {
			@Override
			public void process(JsonNode data, TBotContext c) {
				kicked.add(data);
			}

			@Override
			public CommandType getCommandType() {
				return CommandType.KICK_AGENT;
			}
		});
		JsonNode body = mapper.readTree("{\"command\":\"KICK_AGENT\"}");

		// A COMMAND message whose body names KICK_AGENT goes to the processor whose getCommandType
		// matches. That processor receives the body node itself, as assertSame checks.
		TAFClientHandler.sendMessages(Arrays.asList(new JsonResponseMessage("m1", FlowResponseMessageType.COMMAND, body, "session-1")), context);

		assertEquals(1, kicked.size());
		assertSame(body, kicked.get(0));
	}

	@Test
	public void debugMessagesReachTheRoomOnlyInDebugMode() throws Exception {
		// Subclassed so that sendRoomMessage records each message instead of sending it.
		XmppClient xmppClient = new XmppClient("127.0.0.1", 5222, "chat.example", null, null, null, 1000, null) {
			@Override
			public void sendRoomMessage(BareJID roomJid, Message message) {
				posted.add(message);
			}
		};
		TBotContext context = context(xmppClient);
		TbotClient tbotClient = new TbotClient(context, null, null, null, null, null, null, null, null, null, null, null);
		List<JsonResponseMessage> debug = Arrays.asList(new JsonResponseMessage("m1", FlowResponseMessageType.DEBUG,
				mapper.readTree("{\"step\":\"menu\"}"), "session-1"));

		TAFClientHandler.sendMessages(debug, context);
		// Under the client's default TAF message mode, the DEBUG message is dropped.
		assertEquals(0, posted.size());

		tbotClient.setTafMessageMode(TafMessageMode.DEBUG);
		// The same list is sent again after the switch and now one message reaches the room, so
		// the mode is read at send time.
		TAFClientHandler.sendMessages(debug, context);
		assertEquals(1, posted.size());
	}
}
