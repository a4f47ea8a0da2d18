package com.mimetro.touch.tbot;

import com.mimetro.touch.cs.client.CsClient;

/**
 * Bot backed by a ChatScript server: each reply is one CsClient round trip to the named CS bot.
 */
public class ChatScriptBot extends AbstractBot {

    private final String csBotName;
    private final CsClient csClient;

    public ChatScriptBot(String name, String csBotName, CsClient csClient) {
        super(name);
        this.csBotName = csBotName;
        this.csClient = csClient;
    }

    @Override
    public String reply(String user, String msg) {
        return csClient.sendMessage(user, csBotName, msg);
    }
}
