/*
 * Runs a chatbot inside one XMPP multi-user chat room for a single client, taking its client, room
 * and tenant identity from the invitation message held in TBotContext. After the constructor,
 * start() registers room event handlers, connects and joins the room, and from then on those
 * handlers drive everything. Client messages go to the bot unless an agent is in the room. Each
 * bot reply is split into parts, turned into room messages by registered response processors,
 * posted to the room and saved to chat history. The handlers share agentStatus, the activity
 * timestamps and the message counters, and disconnect() publishes the accumulated session summary
 * to the session topic.
 */
package com.mimetro.touch.tbot.xmpp;

import avro.shaded.com.google.common.collect.Lists;

import com.mimetro.touch.agent.xmpp.modules.AgentInviteTimeoutModule;
import com.mimetro.touch.agent.xmpp.modules.OfferStatusModule;
import com.mimetro.touch.component.kafka.topic.impl.TouchClientSessionTopic;
import com.mimetro.touch.messages.avro.TbotChatInvitationMessage;
import com.mimetro.touch.messages.avro.TouchClientSessionMessage;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageType;
import com.mimetro.touch.persistence.cassandra.repository.ChatHistoryRecordRepository;
import com.mimetro.touch.persistence.model.ChatSessionEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.tbot.AgentStatus;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.response.processor.EnumResultCode;
import com.mimetro.touch.tbot.response.processor.ProcessedResult;
import com.mimetro.touch.tbot.response.processor.ResponseProcessor;
import com.mimetro.touch.utils.GeneratorUtils;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * Holds all per-room state; each event handler below is an inner class and reads or writes these
 * fields directly.
 */
public class TbotClient {
    /**
     * Occupants whose nickname starts with this are treated as agents: joining sets the status to
     * chat, leaving sets it to offline, and presence changes are mapped onto AgentStatus.
     */
    private static final String AGENT_PREFIX = "agent-";
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Regex templates filled in by String.format. With "\\$\\{" the prefix form becomes the
     * lookahead "(?=\$\{)", which splits before each "${" and keeps the delimiter in the following
     * part. The suffix form with "\\$\\}" becomes a lookbehind that splits after each "$}".
     */
    private static final String WITH_PREFIX_DELIMITER = "(?=%1$s)";
    private static final String WITH_SUFIX_DELIMITER = "(?<=%1$s)";

    /**
     * Attribute name stamped on every message built from one bot reply, all with the same UUID, so
     * the room's receivers can group the parts.
     */
    public static final String GROUP_ID = "groupId";

    private XmppClient xmppClient;
    private String botNick;
    private String clientId;
    private BareJID roomJid;
    private BareJID tenantJid;
    private TouchClientSessionTopic sessionTopic;
    /**
     * Summary built up over the session: identifiers in initSessionInfo, start time only when a
     * new chat session is created, and end time and counters in disconnect().
     */
    private TouchClientSessionMessage sessionInfo = new TouchClientSessionMessage();
    private ChatHistoryRecordRepository chatHistoryRecordRepository;
    private TenantRepository tenantRepository;
    private UserProfileRepository userProfileRepository;
    private TransactionTemplate txTemplate;
    private UserActivityChecker userActivityChecker;
    /**
     * -1 means never set. It is refreshed on client join, on each client message, when the joined
     * stanza is sent and when the bot's own join completes.
     */
    private long lastActivityTime = -1;
    private long lastIdleCommandTime = -1;
    /**
     * Counters read only in disconnect(). Client messages are counted per received client message;
     * bot messages are counted once per new session and once per room echo of the bot's own
     * nickname.
     */
    private AtomicInteger clientMessagesCount = new AtomicInteger();
    private AtomicInteger botMessagesCount = new AtomicInteger();

