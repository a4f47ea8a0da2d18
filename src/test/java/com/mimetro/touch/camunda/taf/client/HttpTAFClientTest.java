/*
 * Runs the HTTP TAF clients against an in-process TAF engine started on a free port. The engine is
 * loaded with a one-flow JSON definition written to a temporary file. Tests start that flow under
 * their own business keys, "b1" and "b2", so their flow state stays apart. They then continue it
 * through card tokens, raw messages and pulls. A refused request must surface as
 * TAFEngineException.
 */
package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.request.FLowMessages;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequestType;
import com.mimetro.touch.camunda.taf.client.request.FlowPullRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowStartRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.FlowResponseMessageType;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.mimetro.touch.camunda.taf.tcards.TCardHandlerFactory;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.taf.TafEngine;

import static org.junit.Assert.assertEquals;

/** The HTTP TAF clients against the TAF engine stand-in, run in-process on a free port. */
public class HttpTAFClientTest {

	/**
	 * A class rule is static; its folder exists before startEngine and is deleted after
	 * stopEngine.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static TafEngine engine;
	private static HttpTAFClient client;
	private static HttpTAFPullClient pullClient;

	@BeforeClass
	public static void startEngine() throws Exception {
		File flows = folder.newFile("flows.json");
		// Flow "f" starts at "ask", which says a navigation card whose input is "choice". A Raw
		// message matching "(?i)wait" moves it to "waiting". A Pick with choice "yes" says "picked
		// ${input}". "waiting" says a START_PULL event and keeps "still waiting" for a later pull.
		Files.write(flows.toPath(), Collections.singletonList("{\"f\": {\"start\": \"ask\", \"steps\": {"
				+ "\"ask\": {\"say\": [{\"type\": \"TCARD\", \"card\": \"navigation-card\", \"message\": \"Pick\", \"input\": \"choice\", \"data\": {}}],"
				+ "  \"on\": [{\"on\": \"Raw\", \"input\": \"(?i)wait\", \"next\": \"waiting\"},"
				+ "           {\"on\": \"Pick\", \"var\": \"choice\", \"input\": \"yes\", \"say\": [{\"type\": \"PLAIN\", \"body\": \"picked ${input}\"}]}]},"
				+ "\"waiting\": {\"say\": [{\"type\": \"EVENT\", \"body\": \"START_PULL\"}], \"pull\": [{\"type\": \"PLAIN\", \"body\": \"still waiting\"}]}}}}"),
				StandardCharsets.UTF_8);
		// Port 0 lets the engine take any free port; getPort reports the one actually bound, which
		// both client URLs use.
		engine = TafEngine.start(0, flows.toPath());
		client = new HttpTAFClient("http://127.0.0.1:" + engine.getPort());
		// written as in tbot.properties, with a trailing slash
		pullClient = new HttpTAFPullClient("http://127.0.0.1:" + engine.getPort() + "/");
	}

	@AfterClass
	public static void stopEngine() {
		engine.stop();
	}

	/**
	 * Starts flow "f" under the given business key and returns the engine's first answer messages.
	 */
	private static List<JsonResponseMessage> start(String businessKey) throws Exception {
		FlowStartRequest start = new FlowStartRequest("f");
		start.setBusinessKey(businessKey);
		FlowResponse<JsonResponseMessage> response = client.startProcess(start);
		return response.getMessages();
	}

	@Test
	public void cardTokenOfTheStartAnswerContinuesTheFlow() throws Exception {
		JsonResponseMessage card = start("b1").get(0);
		assertEquals(FlowResponseMessageType.TCARD, card.getType());

		// The card's data.action text is a formatted TAF token; parsing it gives the request type
		// and ids the continue request needs.
		TAFToken token = TAFTokenHandler.parseToken(card.getBody().get("data").get("action").asText());
		FlowContinueRequest request = new FlowContinueRequest(token.getRequestType());
		// The navigation-card handler fills the request from the submitted value "yes" and the
		// token; the engine then substitutes ${input}, giving "picked yes".
		TCardHandlerFactory.suggestHandler("navigation-card").handleSubmit(TextNode.valueOf("yes"), request, token);
		FlowResponse<JsonResponseMessage> response = client.continueProcess(request);

		assertEquals("picked yes", response.getMessages().get(0).getBody().asText());
	}

	@Test
	public void rawInputLeadsToAStepWhoseMessageIsPulled() throws Exception {
		start("b2");
		// A raw message is sent with RAW_MESSAGE_NAME as its message id; "Wait" matches the rule's
		// case-insensitive "(?i)wait".
		FlowContinueRequest raw = new FlowContinueRequest(FlowContinueRequestType.MESSAGE);
		raw.setBusinessKey("b2");
		raw.setMessageId(FLowMessages.RAW_MESSAGE_NAME);
		raw.setRawMessage("Wait");
		FlowResponse<JsonResponseMessage> response = client.continueProcess(raw);
		assertEquals("START_PULL", response.getMessages().get(0).getBody().asText());

		// The pull goes through the client whose base URL ends in a slash, and must still reach
		// the engine and return exactly the one queued message.
		FlowPullRequest pull = new FlowPullRequest();
		pull.setBusinessKey("b2");
		FlowResponse<JsonResponseMessage> pulled = pullClient.pullProcess(pull);
		assertEquals(1, pulled.getMessages().size());
		assertEquals("still waiting", pulled.getMessages().get(0).getBody().asText());
	}

	/**
	 * No flow was ever started under this business key, so the engine refuses the continue and the
	 * client raises TAFEngineException.
	 */
	@Test(expected = TAFEngineException.class)
	public void engineRefusalIsATafEngineException() throws Exception {
		FlowContinueRequest request = new FlowContinueRequest(FlowContinueRequestType.MESSAGE);
		request.setBusinessKey("no-such-flow");
		request.setMessageId(FLowMessages.AGENT_JOINED_MESSAGE_NAME);
		client.continueProcess(request);
	}
}
