/*
 * Builds a "json show-image" command whose parameter is Gson's JSON of the thumbnail and full
 * URLs. The JSON is stored directly, without the XmppUtils chat-script conversion.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.tbot.command.json.AttachmentData;
import com.google.gson.Gson;

public class ShowImageCommand extends AbstractJsonCommand {

    private static final String BODY = "json show-image";

    public ShowImageCommand(String thumbUrl, String url) {
        AttachmentData attachmentData = new AttachmentData();
        attachmentData.setUrl(url);
        attachmentData.setThumbUrl(thumbUrl);

        Gson gson = new Gson();
        this.setParameter(gson.toJson(attachmentData));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