    /**
     * Insertion-ordered, so the first matching processor in registration order wins. Registering
     * an existing id replaces the processor but keeps its original position.
     */
    private Map<String, MessageProcessor> messageProcessors = new LinkedHashMap<>();
    private Map<String, ResponseProcessor> responseProcessors = new LinkedHashMap<>();
    private TBotContext tBotContext;
    /**
     * Starts offline. While it is chat or online, client messages are saved but not forwarded to
     * the bot.
     */
    private AgentStatus agentStatus = AgentStatus.offline;

    public TbotClient(TBotContext tBotContext, TouchClientSessionTopic sessionTopic, UserActivityChecker userActivityChecker,
                      ChatHistoryRecordRepository chatHistoryRecordRepository, TenantRepository tenantRepository,
                      UserProfileRepository userProfileRepository, TransactionTemplate txTemplate) {
        // Puts the back reference into the shared context before any other field is read from it.
        tBotContext.setTbotClient(this);
        this.xmppClient = tBotContext.getXmppClient();
        this.tBotContext = tBotContext;
        this.sessionTopic = sessionTopic;
        this.userActivityChecker = userActivityChecker;
        this.chatHistoryRecordRepository = chatHistoryRecordRepository;
        this.tenantRepository = tenantRepository;
        this.userProfileRepository = userProfileRepository;
        this.txTemplate = txTemplate;

        TbotChatInvitationMessage invitationMessage = this.tBotContext.getInvitationMessage();

        this.clientId = invitationMessage.getClientId();
        this.roomJid = BareJID.bareJIDInstance(invitationMessage.getChatRoomJid());
        this.tenantJid = BareJID.bareJIDInstance(invitationMessage.getTenantJid());

        // A random nickname lets the message handler tell the bot's own echoed messages apart from
        // the client's and the agents'.
        this.botNick = generateTbotNick();

        initSessionInfo();
    }

