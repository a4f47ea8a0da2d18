/*
 * Bundles the fixed collaborators of one tbot session with the few values that are learned while
 * it runs. The constructor stores the bot, XMPP client, chat services, invitation, TAF, Tie and
 * intent-mapping clients and the config, and each is read back through its getter. The TbotClient,
 * session id, private chat JID and session status are then set and reset through setters, in no
 * order the class enforces.
 */
package com.mimetro.touch.tbot;

import com.mimetro.touch.camunda.taf.client.TAFClient;
import com.mimetro.touch.camunda.taf.client.TAFPullClient;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.service.ChatInvitesHistoryCommonService;
import com.mimetro.touch.service.ChatSessionService;
import com.mimetro.touch.tbot.config.TBotClientConfigBean;
import com.mimetro.touch.tbot.intent.IntentMapper;
import com.mimetro.touch.tbot.tie.TieClient;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import tigase.jaxmpp.core.client.JID;

/**
 * Context data for a tbot session.
 */
public class TBotContext {

    /**
     * One context per tbot client. The services, bot and invitation are fixed at construction.
     * Client, session id and private chat JID stay null until their setters run.
     */
    private final XmppClient xmppClient;
    /**
     * Chat-session and invite-history services are only stored here, so whoever reads them from
     * the context shares the instance passed in.
     */
    private final ChatSessionService chatSessionService;
    private final ChatInvitesHistoryCommonService chatInvitesHistoryService;
    private final AbstractBot bot;
    /**
     * The TAF, TAF pull, Tie and intent-mapper references are held as given and exposed unchanged
     * for the bot logic to call.
     */
    private final TAFClient tafClient;
    private final TAFPullClient tafPullClient;
    private final TieClient tieClient;
    private final IntentMapper intentMapper;
    private final TBotClientConfigBean config;
    /**
     * Final, so a later invitation for the same key cannot replace this one. The factory hands
     * that invitation to the existing TbotClient instead.
     */
    private final TbotChatInvitationMessage invitationMessage;
    /**
     * Not a constructor argument because the factory builds this context before the TbotClient
     * that receives it.
     */
    private TbotClient tbotClient;
    /**
     * Reads as null until setSessionId runs.
     */
    private String sessionId;
    /**
     * Reads as null until setPrivateChatJID runs.
     */
    private JID privateChatJID;

    /**
     * Every new context starts at NONE.
     */
    private SessionStatus sessionStatus = SessionStatus.NONE;

    /**
     * No argument is checked for null, so a null collaborator only shows up when a caller uses the
     * matching getter's result.
     */
    public TBotContext(AbstractBot bot,
                       XmppClient xmppClient,
                       ChatSessionService chatSessionService,
                       ChatInvitesHistoryCommonService chatInvitesHistoryService,
                       TbotChatInvitationMessage invitationMessage,
                       TAFClient tafClient,
                       TAFPullClient tafPullClient,
                       TieClient tieClient,
                       IntentMapper intentMapper,
                       TBotClientConfigBean config) {
        this.bot = bot;
        this.xmppClient = xmppClient;
        this.chatSessionService = chatSessionService;
        this.chatInvitesHistoryService = chatInvitesHistoryService;
        this.invitationMessage = invitationMessage;
        this.tafClient = tafClient;
        this.tafPullClient = tafPullClient;
        this.tieClient = tieClient;
        this.intentMapper = intentMapper;
        this.config = config;
    }

    /**
     * May be called again, and each call replaces the stored client, so getTbotClient returns
     * whichever was set last, or null before the first call.
     */
    public void setTbotClient(TbotClient tbotClient) {
        this.tbotClient = tbotClient;
    }

    public XmppClient getXmppClient() {
        return xmppClient;
    }

    public TbotClient getTbotClient() {
        return tbotClient;
    }

    public ChatSessionService getChatSessionService() {
        return chatSessionService;
    }

    public ChatInvitesHistoryCommonService getChatInvitesHistoryService() {
        return chatInvitesHistoryService;
    }

    /**
     * Always returns the invitation given to the constructor, since the field cannot be
     * reassigned.
     */
    public TbotChatInvitationMessage getInvitationMessage() {
        return invitationMessage;
    }

    public AbstractBot getBot() {
        return bot;
    }

    public TAFClient getTafClient() {
        return tafClient;
    }

    public TAFPullClient getTafPullClient() {
        return tafPullClient;
    }

    public TieClient getTieClient() {
        return tieClient;
    }

    public IntentMapper getIntentMapper() {
        return intentMapper;
    }

    public TBotClientConfigBean getConfig() {
        return config;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Overwrites any earlier id with no check, so null or a repeated value is accepted as is.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public JID getPrivateChatJID() {
        return privateChatJID;
    }

    public void setPrivateChatJID(JID privateChatJID) {
        this.privateChatJID = privateChatJID;
    }

    /**
     * Returns NONE until setSessionStatus is first called.
     */
    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    /**
     * No transition rule is enforced: any status, including null, replaces the current one, so
     * callers must order their updates themselves.
     */
    public void setSessionStatus(SessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }
}
