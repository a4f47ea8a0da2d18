/*
 * Handles bot responses that begin with a [response_processor_id=<id>] tag. process drops the tag,
 * fetches the demo subscription plans from the API client, and replaces each ${PLANS-LIST} in the
 * remaining text with one line per plan. It then returns the text as a message to the chat room.
 * Failures are logged and rethrown as ResponseProcessorException.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.demo.api.DemoUserSubscriptionListResponse;
import com.mimetro.touch.demo.api.DemoUserSubscriptionResponse;
import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tigase.jaxmpp.core.client.BareJID;

public class DemoSubscriptionPlanResponseProcessor implements ResponseProcessor {

	private final Logger log = LoggerFactory.getLogger(getClass());

	public static final String SUBSCRIPTION_PLANS_PLACEHOLDER = "${PLANS-LIST}";
	private String processorId;
	private Pattern matchResponsePattern;

	@Autowired
	private TouchApiClient apiClient;
 
	@Override
	public boolean canProcess(String response) {
		log.debug("Calling canProcess on response {}", response);
		return matchResponsePattern.matcher(response).matches();
	}

	@Override
	public ProcessedResult process(String response, TBotContext context) {
		try {
			log.debug("Start processing response {}", response);
			// Extracting response body
			String replaceOob = response.substring(response.indexOf(']') + 1);
			log.debug("Response after replacing OOB data {}", replaceOob);
			DemoUserSubscriptionListResponse subscriptionList = apiClient.getDemoSubscriptionPlans();
			log.info("Successfully retrieved subscription list. Total items {}", subscriptionList.getUserSubscriptions().size());

			String replacement = getReplacementString(subscriptionList);

			// replace swaps each literal occurrence, so text without the placeholder is sent
			// unchanged, and an empty plan list leaves an empty string in its place.
			String body = replaceOob.replace(SUBSCRIPTION_PLANS_PLACEHOLDER, replacement);
			return new ProcessedResult(
					XmppStanzas.createMucMessage(body, BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid())));
		} catch (Exception ex) {
			log.error("Failed to post process response", ex);
			throw new ResponseProcessorException("Failed to post process response", ex);
		}
	}

	private String getReplacementString(DemoUserSubscriptionListResponse subscriptionList) {
		List<DemoUserSubscriptionResponse> subscriptions = subscriptionList.getUserSubscriptions();
		// Items are joined with newlines, with no trailing newline after the last one.
		return subscriptions.stream().map(this::subscriptionToListItem).collect(Collectors.joining("\n"));
	}

	private String subscriptionToListItem(DemoUserSubscriptionResponse subscription) {
		StringBuilder builder = new StringBuilder();
		// Plan "Basic" with an SMS limit of 100, no MMS and price 9.5 gives "- Basic: SMS (yes)
		// MMS (no) Daily SMS limit 100 Monthly cost 9.50", in a locale with a dot decimal mark.
		builder.append(String.format("- %s: SMS (%s) MMS (%s) ",
				subscription.getPlanName(),
				subscription.isSmsSupported() ? "yes" : "no",
				subscription.isMmsSupported() ? "yes" : "no"));
		if (subscription.isSmsSupported()) {
			builder.append(String.format("Daily SMS limit %d ", subscription.getDailySmsLimit()));
		}

		if (subscription.isMmsSupported()) {
			builder.append(String.format("Daily MMS limit %d ", subscription.getDailyMmsLimit()));
		}

		builder.append(String.format("Monthly cost %.2f", subscription.getPricePerMonth()));

		return builder.toString();
	}

	@Override
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
		// The id is inserted as regex text, and at least one character must follow the closing
		// bracket. The pattern exists only after this call.
		this.matchResponsePattern = Pattern.compile(String.format("^\\s*\\[\\s*response_processor_id\\s*=\\s*%s\\s*\\].+", processorId), Pattern.DOTALL);
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}
}
