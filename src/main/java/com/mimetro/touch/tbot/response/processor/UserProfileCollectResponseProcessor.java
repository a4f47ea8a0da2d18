/*
 * Handles the user-profile collect directive by copying name/value pairs from its JSON payload
 * onto a UserProfileCsBean. It then saves the bean for the invitation's client id through the
 * TbotClient. It sends no reply: a successful call returns the shared empty result, and its
 * effects are the chat event and the profile update. Unlike the other processors here, the pattern
 * is fixed when the object is built, so canProcess works whether or not setProcessorId has been
 * called.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.cs.UserProfileCsBean;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.beans.PropertyDescriptor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class UserProfileCollectResponseProcessor implements ResponseProcessor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    public static final String INPUT_DATA = "inputdata";
    public static final String NAME = "name";
    public static final String VALUE = "value";

    private static final String DATA_PLACEHOLDER = "data";

    private String processorId;
    /**
     * Example: "${user-profile:collect: {"inputdata":[{"name":"x","value":"1"}]}$}" captures the
     * JSON object up to the last "$" that precedes "}".
     */
    private Pattern matchResponsePattern = Pattern.compile(".*\\$\\{\\s*user-profile\\s*:\\s*collect\\s*:\\s*(?<data>.*)\\$\\s*\\}.*", Pattern.DOTALL);


    @Override
    public boolean canProcess(String response) {
        return response != null && matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String messageBody, TBotContext context) {
        try {
            final Matcher matcher = matchResponsePattern.matcher(messageBody);
            if (matcher.matches()) {

                final String data = matcher.group(DATA_PLACEHOLDER);

                if (Strings.isNullOrEmpty(data)) {
                    log.debug("Action data is empty");
                } else {
                    log.debug("Action data is {}", data);

                    TbotClient tbotClient = context.getTbotClient();
                    // The event is submitted before the payload is parsed, so it is sent even when
                    // the JSON later proves unusable.
                    tbotClient.submitChatEvent(
                        "USER_PROFILE_DATA_RECEIVED",
                        "BOT",
                        "CRM",
                        "User profile data received",
                        null
                    );

                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(data, JsonObject.class);

                    // Without an "inputdata" array this is null and the stream below throws, so
                    // nothing is saved.
                    JsonArray jsonArray = jsonObject.getAsJsonArray(INPUT_DATA);
                    UserProfileCsBean userProfileCsBean = new UserProfileCsBean();
                    BeanWrapper beanWrapper = new BeanWrapperImpl(userProfileCsBean);

                    StreamSupport.stream(jsonArray.spliterator(), false)
                            .map(JsonElement::getAsJsonObject)
                            .forEach(o -> {
                                // A missing name or value throws here, outside the inner try,
                                // which ends the whole loop and the call.
                                String name = o.get(NAME).getAsString();
                                String value = o.get(VALUE).getAsString();

                                try {
                                    // Each name is looked up as a bean property and its setter is
                                    // called with the raw string, so {"name":"x","value":"1"}
                                    // calls the setter for x with "1". An unknown name, or a
                                    // setter that does not take a String, is only logged and
                                    // skipped.
                                    PropertyDescriptor pd = beanWrapper.getPropertyDescriptor(name);
                                    pd.getWriteMethod().invoke(userProfileCsBean, value);
                                } catch (Exception e) {
                                    log.error(e.getMessage());
                                }
                            });

                    String clientId = context.getInvitationMessage().getClientId();
                    log.info("Updating user profile for client id {}", clientId);

                    // Runs only after all entries are applied, saving whichever properties were
                    // set.
                    context.getTbotClient().updateOrInsertUserProfile(clientId, userProfileCsBean);
                }
            } else {
                throw new ResponseProcessorException("Malformed input " + messageBody);
            }
            return ProcessedResult.EMPTY;
        } catch(Exception e) {
            throw new ResponseProcessorException("Error when post processing response", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        // Only stores the id; the pattern does not depend on it.
        this.processorId=processorId;
    }
}