    /**
     * Runs the command's string form through the full bot pipeline, so the bot's reply is posted
     * to this client's room.
     */
    public void call(Command command) {
        processIncomingMessage(command, getRoomJid());
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public long getLastIdleCommandTime() {
        return lastIdleCommandTime;
    }

    public void setLastIdleCommandTime(long lastIdleCommandTime) {
        this.lastIdleCommandTime = lastIdleCommandTime;
    }

    public BareJID getRoomJid() {
        return roomJid;
    }

    public void setAgentStatus(AgentStatus agentStatus) {
        this.agentStatus = agentStatus;
    }

    private void initSessionInfo() {
        sessionInfo.setClientId(this.tBotContext.getInvitationMessage().getClientId());
        sessionInfo.setTenantId(this.tBotContext.getInvitationMessage().getTenantId());
        sessionInfo.setClientJid(this.tBotContext.getInvitationMessage().getClientJid());
        sessionInfo.setTbotJid(this.tBotContext.getInvitationMessage().getTbotJid());
    }

    /**
     * Handlers are added before connecting and joining so that no room event is missed. They
     * consult the processor maps only when an event arrives, so processors registered after this
     * call apply only from then on.
     */
    public void start() {
        xmppClient.addOccupantJoinedRoomHandler(new ClientJoinedRoomHandler());
        xmppClient.addMucMessageReceivedHandler(new MucMessageReceivedHandlerImpl());
        xmppClient.addOccupantLeftTheRoomHandler(new ClientLeftRoomHandler());
        xmppClient.addInvitationOfferTimedOutHandler(new InvitationOfferTimedOutHandlerImpl());
        xmppClient.addAgentOfferStatusReceivedHandler(new AgentOfferStatusHandler());
        xmppClient.addOccupantChangedPresenceHandler(new MucOccupantChangedPresenceHandler());
        xmppClient.addMucYouJoinedHandler(new MucYouJoinedHandler());

        xmppClient.connect();

        xmppClient.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), botNick);
    }

    /**
     * Handles room arrivals. An agent arrival disables the bot; the client's arrival either
     * resumes a recent active chat session or replaces it with a new one.
     */
    @SuppressWarnings("Duplicates")
    private class ClientJoinedRoomHandler implements MucModule.OccupantComesHandler {
        @Override
        public void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname) {
            final BareJID roomJid = room.getRoomJid();

            log.info("{} joined into room {}", nickname, roomJid);

            // The agent path returns early, so no session handling or joined stanza happens for
            // agents.
            if (nickname.startsWith(AGENT_PREFIX)) {
                // agent joined the room
                agentStatus = AgentStatus.chat;
                log.info("Agent joined the room, chat bot is disabled now");
                return;
            }

            log.info("clientId {}, nickname {}", clientId, nickname);

            // Only the client's own nickname gets session handling; any other occupant, the bot
            // included, is just logged.
            if (clientId.equals(nickname)) {
                updateLastActivityTime();

                TbotChatInvitationMessage invitationMessage = tBotContext.getInvitationMessage();

                ChatSessionEntity activeChatSession = tBotContext.getChatSessionService()
                        .getLastChatSession(TbotClient.this.tBotContext.getInvitationMessage().getTenantId(), invitationMessage.getClientId());

                boolean activeChatSessionExist = activeChatSession != null;
                log.info("Active chat session exist {}", activeChatSessionExist);

                // A session is reused only if it is ACTIVE and was started less than
                // periodInactivity ago. For example, started at 1000 ms with a period of 600000
                // and now at 500000, 601000 > 500000 holds, so it is alive. The check uses the
                // start date, not the last message time.
                boolean activeChatSessionAlive = activeChatSessionExist
                        && activeChatSession.getState() == ChatSessionState.ACTIVE
                        && activeChatSession.getStartedDate().getTime() + userActivityChecker.getPeriodInactivity() > System.currentTimeMillis();
                log.info("Active chat session alive {}", activeChatSessionAlive);

                if (!activeChatSessionAlive) {
                    // send tenant and user data only if active session is not running

                    botMessagesCount.incrementAndGet();

                    // A session that exists but is not alive is terminated before its replacement
                    // is created, so the client is left with a single running session.
                    if (activeChatSessionExist) {
                        // terminate active chat session
                        log.info("Terminating chat session {}", activeChatSession.getSessionId());
                        tBotContext.getChatSessionService().terminateChatSession(activeChatSession.getSessionId());
                    }

                    // create new chat session
                    String chatroomJid = roomJid.toString();
                    log.info("Chat room jid {}", chatroomJid);
                    String shortChatroomJid = chatroomJid.substring(0, chatroomJid.indexOf('@'));
                    log.info("Short chat room Jid {}", shortChatroomJid);

                    String generatedSessionId = GeneratorUtils.randomId();
                    log.info("Creating new chat session with generated id {}", generatedSessionId);

                    tBotContext.getChatSessionService().createChatSession(generatedSessionId,
                            invitationMessage.getTenantId(),
                            invitationMessage.getClientId(), shortChatroomJid);

                    // Set only on this branch, so a resumed session reports no start time in the
                    // published summary.
                    sessionInfo.setSessionStartTime(System.currentTimeMillis());

                    log.info("Set generated session id into bot context {}", generatedSessionId);
                    // The session id must be in the context before the ":reset" reply below,
                    // because saveMessageInHistory skips every message while the id is empty.
                    tBotContext.setSessionId(generatedSessionId);
                    // Tenant and user data go to the bot as commands whose replies are discarded.
                    // Only the following ":reset" goes through the full pipeline, so its reply is
                    // what the client sees first.
                    sendTenantData(tBotContext.getInvitationMessage().getTenantId());

                    sendUserData(tBotContext.getInvitationMessage().getClientId());
                    processIncomingMessage(":reset", roomJid);
                } else {
                    tBotContext.setSessionId(activeChatSession.getSessionId());
                }

                // Sent on both branches, carrying whichever session id was just placed in the
                // context.
                sendBotJoinedStanza();

                log.info("Client joined the room!");
            }
        }
    }

    /**
     * Handles room departures. An agent leaving hands the chat back to the bot; the client leaving
     * ends the whole bot session.
     */
    private class ClientLeftRoomHandler implements MucModule.OccupantLeavedHandler {
        @Override
        public void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant) {
            try {
                String nick = occupant.getNickname();
                if (nick.startsWith(AGENT_PREFIX)) {
                    // agent left the room
                    agentStatus = AgentStatus.offline;
                    log.info("Agent left the room, chat bot is enabled now");
                    // Runs through the full pipeline, unlike the presence handler's hand-back, so
                    // the bot's reply to the transfer is posted to the room.
                    processIncomingMessage(CommandFactory.createTransferredToBotCommand().toString(), room.getRoomJid());
                    return;
                }
                log.info("Occupant " + nick + " left the room");
                if (clientId.equals(nick)) {
                    log.info("Client {} left the room. Tbot disconnecting now.", nick);
                    disconnect();
                }
            } catch (Exception e) {
                log.error("Failed to process occupant left event", e);
            }
        }
    }

    private class InvitationOfferTimedOutHandlerImpl implements AgentInviteTimeoutModule.InvitationOfferTimedOutHandler {
        @Override
        public void onInvitationTimedOut(SessionObject sessionObject, String offerId) {
            // An unanswered agent invitation is reported to the bot, and its reply is posted to
            // the room.
            processIncomingMessage(":agent-not-found", roomJid);
        }
    }

    private class AgentOfferStatusHandler implements OfferStatusModule.OfferStatusReceivedEventHandler {

        @SuppressWarnings("Duplicates")
        @Override
        public void onOfferStatusReceived(SessionObject sessionObject, String agentJid, String status) {
            // Only logs the status; it changes no state.
            log.debug("--------------------------------------------------------------");
            log.debug("Offer status received from {} with status {}", agentJid, status);
            log.debug("--------------------------------------------------------------");
        }
    }

    /**
     * Routes every room message by sender. Client messages are counted, saved and, when no agent
     * is active, answered by the bot. Echoes of the bot's own messages are only counted, and agent
     * messages are only saved.
     */
    private class MucMessageReceivedHandlerImpl implements MucModule.MucMessageReceivedHandler {
        @SuppressWarnings("Duplicates")
        @Override
        public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp) {
            try {

                log.debug("TBot received message {} from {}", message.getAsString(), nickname);

                // Runs for every sender, the bot and agents included, and before the nickname
                // checks.
                preProcessMessage(message);

                if (clientId.equals(nickname)) {
                    updateLastActivityTime();
                    clientMessagesCount.incrementAndGet();

                    saveMessageInHistory(message, MessageType.CLIENT_MESSAGE);

                    switch (agentStatus) {
                        case chat:
                        case online:
                            log.info("Message is ignored by chat bot due to agent is present in room");
                            break;
                        default:
                            final String incomingMessage = message.getBody();
                            // A message with no body, such as a chat-state notification, is saved
                            // but not sent to the bot.
                            if (incomingMessage != null) {
                                processIncomingMessage(incomingMessage, room.getRoomJid());
                            }
                    }
                } else if (nickname.equals(botNick)) {
                    // Bot messages are not saved here because processIncomingMessage already saved
                    // them before sending.
                    botMessagesCount.incrementAndGet();
                } else if (nickname.startsWith(AGENT_PREFIX)) {
                    saveMessageInHistory(message, MessageType.AGENT_MESSAGE);
                }
            } catch (Exception e) {
                log.error("TBot failed to process incoming message from {}", nickname, e);
            }
        }
    }

    private class MucOccupantChangedPresenceHandler implements MucModule.OccupantChangedPresenceHandler {
        @Override
        public void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence newPresence) {
            try {
                String nick = occupant.getNickname();
                if (nick.startsWith(AGENT_PREFIX)) {
                    // agent change presence
                    agentStatus = AgentStatus.valueOf(newPresence.getShow().name());
                    switch (agentStatus) {
                        case chat:
                        case online:
                            log.info("Agent changed presence to " + agentStatus.name() + ", chat bot will be disabled.");
                            break;
                        default:
                            log.info("Agent changed presence to " + agentStatus.name() + ", chat bot will be enabled.");
                            // sendCommandToBot discards the bot's reply, so in this case the
                            // hand-back updates the bot's state but posts nothing to the room.
                            sendCommandToBot(CommandFactory.createTransferredToBotCommand());
                            break;
                    }
                }
            } catch (Exception e) {
                log.error("Failed to process occupant changed presence", e);
            }
        }
    }

    private class MucYouJoinedHandler implements MucModule.YouJoinedHandler {
        @Override
        public void onYouJoined(SessionObject sessionObject, Room room, String asNickname) {
            // Registers with the activity checker only once the join is confirmed. disconnect()
            // removes the entry using the same three-part key built from the invitation.
            userActivityChecker.addTbotClient(new TBotKey(tBotContext.getInvitationMessage().getClientId(),
                            tBotContext.getInvitationMessage().getTenantId(),
                            tBotContext.getInvitationMessage().getChatRoomJid()),
                    TbotClient.this);

            updateLastActivityTime();
        }
    }


    /**
     * Announces the bot and its current session id to the room. A send failure is logged and not
     * rethrown, so callers continue.
     */
    public void sendBotJoinedStanza() {
        try {
            updateLastActivityTime();
            log.info("Sending tbot joined stanza");
            xmppClient.sendRoomMessage(roomJid, XmppStanzas.createTBotJoinedStanza(xmppClient.getLoginJid(), roomJid, tBotContext.getSessionId()));
        } catch (JaxmppException e) {
            log.error("Failed to send tbot joined stanza", e);
        }
    }


    private String generateTbotNick() {
        return "tbot-" + UUID.randomUUID().toString();
    }

    @SuppressWarnings("Duplicates")
    protected void sendCommandToBot(Command command) {
        tBotContext.getBot().reply(clientId, command.toString());
    }

    @SuppressWarnings("Duplicates")
    protected void processIncomingMessage(Command command, BareJID roomJid) {
        log.info(command.toString());
        processIncomingMessage(command.toString(), roomJid);
    }

    @SuppressWarnings("Duplicates")
    protected void processIncomingMessage(String incomingMessage, BareJID roomJid) {

        String response = tBotContext.getBot().reply(clientId, incomingMessage);
        final List<ProcessedResult> botResponses = processBotResponse(response, roomJid.toString());
        boolean disconnect = false;
        for (ProcessedResult botResponse : botResponses) {
            Message message = botResponse.getMessage();
            saveMessageInHistory(message, MessageType.BOT_MESSAGE);
            xmppClient.sendRoomMessage(roomJid, message);
            if (botResponse.getResultCode() == EnumResultCode.DISCONNECT) {
                disconnect = true;
            }
        }

        if (disconnect) {
            try {
                xmppClient.destroyRoom(roomJid, "Room destroyed.");
            } finally {
                disconnect();
                if (!StringUtils.isEmpty(tBotContext.getSessionId())) {
                    tBotContext.getChatSessionService().terminateChatSession(tBotContext.getSessionId());
                }
            }
        }
    }


    /**
     * History is written only after a session id exists, with the save time as the timestamp.
     * Failures are logged as warnings so that sending to the room goes on.
     */
    private void saveMessageInHistory(Message message, MessageType messageType) {
        if (StringUtils.isEmpty(tBotContext.getSessionId())) {
            log.debug("Skipping save message: session id is empty");
            return;
        }

        try {
            chatHistoryRecordRepository.save(new ChatHistoryRecord(
                    tBotContext.getSessionId(),
                    System.currentTimeMillis(),
                    message.getAsString(),
                    messageType,
                    tBotContext.getInvitationMessage().getTenantId(),
                    tBotContext.getInvitationMessage().getClientId()));
        } catch (Exception e) {
            log.warn("Failed to save message in history", e);
        }
    }

    @SuppressWarnings("Duplicates")
    protected List<ProcessedResult> processBotResponse(String response, String mucRoomJid) {
        try {
            List<ProcessedResult> processedResults = new ArrayList<>();

            final List<String> responseParts = splitResponseToParts(response);

            final String groupId = UUID.randomUUID().toString();
            responseParts.forEach(responsePart -> {
                try {
                    boolean processed = false;
                    for (ResponseProcessor processor : responseProcessors.values()) {

                        if (processor.canProcess(responsePart)) {
                            log.debug("Processing response part {} with {} processor", responsePart, processor.getProcessorId());
                            ProcessedResult processedResult = processor.process(responsePart, tBotContext);
                            processedResult.getMessage().setAttribute(GROUP_ID, groupId);
                            processedResults.add(processedResult);
                            processed = true;
                            break;
                        }
                    }

                    // This logs on every part, matched or not; only the branch below actually
                    // builds the raw message.
                    log.debug("Returning raw response, as no processors matched response");
                    if (!processed) {
                        log.debug("Processing response part {} skipped as no processor match. Returning as raw message.", responsePart);
                        final Message message = XmppStanzas.createMucMessage(responsePart == null ? "" : responsePart, BareJID.bareJIDInstance(mucRoomJid));
                        message.setAttribute(GROUP_ID, groupId);
                        processedResults.add(new ProcessedResult(message));
                    }
                } catch (Exception e) {
                    log.error("Failed to post process bot response", e);
                    throw new ResponseProcessorException("Failed to post process bot response", e);
                }
            });

            return processedResults;
        } catch (ResponseProcessorException e) {
            log.error("Response processor throwed exception", e);
            throw e;
        } catch (Exception e) {
            log.error("Failed to post process bot response", e);
            throw new ResponseProcessorException("Failed to post process bot response", e);
        }
    }


    /**
     * Example: "Hi ${img:a$} bye" is first split into "Hi " and "${img:a$} bye", and the second
     * part into "${img:a$}" and " bye". Whitespace-only parts are dropped, but kept parts keep
     * their spaces. An empty reply yields an empty list, so nothing is sent. A null reply throws
     * here and ends up wrapped by the caller's catch.
     */
    private List<String> splitResponseToParts(String response) {
        final String splitRegex = String.format(WITH_PREFIX_DELIMITER, "\\$\\{");
        final String[] parts = response.split(splitRegex);
        final List<String> listParts = new ArrayList<>();
        Lists.newArrayList(parts).forEach(part -> {
            final String[] endings = part.split(String.format(WITH_SUFIX_DELIMITER, "\\$\\}"));
            Lists.newArrayList(endings).forEach(ending -> {
                if (ending.trim().length() > 0) {
                    listParts.add(ending);
                }
            });
        });
        return listParts;
    }

    /**
     * Rejects a null or empty id before storing, so every key in the map is non-empty.
     */
    public synchronized void registerResponseProcessor(ResponseProcessor responseProcessor) {
        final String id = responseProcessor.getProcessorId();
        log.debug("Registering response processor {} of type {}", id, responseProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Response processor id cannot be empty");
        }

        responseProcessors.put(id, responseProcessor);
    }

    /**
     * The parameter shadows the field. Elements are registered one by one, so an element with an
     * empty id stops the loop and the earlier ones stay registered.
     */
    public synchronized void registerResponseProcessors(List<ResponseProcessor> responseProcessors) {
        responseProcessors.forEach(this::registerResponseProcessor);
    }

    /**
     * Same rule as for response processors: a null or empty id is rejected and an existing id is
     * replaced in place.
     */
    public synchronized void registerMessageProcessor(MessageProcessor messageProcessor) {
        final String id = messageProcessor.getProcessorId();
        log.debug("Registering message processor {} of type {}", id, messageProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Message processor id cannot be empty");
        }

        messageProcessors.put(id, messageProcessor);
    }

    public synchronized void registerMessageProcessors(List<MessageProcessor> messageProcessors) {
        messageProcessors.forEach(this::registerMessageProcessor);
    }

    /**
     * Reports only the connector's state; it does not show whether the room was joined.
     */
    public boolean isConnected() {
        return xmppClient.getConnectionState() == Connector.State.connected;
    }

    private void updateLastActivityTime() {
        this.lastActivityTime = System.currentTimeMillis();
    }

    /**
     * The idle time is recorded before the command runs, so it stays recorded even if the pipeline
     * throws.
     */
    public void sendIdleCommand(long periodInactivity) {
        setLastIdleCommandTime(System.currentTimeMillis());
        processIncomingMessage(CommandFactory.createIdleTimeCommand(periodInactivity), roomJid);
    }

    /**
     * Order matters here: first the activity checker entry is removed, then the summary is
     * completed and published, and only then is the XMPP connection closed. Because publishing
     * swallows its errors, the disconnect always goes ahead after it.
     */
    private void disconnect() {
        userActivityChecker.removeTbotClient(new TBotKey(tBotContext.getInvitationMessage().getClientId(),
                tBotContext.getInvitationMessage().getTenantId(),
                tBotContext.getInvitationMessage().getChatRoomJid()));

        sessionInfo.setSessionEndTime(System.currentTimeMillis());
        sessionInfo.setNumClientMessages(clientMessagesCount.intValue());
        sessionInfo.setNumBotMessages(botMessagesCount.intValue());

        sendSessionInfo();
        xmppClient.disconnect();
        log.info("Bot disconnected");
    }

    /**
     * Publishing failures are logged, not rethrown, so disconnect() always reaches the XMPP
     * disconnect.
     */
    private void sendSessionInfo() {
        try {
            log.info("Sending session info to Kafka");
            sessionTopic.send(sessionInfo);
            log.info("Successfully sent session info to Kafka");
        } catch (Exception e) {
            log.error("Failed to send session info to Kafka", e);
        }
    }

    /**
     * At most one processor handles a message: the first whose canProcess accepts it. A non-null
     * result is posted and saved as a bot message, while null posts nothing. The original message
     * still goes on to the normal handling afterwards.
     */
    private void preProcessMessage(Message message) {
        for (MessageProcessor processor : messageProcessors.values()) {

            if (processor.canProcess(message)) {
                log.debug("Processing message with {} processor", processor.getProcessorId());
                Message processedMessage = processor.process(message, tBotContext);
                if (processedMessage != null) {
                    xmppClient.sendRoomMessage(roomJid, processedMessage);
                    saveMessageInHistory(processedMessage, MessageType.BOT_MESSAGE);
                }
                break;
            }
        }
    }


    /**
     * The tenant lookup and the command construction run inside the same transaction. A missing
     * tenant is passed to the factory as null.
     */
    private void sendTenantData(final String tenantId) {
        txTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                TenantEntity tenantEntity = tenantRepository.findOne(tenantId);
                sendCommandToBot(CommandFactory.createTenantDataCommand(tenantEntity));
            }
        });
    }

    /**
     * Unlike the tenant data, this lookup runs outside a transaction. A missing profile only logs
     * a warning and sends no command.
     */
    private void sendUserData(final String userProfileId) {
        UserProfileEntity userProfileEntity = userProfileRepository.findOne(userProfileId);
        if (userProfileEntity == null) {
            log.warn("Didn't send user-data command to ChatScript: can't find user profile.");
        } else {
            sendCommandToBot(CommandFactory.createUserDataCommand(userProfileEntity));
        }
    }
}
