/*
 * Runs one bot session for a single XMPP multi-user chat room: it connects, joins the room under a
 * random nick, and reacts to occupants joining and leaving, to room and private messages, and to
 * agent offer status and time-outs. init registers a one-shot verifier that checks on join whether
 * another tbot is already present; only if none is found are the remaining handlers attached.
 * Client text goes to one of three paths chosen by tbotMode: a CS bot reply, a TIE intent lookup,
 * or the TAF handler. Agent text goes through the agent processors. The handlers share the session
 * id, the open conversation id and its handler, the offer timer, the scheduled futures, the
 * kicked-agent set and the offer hop count. Chat events, history and invitations are stored only
 * once the context holds a session id.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.agent.xmpp.MucRoomOccupant;
import com.mimetro.touch.agent.xmpp.modules.AgentOfferStatusModule;
import com.mimetro.touch.agent.xmpp.modules.AgentOfferTimedoutModule;
import com.mimetro.touch.camunda.taf.client.TAFEngineException;
import com.mimetro.touch.camunda.taf.client.TAFPullClient;
import com.mimetro.touch.camunda.taf.client.request.FlowPullRequest;
import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;
import com.mimetro.touch.camunda.taf.client.response.JsonResponseMessage;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.dto.ChatHistoryRecordResponseV5;
import com.mimetro.touch.dto.ListChatHistoryRecordsResponseV5;
import com.mimetro.touch.eventbus.SessionEvent;
import com.mimetro.touch.exception.EntityNotFoundException;
import com.mimetro.touch.json.JsonConverter;
import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.model.ChatHistoryRecordWrapper;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.persistence.cassandra.model.enums.IntentMappingType;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;
import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.model.CardDataEntity;
import com.mimetro.touch.persistence.model.IntentMappingEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;
import com.mimetro.touch.persistence.repository.AgentRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.persistence.repository.XmppAccountRepository;
import com.mimetro.touch.persistence.xmpp.model.XmppAccountEntity;
import com.mimetro.touch.service.ChatHistoryService;
import com.mimetro.touch.service.NotificationService;
import com.mimetro.touch.service.redis.RedisService;
import com.mimetro.touch.tbot.AgentStatus;
import com.mimetro.touch.tbot.BotStatus;
import com.mimetro.touch.tbot.ConversationHandler;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.TouchApplication;
import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.cs.UserProfileCsBean;
import com.mimetro.touch.tbot.exception.PullMessagesException;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.KickAgentMessage;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.message.processor.MessageBodyProcessor;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.response.processor.EnumResultCode;
import com.mimetro.touch.tbot.response.processor.ProcessedResult;
import com.mimetro.touch.tbot.response.processor.ResponseProcessor;
import com.mimetro.touch.tbot.service.UserProfileService;
import com.mimetro.touch.tbot.taf.TAFClientHandler;
import com.mimetro.touch.tbot.taf.command.processor.TafCommandProcessor;
import com.mimetro.touch.tbot.task.UserWaitingTimeOfferMsgTask;
import com.mimetro.touch.tbot.tie.Intent;
import com.mimetro.touch.tbot.tie.TieClient;
import com.mimetro.touch.tbot.tie.TieRequest;
import com.mimetro.touch.utils.GeneratorUtils;
import com.mimetro.touch.xmpp.Utils;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;
import com.mimetro.touch.xmpp.agentmanager.OfferStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class TbotClient implements TBotConstants {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Loaded once for the class; containsCommand matches an incoming body against these by
     * case-insensitive prefix.
     */
    private static final Set<String> COMMANDS = XmppUtils.getCommands();
    /**
     * A single permit, exposed to other classes; within this class it is only released, when an
     * agent leaves the room.
     */
    public final Semaphore lock = new Semaphore(1);
    private final String jid;
    private XmppClient xmppClient;
    private String botNick;
    private String clientId;
    private BareJID roomJid;
    private BareJID rosterJid;
    private String tenantOrgName;
    private ChatHistoryService chatHistoryService;
    private TenantRepository tenantRepository;
    private TenantConfigRepository tenantConfigRepository;
    private TenantConfigEntity tenantConfig;
    private UserProfileService userProfileService;
    private XmppAccountRepository xmppAccountRepository;
    private AgentRepository agentRepository;
    private NotificationService notificationService;
    private RedisService redisService;
    private TransactionTemplate txTemplate;
    /**
     * Set together with lastOfferTime through setAgentOfferId and cleared by
     * cancelPendingOfferTasks; volatile because timer and executor threads read it as well as the
     * XMPP handlers.
     */
    private volatile String agentOfferId;
    private volatile long lastOfferTime;
    /**
     * Capped at TIE_LAST_MESSAGES_COUNT entries, with the oldest dropped on overflow; it is sent
     * as context to TIE and cleared each time the client joins.
     */
    private Queue<String> lastMessages;
    /**
     * The two offer delays are in seconds (see schedulePendingOfferTasks); showSmCardTimeoutMin
     * and agentWaitClientTimeoutMin are in minutes. loadTenantConfig may replace any of these
     * defaults.
     */
    private int userWaitingTimeOfferMsgSec;
    private int userWaitingTimeOfferCardSec;
    private int agentInactivityTimeoutSec;
    private int tafPullMessagesPeriodSec;
    private int showSmCardTimeoutMin;
    private int agentWaitClientTimeoutMin;
    private String userWaitingTimeMessage;
    /**
     * Non-null only while offer reminders are pending; schedulePendingOfferTasks does nothing
     * while it is set.
     */
    private Timer executionTimer;
    private UserActivityChecker userActivityChecker;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * One-shot agent inactivity check; a new one can be scheduled only once this is null or done.
     */
    @Deprecated
    private ScheduledFuture<?> agentActivityTaskFuture;
    /**
     * Repeating TAF pull task; it is replaced only once it is null or cancelled.
     */
    private ScheduledFuture<?> tafPullMessagesTaskFuture;
    /**
     * -1 means no activity recorded yet; otherwise epoch milliseconds of the last client message,
     * client join or bot join.
     */
    private long lastActivityTime = -1;
    private long lastIdleCommandTime = -1;
    private TbotMode tbotMode = TbotMode.TAF;
    private TafMessageMode tafMessageMode = TafMessageMode.PROD;

    public TbotMode getTbotMode() {
        return tbotMode;
    }

    public TafMessageMode getTafMessageMode() {
        return tafMessageMode;
    }

    public void setTafMessageMode(TafMessageMode tafMessageMode) {
        this.tafMessageMode = tafMessageMode;
    }

    public void setTbotMode(TbotMode tbotMode) {
        this.tbotMode = tbotMode;
    }

    /**
     * -1 while the client is in the room or has never left; set to the current time when the
     * client leaves and reset to -1 when the client joins again.
     */
    private long clientLeaveTime = -1;
    /**
     * Each processor map keeps registration order, and lookups stop at the first processor that
     * accepts the input, so order sets priority. Registering an id again replaces the processor
     * but keeps its original position.
     */
    private Map<String, MessageProcessor> messageProcessors = new LinkedHashMap<>();
    private Map<String, MessageProcessor> agentMessageProcessors = new LinkedHashMap<>();
    private Map<String, MessageBodyProcessor> messageBodyProcessors = new LinkedHashMap<>();
    @Deprecated
    private Map<String, ResponseProcessor> responseProcessors = new LinkedHashMap<>();
    @Deprecated
    private Map<String, ResponseProcessor> responsePrivateProcessors = new LinkedHashMap<>();
    /**
     * Agent nicks whose leaving must not hand the chat back to the bot; concurrent because
     * handlers and the scheduled inactivity task both touch it.
     */
    private Set<String> kickedAgents = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Incremented on each agent join and reset to 0 whenever an agent sends text; the inactivity
     * task compares it with INVITE_AGENT_MAX_HOPS.
     */
    private AtomicInteger offerHops = new AtomicInteger(0);
    private Map<CommandType, TafCommandProcessor> tafCommandProcessors = new HashMap<>();
    private TBotContext tBotContext;
    private volatile BotStatus botStatus = BotStatus.NONE;
    private TouchApplication app = TouchApplication.NONE;
    /**
     * Null means no conversation is open; the open and close methods are synchronized and keep
     * this id and currentConversationHandler consistent.
     */
    private String currentConversationId;
    private volatile ConversationHandler currentConversationHandler = ConversationHandler.BOT;
    /**
     * Opening a conversation requires this to be true; it is set on client join and cleared on
     * client leave.
     */
    private volatile boolean clientInRoom;
    private boolean transferredChat = false;
    private boolean clientActivated;
    /**
     * Nick of the agent that most recently left; getActiveAgentJid falls back to it when no room
     * agent is online. Empty until an agent leaves.
     */
    private volatile String recentAgentNickName = "";
    /**
     * Last status each agent nick reported in the room.
     */
    private Map<String, AgentStatus> agentStatuses = new ConcurrentHashMap<>();

    /**
     * Registers itself on the context first, then copies collaborators, derives the bot nick, and
     * passes the context's own invitation to updateInvitationMessage. That fills clientId, roomJid
     * and rosterJid, which the handlers rely on. loadTenantConfig runs last so database values
     * override the defaults set at the top.
     */
    public TbotClient(TBotContext tBotContext, UserActivityChecker userActivityChecker, ScheduledExecutorService scheduledExecutorService, ChatHistoryService chatHistoryService, TenantRepository tenantRepository, TenantConfigRepository tenantConfigRepository, UserProfileService userProfileService, XmppAccountRepository xmppAccountRepository, AgentRepository agentRepository, NotificationService notificationService, RedisService redisService, TransactionTemplate txTemplate) {
        this.lastMessages = EvictingQueue.create(TIE_LAST_MESSAGES_COUNT);
        this.userWaitingTimeOfferMsgSec = DEFAULT_USER_WAITING_TIME_OFFER_MSG;
        this.userWaitingTimeOfferCardSec = DEFAULT_USER_WAITING_TIME_OFFER_CARD;
        this.agentInactivityTimeoutSec = DEFAULT_AGENT_INACTIVITY_TIMEOUT_SEC;
        this.tafPullMessagesPeriodSec = DEFAULT_TAF_PULL_MESSAGES_PERIOD_SEC;
        this.showSmCardTimeoutMin = DEFAULT_SHOW_SM_CARD_TIMEOUT_MIN;
        this.agentWaitClientTimeoutMin = DEFAULT_AGENT_WAIT_CLIENT_TIMEOUT_MIN;
        this.userWaitingTimeMessage = "Thanks for your patience, all our agents are currently busy. The next available agent will assist you as soon as possible.";
        tBotContext.setTbotClient(this);
        this.app = TouchApplication.get(tBotContext.getInvitationMessage().getApp());
        this.xmppClient = tBotContext.getXmppClient();
        this.tBotContext = tBotContext;
        this.userActivityChecker = userActivityChecker;
        this.scheduledExecutorService = scheduledExecutorService;
        this.chatHistoryService = chatHistoryService;
        this.tenantRepository = tenantRepository;
        this.tenantConfigRepository = tenantConfigRepository;
        this.userProfileService = userProfileService;
        this.agentRepository = agentRepository;
        this.xmppAccountRepository = xmppAccountRepository;
        this.notificationService = notificationService;
        this.redisService = redisService;
        this.txTemplate = txTemplate;
        String tbotJid = tBotContext.getInvitationMessage().getTbotJid();
        this.jid = tbotJid;
        this.botNick = this.generateTbotNick(tbotJid);
        this.updateInvitationMessage(tBotContext.getInvitationMessage());
        this.loadTenantConfig();
    }

    /**
     * Each tenant column that is non-null overrides its default. A missing config keeps every
     * default. An exception part way through keeps the values already applied and the defaults for
     * the rest.
     */
    private void loadTenantConfig() {
        try {
            String tenantId = this.tBotContext.getInvitationMessage().getTenantId();
            this.tenantConfig = this.tenantConfigRepository.findByTenantId(tenantId);
            if (this.tenantConfig != null) {
                if (this.tenantConfig.getUserWaitingTimeOfferMsg() != null) {
                    this.log.debug("Applying tenant config userWaitingTimeOfferMsg {} from database", this.tenantConfig.getUserWaitingTimeOfferMsg());
                    this.userWaitingTimeOfferMsgSec = this.tenantConfig.getUserWaitingTimeOfferMsg();
                }

                if (this.tenantConfig.getUserWaitingTimeOfferCard() != null) {
                    this.log.debug("Applying tenant config userWaitingTimeOfferCard {} from database", this.tenantConfig.getUserWaitingTimeOfferCard());
                    this.userWaitingTimeOfferCardSec = this.tenantConfig.getUserWaitingTimeOfferCard();
                }

                if (this.tenantConfig.getUserWaitingTimeMessage() != null) {
                    this.log.debug("Applying tenant config userWaitingTimeMessage {} from database", this.tenantConfig.getUserWaitingTimeMessage());
                    this.userWaitingTimeMessage = this.tenantConfig.getUserWaitingTimeMessage();
                }

                if (this.tenantConfig.getAgentInactivityTimeoutMaxSec() != null) {
                    this.log.debug("Applying tenant config agentInactivityTimeoutSec {} from database", this.tenantConfig.getAgentInactivityTimeoutMaxSec());
                    this.agentInactivityTimeoutSec = this.tenantConfig.getAgentInactivityTimeoutMaxSec();
                    this.log.debug("agentInactivityTimeoutSec = {}", this.agentInactivityTimeoutSec);
                }

                if (this.tenantConfig.getAgentInactivityTimeoutMaxSec() != null) {
                    this.log.debug("Applying tenant config agentInactivityTimeout {} from database", this.tenantConfig.getAgentInactivityTimeoutMaxSec());
                    this.agentInactivityTimeoutSec = this.tenantConfig.getAgentInactivityTimeoutMaxSec();
                }

                if (this.tenantConfig.getShowSmCardTimeoutMin() != null) {
                    this.log.debug("Applying tenant config showSmCardTimeoutMin {} from database", this.tenantConfig.getShowSmCardTimeoutMin());
                    this.showSmCardTimeoutMin = this.tenantConfig.getShowSmCardTimeoutMin();
                    this.log.debug("showSmCardTimeoutMin = {}", this.showSmCardTimeoutMin);
                }

                if (this.tenantConfig.getAgentWaitClientTimeoutMin() != null) {
                    this.log.debug("Applying tenant config agentWaitClientTimeoutMin {} from database", this.tenantConfig.getAgentWaitClientTimeoutMin());
                    this.agentWaitClientTimeoutMin = this.tenantConfig.getAgentWaitClientTimeoutMin();
                }
            } else {
                this.log.debug("Tenant config not found: using default values");
            }
        } catch (Exception e) {
            this.log.warn("Failed to apply tenant configs. Defaults will be used.", e);
        }

    }

    /**
     * Properties of the update are copied in place onto the context's invitation object, so every
     * holder of the context sees them, and Spring's copyProperties copies null values too. app,
     * clientId, roomJid and rosterJid are then derived again from the merged invitation.
     */
    public void updateInvitationMessage(TbotChatInvitationMessage updateInvitationMessage) {
        TbotChatInvitationMessage tbotInvitationMessage = this.tBotContext.getInvitationMessage();
        BeanUtils.copyProperties(updateInvitationMessage, tbotInvitationMessage);
        this.app = TouchApplication.get(tbotInvitationMessage.getApp());
        this.clientId = tbotInvitationMessage.getClientId();
        this.roomJid = BareJID.bareJIDInstance(tbotInvitationMessage.getChatRoomJid());
        this.rosterJid = BareJID.bareJIDInstance(tbotInvitationMessage.getRosterJid());
    }

    /**
     * Routes through the room-JID overloads to the deprecated handler, which acts only in CS mode;
     * in TAF or TIE mode a command sent this way produces no reply.
     */
    public void call(Command command) {
        this.processIncomingMessage(command, this.getRoomJid(), null);
    }

    public void call(Command command, GroupWrapper groupWrapper) {
        this.processIncomingMessage(command, this.getRoomJid(), groupWrapper);
    }

    public BotStatus getBotStatus() {
        return this.botStatus;
    }

    public String getJid() {
        return this.jid;
    }

    public String getBotNick() {
        return this.botNick;
    }

    public long getLastActivityTime() {
        return this.lastActivityTime;
    }

    public long getLastIdleCommandTime() {
        return this.lastIdleCommandTime;
    }

    public void setLastIdleCommandTime(long lastIdleCommandTime) {
        this.lastIdleCommandTime = lastIdleCommandTime;
    }

    public long getClientLeaveTime() {
        return this.clientLeaveTime;
    }

    public int getAgentWaitClientTimeoutMin() {
        return this.agentWaitClientTimeoutMin;
    }

    public BareJID getRoomJid() {
        return this.roomJid;
    }

    public String getAgentOfferId() {
        return this.agentOfferId;
    }

    /**
     * The offer time is stamped before the id is stored, so sendOfferTypingCommand measures the
     * wait from this call.
     */
    public void setAgentOfferId(String agentOfferId) {
        this.updateOfferSentTime();
        this.agentOfferId = agentOfferId;
    }

    public void setApp(String app) {
        this.app = TouchApplication.get(app);
    }

    public void updateUserMeta(String userMeta) {
        this.tBotContext.getInvitationMessage().setUserMeta(userMeta);
    }

    /**
     * Never returns null; a null app is reported as NONE.
     */
    public TouchApplication getApp() {
        return this.app == null ? TouchApplication.NONE : this.app;
    }

    /**
     * Read from the redis service on every call, keyed by the roster JID string; nothing is cached
     * here, so consecutive calls can see different agent states.
     */
    public Map<String, Agent> getAgents() {
        return this.redisService.getMapAgents4Roster(this.rosterJid.toString());
    }

    /**
     * The nickname is turned into a JID in the roster's domain, and that string is the key into
     * the agent map.
     */
    public Agent getAgent(String agentNickname) {
        return this.getAgents().get(XmppUtils.getJidFromNickName(agentNickname, this.rosterJid.getDomain()).toString());
    }

    public boolean isTransferredChat() {
        return this.transferredChat;
    }

    public void setTransferredChat(boolean transferredChat) {
        this.transferredChat = transferredChat;
    }

    public TenantConfigEntity getTenantConfig() {
        return this.tenantConfig;
    }

    public Room getRoom() {
        return this.xmppClient.getRoom(this.roomJid);
    }

    /**
     * Matches agents whose chatRooms list contains this room's full bare JID string, whatever
     * their state.
     */
    public List<Agent> getRoomAgents() {
        return this.getAgents().values().stream().filter((agent) -> {
            return agent.getChatRooms().contains(this.roomJid.toString());
        }).collect(Collectors.toList());
    }

    public List<Agent> getRoomAgentsOnline() {
        return this.getRoomAgents().stream().filter((agent) -> {
            return this.isAgentOnline(agent);
        }).collect(Collectors.toList());
    }

    /**
     * True when at least one agent listed for this room is in the chat or online state. The
     * handlers use it to decide whether the bot or an agent handles the client.
     */
    public boolean isAgentReady4Answer() {
        return !this.getRoomAgentsOnline().isEmpty();
    }

    /**
     * Only the chat and online states count as online; every other state does not.
     */
    private boolean isAgentOnline(Agent agent) {
        switch (agent.getState()) {
            case chat:
            case online:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called only from the verifier after it finds no other tbot in the room, so a duplicate bot
     * never gets message, leave, offer or presence handlers.
     */
    private void attachHandlers() {
        this.xmppClient.addMucMessageReceivedHandler(new MucMessageReceivedHandlerImpl());
        this.xmppClient.addOccupantLeftTheRoomHandler(new ClientLeftRoomHandler());
        this.xmppClient.addAgentOfferTimedOutHandler(new AgentOfferTimedOutReceivedEventHandlerImpl());
        this.xmppClient.addAgentOfferStatusReceivedHandler(new AgentOfferStatusHandler());
        this.xmppClient.addOccupantChangedPresenceHandler(new MucOccupantChangedPresenceHandler());
        this.xmppClient.addMucYouJoinedHandler(new MucYouJoinedHandler());
        this.xmppClient.addReceiveMessageHandler(new ReceiveMessageHandler());
        this.xmppClient.addMucRoomClosedHandler(new MucRoomClosedHandler());
    }

    /**
     * The verifier and the join handler are registered before connecting so that the first join
     * event of this session reaches them.
     */
    public void init() {
        this.xmppClient.addMucYouJoinedHandler(new MucYouJoinedBotVerifierHandler());
        this.xmppClient.addOccupantJoinedRoomHandler(new ClientJoinedRoomHandler());
        this.xmppClient.connect();
        this.xmppClient.joinRoom(this.roomJid.getLocalpart(), this.roomJid.getDomain(), this.botNick);
    }

    /**
     * Offer timers, the TAF pull and the inactivity check are cancelled and the conversation end
     * event is submitted while the room still exists. Only then is the room destroyed and the
     * connection closed.
     */
    public void closeSession(BareJID room, String reason, boolean isResolved) {
        this.cancelPendingOfferTasks();
        this.cancelTafPullMessages();
        this.cancelPendingAgentActivity();
        this.submitCloseCurrentConversationEvent(isResolved);
        this.xmppClient.destroyRoom(room, reason);
        this.xmppClient.disconnect();
    }

    /**
     * Deletes the devices registered for notifications under the room's local part once the room
     * is closed.
     */
    private class MucRoomClosedHandler implements MucModule.RoomClosedHandler {
        public void onRoomClosed(SessionObject sessionObject, Presence presence, Room room) {
            String roomJid = room.getRoomJid().getLocalpart();
            TbotClient.this.log.info("Deleting registered device for room={}", roomJid);
            TbotClient.this.notificationService.deleteRegisteredDevices(roomJid);
        }
    }

    /**
     * Handles one-to-one chat. The sender's JID is stored on the context, a command is refused
     * with a notice posted to the room rather than the private chat, and other text takes the
     * private path, which uses the private response processors.
     */
    private class ReceiveMessageHandler implements MessageModule.MessageReceivedHandler {
        public void onMessageReceived(SessionObject sessionObject, Chat chat, Message message) {
            try {
                String incomingMessage = message.getBody();
                if (Objects.nonNull(incomingMessage)) {
                    TbotClient.this.tBotContext.setPrivateChatJID(chat.getJid());
                    if (TbotClient.this.containsCommand(incomingMessage)) {
                        TbotClient.this.xmppClient.sendRoomMessage(TbotClient.this.roomJid, "Command is not allowed here");
                    } else {
                        TbotClient.this.processIncomingMessage(incomingMessage, chat.getJid(), null);
                    }
                }
            } catch (XMLException e) {
                TbotClient.this.log.error("TBot failed to process incoming message from {}", chat.getJid().toString(), e);
            }

        }
    }

    /**
     * agentWasReady is sampled before any state changes, so both branches see readiness as it was
     * before this occupant counted.
     */
    private class ClientJoinedRoomHandler implements MucModule.OccupantComesHandler {
        public void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname) {
            BareJID roomJid = room.getRoomJid();
            TbotClient.this.log.debug("Occupant {} join into room {}", nickname, roomJid);
            GroupWrapper groupWrapper = new GroupWrapper();
            boolean agentWasReady = TbotClient.this.isAgentReady4Answer();
            if (TbotClient.this.isAgent(nickname)) {
                // A joining agent answers the pending offer, so the waiting-message and card
                // reminders are dropped.
                TbotClient.this.cancelPendingOfferTasks();
                TbotClient.this.log.info("Agent {} joined into room {}", nickname, roomJid);
                TbotClient.this.offerHops.incrementAndGet();
                TbotClient.this.log.info("Agent hops count {}", TbotClient.this.offerHops.get());
                if (!agentWasReady) {
                    TbotClient.this.log.info("Chat bot {} is disabled now", nickname);
                }

                String agentJid = TbotClient.this.getAgentJidFromNickName(nickname);
                Map<String, String> customFields = new HashMap<>();
                customFields.put("agentJid", agentJid);
                TbotClient.this.submitChatEvent("AGENT_JOINED", "AGENT", "JOIN", "Agent joined into chat room", customFields);
                // Opens an agent-held conversation, closing any bot conversation first as
                // resolved.
                TbotClient.this.submitOpenCurrentConversationEvent(true, false);
                TbotClient.this.saveInvitationHistory(nickname, InvitationStatus.JOINED);
                TbotClient.this.call(CommandFactory.createAgentJoinedCommand());
                TbotClient.this.sendAgentJoinedMucMessage(nickname, roomJid);
                // TAF is told about the join only in TAF mode; a failure there is logged and the
                // join handling is still complete.
                if (TbotClient.this.tbotMode.equals(TbotMode.TAF)) {
                    try {
                        TAFClientHandler.handleAgentJoined(TbotClient.this.tBotContext);
                    } catch (Exception e) {
                        TbotClient.this.log.error("Unable to handle agent joined event", e);
                    }
                }
            } else if (TbotClient.this.isClient(nickname)) {
                // A rejoining client starts with an empty TIE context.
                TbotClient.this.lastMessages.clear();
                TbotClient.this.clientInRoom = true;
                TbotClient.this.clientActivated = true;
                TbotClient.this.log.info("Client {} , clientId={} joined into room {}", nickname, TbotClient.this.clientId, roomJid);
                TbotClient.this.botStatus = BotStatus.NONE;
                TbotClient.this.log.info("Bot status NONE");
                TbotClient.this.updateLastActivityTime();
                TbotChatInvitationMessage invitationMessage = TbotClient.this.tBotContext.getInvitationMessage();
                // A non-null result is an existing session for this tenant and client, looked up
                // with the checker's inactivity period; null leads to a brand new session.
                String aliveSessionId = TbotClient.this.tBotContext.getChatSessionService().getAliveSessionId(TbotClient.this.tBotContext.getInvitationMessage().getTenantId(), invitationMessage.getClientId(), TbotClient.this.userActivityChecker.getPeriodInactivity(TbotClient.this));
                if (aliveSessionId == null) {
                    String chatroomJid = roomJid.toString();
                    TbotClient.this.log.info("Chat room jid {}", chatroomJid);
                    String shortChatroomJid = XmppUtils.getShortJidValue(chatroomJid);
                    TbotClient.this.log.info("Short chat room Jid {}", shortChatroomJid);
                    String generatedSessionId = GeneratorUtils.randomId();
                    TbotClient.this.log.info("Creating new chat session with generated id {}", generatedSessionId);
                    TbotClient.this.tBotContext.getChatSessionService().createChatSession(generatedSessionId, invitationMessage.getTenantId(), invitationMessage.getClientId(), shortChatroomJid, TbotClient.this.xmppClient.getLoginJid().toString(), TbotClient.this.getApp().name());
                    TbotClient.this.log.info("Set generated session id into bot context {}", generatedSessionId);
                    // The session id must be on the context before submitChatEvent and history
                    // saving, because both skip their work while it is empty.
                    TbotClient.this.tBotContext.setSessionId(generatedSessionId);
                    TbotClient.this.submitChatEvent("CLIENT_JOINED", "CLIENT", "JOIN", "Client joined into chat room", null);
                    // The reset command goes through the room path, which acts only in CS mode.
                    TbotClient.this.processIncomingMessage(CommandFactory.createResetCommand(), roomJid, groupWrapper);
                    TbotClient.this.sendUserMeta();
                    TbotClient.this.sendTenantData(invitationMessage.getTenantId());
                    TbotClient.this.sendTenantConfig(invitationMessage.getTenantId());
                    TbotClient.this.sendUserData(invitationMessage.getClientId());
                    TbotClient.this.sendBotJoinedStanza(groupWrapper);
                    // The invitation's starting text is stored as the client's first message
                    // before the main TAF flow starts.
                    TbotClient.this.saveMessageInHistory(invitationMessage.getStartMessageFlow(), invitationMessage.getChatRoomJid(), invitationMessage.getClientJid());
                    TbotClient.this.startTAFFlowSafe("main");
                    TbotClient.this.submitChatEvent("BOT_FIRST_MESSAGE", "BOT", "MESSAGE", "Bot sends first message", null);
                } else {
                    TbotClient.this.tBotContext.setSessionId(aliveSessionId);
                    TbotClient.this.submitChatEvent("CLIENT_JOINED", "CLIENT", "JOIN", "Client joined into chat room", null);
                    TbotClient.this.tBotContext.getChatSessionService().updateBotJidAndDevice(aliveSessionId, TbotClient.this.xmppClient.getLoginJid().toString(), TbotClient.this.getApp().name());
                    TbotClient.this.sendUserMeta();
                    TbotClient.this.sendTenantData(invitationMessage.getTenantId());
                    TbotClient.this.sendTenantConfig(invitationMessage.getTenantId());
                    TbotClient.this.sendUserData(invitationMessage.getClientId());
                    TbotClient.this.sendBotJoinedHistoryStanza(invitationMessage.getObtainHistory(), invitationMessage.getHistoryLimit(), groupWrapper);
                    // With an agent already present, the client is told the active agent's JID;
                    // otherwise the TIE greeting is sent, which acts only in TIE mode.
                    if (TbotClient.this.isAgentReady4Answer()) {
                        String agentJid = TbotClient.this.getActiveAgentJid();
                        if (StringUtils.hasText(agentJid)) {
                            TbotClient.this.sendMessageWithAgentJid(JID.jidInstance(TbotClient.this.getActiveAgentJid()), room.getRoomJid());
                        }
                    } else {
                        TbotClient.this.startConversationTie();
                    }

                    TbotClient.this.submitChatEvent("BOT_FIRST_MESSAGE", "BOT", "MESSAGE", "Bot sends first message", null);
                }

                // The client is present again, so the leave time goes back to -1.
                TbotClient.this.setDefaultClientLeaveTime();
                // Uses readiness sampled at the start of the handler, so an agent already in the
                // room makes this an agent-held conversation.
                TbotClient.this.submitOpenCurrentConversationEvent(agentWasReady, false);
            }

        }
    }

    @Deprecated
    public void startConversationTie() {
        // Only has an effect in TIE mode, where "Hi" is sent to TIE as the opening input.
        this.processIncomingMessageTie("Hi");
    }

    private void sendAgentJoinedMucMessage(String nickname, BareJID roomJid) {
        // If the agent cannot be found, the name is empty, giving "Agent  has joined the
        // conversation" with two spaces.
        this.sendRoomMessage(roomJid, String.format("Agent %s has joined the conversation", this.getAgentFullNameByNickName(nickname)));
    }

    private void sendAgentLeavedMucMessage(String nickname, BareJID roomJid) {
        this.sendRoomMessage(roomJid, String.format("Agent %s has left the conversation", this.getAgentFullNameByNickName(nickname)));
    }

    /**
     * Send failures are logged and not thrown, so the caller carries on.
     */
    private void sendRoomMessage(BareJID roomJid, String message) {
        try {
            Message mucMessage = XmppStanzas.createMucMessage(message, roomJid);
            this.xmppClient.sendRoomMessage(roomJid, mucMessage, null);
        } catch (JaxmppException e) {
            this.log.error("Error sending message", e.getMessage());
        }

    }

    private void sendMessageWithAgentJid(JID agentJid, BareJID roomJid) {
        try {
            Message mucMessage = XmppStanzas.createMessageWithAgentJid(agentJid, roomJid);
            this.xmppClient.sendRoomMessage(roomJid, mucMessage, null);
        } catch (JaxmppException e) {
            this.log.error("Error sending message", e.getMessage());
        }

    }

    /**
     * Returns "name surname", or an empty string when the agent is missing or the lookup fails.
     */
    private String getAgentFullNameByNickName(String nickName) {
        try {
            AgentEntity agentEntity = this.getAgentByNickName(nickName);
            return agentEntity != null ? String.format("%s %s", agentEntity.getName(), agentEntity.getSurname()) : "";
        } catch (Exception e) {
            this.log.error("Error getting agent", e.getMessage());
            return "";
        }
    }

    /**
     * Returns null when the repository has no agent for the JID and also when the lookup throws.
     */
    public AgentEntity getAgentByNickName(String nickName) {
        try {
            String agentJid = XmppUtils.getJidFromNickName(nickName, this.getXmppDomain());
            return this.agentRepository.findOneByAgentJid(agentJid);
        } catch (Exception e) {
            this.log.error("Failed to fetch agent details", e);
            return null;
        }
    }

    /**
     * Returns an empty string if the nickname cannot be turned into a JID.
     */
    public String getAgentJidFromNickName(String nickName) {
        try {
            return XmppUtils.getJidFromNickName(nickName, this.getXmppDomain());
        } catch (Exception e) {
            this.log.error("Error getting agent", e.getMessage());
            return "";
        }
    }

    /**
     * Any exception in the branches is logged and swallowed, so one failed step skips the steps
     * after it.
     */
    private class ClientLeftRoomHandler implements MucModule.OccupantLeavedHandler {
        public void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant) {
            try {
                String nickname = occupant.getNickname();
                BareJID roomJid = room.getRoomJid();
                TbotClient.this.log.debug("Occupant {} left the room {}", nickname, roomJid);
                GroupWrapper groupWrapper = new GroupWrapper();
                if (nickname.startsWith("agent-")) {
                    // Kept so getActiveAgentJid still has a JID for the conversation-end event
                    // once no agent is online.
                    TbotClient.this.recentAgentNickName = nickname;
                    TbotClient.this.log.info("Agent {} left the room {}", nickname, roomJid);
                    TbotClient.this.sendAgentLeavedMucMessage(nickname, roomJid);
                    TbotClient.this.lock.release();
                    String agentJid = TbotClient.this.getAgentJidFromNickName(nickname);
                    Map<String, String> customFields = new HashMap<>();
                    customFields.put("agentJid", agentJid);
                    TbotClient.this.submitChatEvent("AGENT_LEFT", "AGENT", "LEFT", "Agent left conversation", customFields);
                    TbotClient.this.saveInvitationHistory(nickname, InvitationStatus.LEFT);
                    boolean isAgentReady = TbotClient.this.isAgentReady4Answer();
                    // The chat is handed back to the bot only when no agent is left ready, the
                    // leave was not a transfer, and this agent was not kicked. In CS mode the bot
                    // then replies under the client id.
                    if (!isAgentReady && !TbotClient.this.isTransferredChat() && !TbotClient.this.kickedAgents.contains(nickname)) {
                        TbotClient.this.log.info("Chat bot is enabled now");
                        TbotClient.this.processIncomingMessage(CommandFactory.createTransferredToBotCommand().toString(), nickname, roomJid, groupWrapper);
                    }

                    // The transfer flag and the kick mark are cleared after every agent leave, so
                    // they apply to one departure only.
                    TbotClient.this.setTransferredChat(false);
                    TbotClient.this.removeKickedAgents(nickname);
                    TbotClient.this.cancelPendingAgentActivity();
                    TbotClient.this.submitOpenCurrentConversationEvent(isAgentReady, false);
                    if (TbotClient.this.tbotMode.equals(TbotMode.TAF)) {
                        TAFClientHandler.handleAgentLeft(TbotClient.this.tBotContext);
                    }
                } else if (TbotClient.this.isClient(nickname)) {
                    // The client's departure stops reminders and the inactivity check, marks the
                    // bot as waiting for a reconnect, and closes the conversation as unresolved;
                    // no new conversation opens until the client is back.
                    TbotClient.this.log.info("Client {} left the room {}", nickname, roomJid);
                    TbotClient.this.clientInRoom = false;
                    TbotClient.this.setClientActivated(false);
                    TbotClient.this.cancelPendingAgentActivity();
                    TbotClient.this.updateClientLeaveTime();
                    TbotClient.this.cancelPendingOfferTasks();
                    TbotClient.this.botStatus = BotStatus.WAITING_FOR_CLIENT_RECONNECT;
                    TbotClient.this.log.info("Bot status WAITING_FOR_CLIENT_RECONNECT");
                    TbotClient.this.submitChatEvent("CLIENT_LEFT", "CLIENT", "LEFT", "Client left conversation", null);
                    TbotClient.this.submitCloseCurrentConversationEvent(false);
                }
            } catch (Exception e) {
                TbotClient.this.log.error("Failed to process occupant left event", e);
            }

        }
    }

    /**
     * A timed-out offer clears the reminder timer (and with it the offer id) and the inactivity
     * check before the time-out command is sent, which acts only in CS mode.
     */
    private class AgentOfferTimedOutReceivedEventHandlerImpl implements AgentOfferTimedoutModule.AgentOfferTimedOutReceivedEventHandler {
        public void onOfferTimedOutReceived(SessionObject sessionObject, String offerId) {
            TbotClient.this.log.debug("--------------------------------------------------------------");
            TbotClient.this.log.debug("Offer(id={}) timed-out received", offerId);
            TbotClient.this.log.debug("--------------------------------------------------------------");
            TbotClient.this.log.debug("Processing additional check...");
            TbotClient.this.redisService.getMapAgents4Roster(TbotClient.this.rosterJid.toString());
            TbotClient.this.submitChatEvent("OFFER_TIMEOUT", "AGENT", "OFFER", "Agent invitation timed out", ImmutableMap.of("offerId", offerId));
            TbotClient.this.cancelPendingOfferTasks();
            TbotClient.this.cancelPendingAgentActivity();
            TbotClient.this.call(CommandFactory.createAgentOfferTimedOutCommand());
        }
    }

    /**
     * Only the ACCEPTED status triggers the accepted command; every other status is just logged.
     */
    private class AgentOfferStatusHandler implements AgentOfferStatusModule.AgentOfferStatusReceivedEventHandler {
        public void onOfferStatusReceived(SessionObject sessionObject, String offerId, String agentJid, String status) {
            TbotClient.this.log.debug("--------------------------------------------------------------");
            TbotClient.this.log.debug("Offer(id={}) status received from {} with status {}", offerId, agentJid, status);
            TbotClient.this.log.debug("--------------------------------------------------------------");
            if (OfferStatus.ACCEPTED == OfferStatus.fromString(status)) {
                TbotClient.this.sendAgentOfferAccepted(agentJid);
            }

        }
    }

    /**
     * The delivery status starts as SENT and becomes READ only when the bot itself handles a
     * client message. The finally block runs on every path, including the early return and the
     * exception return, so each message gets a delivery status and a history entry.
     */
    private class MucMessageReceivedHandlerImpl implements MucModule.MucMessageReceivedHandler {
        public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date delay) {
            DeliveryStatus deliveryStatus = DeliveryStatus.SENT;

            try {
                TbotClient.this.log.debug("TBot received message {} from {} at {}", message.getAsString(), nickname, delay);
                MessageContext messageContext = new MessageContext(message, TbotClient.this.clientId, nickname);
                // Pre-processors see every message, from the client, agents, this bot or anyone
                // else, before the sender is checked.
                TbotClient.this.preProcessMessage(messageContext);
                if (TbotClient.this.isClient(nickname)) {
                    // Client activity is recorded even when an agent is present and the bot
                    // ignores the text.
                    TbotClient.this.updateLastActivityTime();
                    if (TbotClient.this.isAgentReady4Answer()) {
                        TbotClient.this.log.info("Message is ignored by chat bot due to agent is present in room");
                        return;
                    }

                    deliveryStatus = DeliveryStatus.READ;
                    // The command check uses the raw body, while the routed text is the body after
                    // the first matching body processor.
                    String incomingMessage = TbotClient.this.processMessageBody(message);
                    if (StringUtils.hasText(incomingMessage)) {
                        if (TbotClient.this.containsCommand(message.getBody())) {
                            TbotClient.this.sendForbidCommandMessage(MessageType.CLIENT_MESSAGE);
                        } else {
                            // CS goes through the room reply path, TIE through intent lookup, and
                            // TAF receives the whole message context rather than the processed
                            // text.
                            switch (TbotClient.this.tbotMode) {
                                case CS:
                                    TbotClient.this.processIncomingMessage(incomingMessage, room.getRoomJid(), null);
                                    break;
                                case TIE:
                                    TbotClient.this.processIncomingMessageTie(incomingMessage);
                                    break;
                                case TAF:
                                    TbotClient.this.processIncomingMessageTAF(messageContext, TbotClient.this.tBotContext);
                            }
                        }
                    }
                } else if (TbotClient.this.isAgent(nickname)) {
                    // The agent-message event is recorded before the command check, so refused
                    // commands are counted too.
                    TbotClient.this.sendAgentMessageReceivedEvent(nickname);
                    if (TbotClient.this.containsCommand(message.getBody())) {
                        TbotClient.this.sendForbidCommandMessage(MessageType.AGENT_MESSAGE);
                    } else {
                        TbotClient.this.processAgentMessage(messageContext);
                        // An inactive client is sent a push notification carrying the agent's
                        // name.
                        if (!TbotClient.this.isClientActivated()) {
                            TbotClient.this.sendNotification(message, "Agent " + TbotClient.this.getAgentFullNameByNickName(nickname), room);
                        }
                    }

                    // Any agent text counts as activity: TAF is told about it whatever the mode,
                    // and the offer hop count starts again from 0.
                    if (StringUtils.hasText(message.getBody())) {
                        TAFClientHandler.handleAgentActivity(TbotClient.this.tBotContext);
                        TbotClient.this.offerHops.set(0);
                    }
                } else if (!TbotClient.this.isClientActivated()) {
                    TbotClient.this.sendNotification(message, "Bot", room);
                }
            } catch (Exception e) {
                TbotClient.this.log.error("TBot failed to process incoming message from " + nickname, e);
                return;
            } finally {
                TbotClient.this.xmppClient.sendDeliveryStatus(message, deliveryStatus, TbotClient.this.roomJid);
                try {
                    // stored as sent: for a message with an id, with the bot as the status's sender
                    String messageId = message.getId();
                    if (StringUtils.hasText(messageId)) {
                        // Stored under the message id with this bot's bare login JID as the
                        // sender.
                        TbotClient.this.saveMessageDeliveryStatus(messageId, deliveryStatus, TbotClient.this.xmppClient.getLoginJid().getBareJid().toString());
                    }
                } catch (XMLException e) {
                    TbotClient.this.log.warn("Failed to read message id", e);
                }
                // The history type comes from the nick: tbot- is a bot message, agent- is an agent
                // message, anything else is a client message.
                TbotClient.this.saveMessageInHistory(message, TbotClient.this.getAppropriateMessageType(nickname));
            }

        }
    }

    /**
     * tenantOrgName is filled by sendTenantData, so notifications sent before that has run carry
     * null. Messages with no display text are not sent.
     */
    private void sendNotification(Message message, String author, Room room) throws XMLException {
        String messageText = XmppUtils.getDisplayMessage(message);
        if (!Strings.isNullOrEmpty(messageText)) {
            this.notificationService.sendNotification(messageText, author, this.tBotContext.getInvitationMessage().getTenantId(), this.tenantOrgName, room.getRoomJid().getLocalpart());
        }

    }

    private void sendAgentMessageReceivedEvent(String nick) {
        String agentJid = this.getAgentJidFromNickName(nick);
        Map<String, String> customFields = new HashMap<>();
        customFields.put("agentJid", agentJid);
        this.submitChatEvent("AGENT_MESSAGE", "AGENT", "MESSAGE", "Agent sent message", customFields);
    }

    public void sendOfferTypingCommand() {
        // The elapsed milliseconds are cast to int before dividing; for example an offer sent
        // 45,500 ms ago gives 45 seconds.
        int offerWaitTimeSec = (int)(System.currentTimeMillis() - this.getLastOfferTime()) / 1000;
        Command offerTypingCommand = CommandFactory.createOfferPendingTypingCommand(offerWaitTimeSec);
        this.call(offerTypingCommand);
    }

    private void sendForbidCommandMessage(MessageType messageType) throws JaxmppException {
        // The refusal is posted to the whole room, not just to the sender.
        Message forbidCommandMessage = XmppStanzas.createMucMessage("Command is not allowed here", this.roomJid);
        this.xmppClient.sendRoomMessage(this.roomJid, forbidCommandMessage);
    }

    /**
     * True when the message begins with any known command in any letter case, even if more text
     * follows; null or empty input is false.
     */
    private boolean containsCommand(String message) {
        if (Strings.isNullOrEmpty(message)) {
            return false;
        } else {
            Iterator<String> iterator = COMMANDS.iterator();

            String command;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                command = iterator.next();
            } while(!message.toLowerCase().startsWith(command.toLowerCase()));

            return true;
        }
    }

    /**
     * Exact, case-sensitive match on the client id taken from the invitation.
     */
    private boolean isClient(String nickname) {
        return this.clientId.equals(nickname);
    }

    private boolean isAgent(String nickname) {
        return nickname.startsWith("agent-");
    }

    private boolean isTbot(String nickname) {
        return nickname.startsWith("tbot-");
    }

    /**
     * The first body processor whose canProcess accepts the message transforms it; if none does,
     * the raw body is returned.
     */
    private String processMessageBody(Message message) throws XMLException {
        Iterator<MessageBodyProcessor> iterator = this.messageBodyProcessors.values().iterator();

        MessageBodyProcessor processor;
        do {
            if (!iterator.hasNext()) {
                return message.getBody();
            }

            processor = iterator.next();
        } while(!processor.canProcess(message));

        this.log.debug("Processing message body with {} processor", processor.getProcessorId());
        return processor.process(message);
    }

    /**
     * The tbot- prefix is checked first; every nick that is neither tbot- nor agent- is treated as
     * the client.
     */
    private MessageType getAppropriateMessageType(String nickname) {
        if (this.isTbot(nickname)) {
            return MessageType.BOT_MESSAGE;
        } else {
            return this.isAgent(nickname) ? MessageType.AGENT_MESSAGE : MessageType.CLIENT_MESSAGE;
        }
    }

    /**
     * Only agent presence changes count. Readiness is read from the redis state before and after
     * the event is submitted; the earlier value only picks the log text. When no agent is ready,
     * the bot takes over, and the conversation holder switches if it changed.
     */
    private class MucOccupantChangedPresenceHandler implements MucModule.OccupantChangedPresenceHandler {
        public void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence newPresence) {
            try {
                String nick = occupant.getNickname();
                if (nick.startsWith("agent-")) {
                    boolean agentWasReady = TbotClient.this.isAgentReady4Answer();
                    String description = String.format("Agent %s changed presence to %s", nick, newPresence.getShow().name());
                    TbotClient.this.submitChatEvent("AGENT_PRESENCE_CHANGED", "AGENT", "PRESENCE", description, null);
                    boolean isAgentReady = TbotClient.this.isAgentReady4Answer();
                    if (isAgentReady) {
                        TbotClient.this.log.info((agentWasReady ? "Chat bot already disabled" : "Chat bot will be disabled"));
                    } else {
                        TbotClient.this.log.info("Chat bot will be enabled.");
                        TbotClient.this.call(CommandFactory.createTransferredToBotCommand());
                    }

                    TbotClient.this.submitOpenCurrentConversationEvent(isAgentReady, false);
                }
            } catch (Exception e) {
                TbotClient.this.log.error("Failed to process occupant changed presence", e);
            }

        }
    }

    private class MucYouJoinedHandler implements MucModule.YouJoinedHandler {
        public void onYouJoined(SessionObject sessionObject, Room room, String asNickname) {
            // The activity clock starts when the bot joins, before any client arrives.
            TbotClient.this.userActivityChecker.addTbotClient(new TBotKey(TbotClient.this.tBotContext.getInvitationMessage().getClientId(), TbotClient.this.tBotContext.getInvitationMessage().getTenantId(), TbotClient.this.tBotContext.getInvitationMessage().getChatRoomJid()), TbotClient.this);
            TbotClient.this.updateLastActivityTime();
        }
    }

    /**
     * Runs once: it removes itself straight away, so later joins of this session never re-run the
     * check.
     */
    private class MucYouJoinedBotVerifierHandler implements MucModule.YouJoinedHandler {
        public void onYouJoined(SessionObject sessionObject, Room xmppRoom, String asNickname) {
            String roomJid = xmppRoom.getRoomJid().toString();
            List<MucRoomOccupant> mucRoomOccupantsList = TbotClient.this.getMucRoomOccupantsList(roomJid);
            TbotClient.this.xmppClient.removeHandler(this);
            // Another occupant with the tbot- prefix and a different nick means a second bot is
            // already serving the room.
            boolean botInRoom = mucRoomOccupantsList.stream().filter((o) -> {
                return o.getName().startsWith("tbot-");
            }).anyMatch((oc) -> {
                return !oc.getName().equals(TbotClient.this.getBotNick());
            });
            if (botInRoom) {
                TbotClient.this.log.info("Tbot already in the room {}", roomJid);
                // The duplicate bot leaves and drops the connection directly, without
                // disconnect(), so no BOT_LEFT event is stored and nothing is removed from the
                // activity checker.
                TbotClient.this.leaveRoom(roomJid);
                TbotClient.this.xmppClient.disconnect();
            } else {
                TbotClient.this.log.info("Attaching handlers to Tbot {}", TbotClient.this.getBotNick());
                (new MucYouJoinedHandler()).onYouJoined(sessionObject, xmppRoom, asNickname);
                TbotClient.this.attachHandlers();
            }

        }
    }

    /**
     * Carries this bot's login JID and the current session id; it also counts as activity.
     */
    public void sendBotJoinedStanza(GroupWrapper groupWrapper) {
        try {
            this.updateLastActivityTime();
            this.log.info("Sending tbot joined stanza");
            this.xmppClient.sendRoomMessage(this.roomJid, XmppStanzas.createTBotJoinedStanza(this.xmppClient.getLoginJid(), this.roomJid, this.tBotContext.getSessionId()), groupWrapper);
        } catch (JaxmppException e) {
            this.log.error("Failed to send tbot joined stanza", e);
        }

    }

    public void sendBotJoinedHistoryStanza(boolean obtainHistory, GroupWrapper groupWrapper) {
        this.sendBotJoinedHistoryStanza(obtainHistory, HISTORY_LIMIT, groupWrapper);
    }

    /**
     * A limit of 0 or less falls back to HISTORY_LIMIT. With history switched off, or no session
     * id yet, the plain joined stanza is sent. If loading history fails, the history stanza is
     * still sent, with an empty JSON string.
     */
    public void sendBotJoinedHistoryStanza(boolean obtainHistory, int limit, GroupWrapper groupWrapper) {
        limit = limit <= 0 ? HISTORY_LIMIT : limit;
        String sessionId = this.tBotContext.getSessionId();
        if (!obtainHistory || StringUtils.isEmpty(sessionId)) {
            this.sendBotJoinedStanza(groupWrapper);
            return;
        }

        String jsonHistory = "";

        try {
            ListChatHistoryRecordsResponseV5 listChatHistoryRecordsResponseV5 = new ListChatHistoryRecordsResponseV5();
            Collection<ChatHistoryRecordWrapper> chatHistoryWithDeliveryStatuses = this.chatHistoryService.getChatHistoryWithDeliveryStatuses(sessionId, limit);
            // Each history record, delivery status included, is copied by matching property names
            // into the response type before serialisation.
            chatHistoryWithDeliveryStatuses.forEach((record) -> {
                ChatHistoryRecordResponseV5 responseV5 = new ChatHistoryRecordResponseV5();
                BeanUtils.copyProperties(record, responseV5);
                listChatHistoryRecordsResponseV5.getRecords().add(responseV5);
            });
            jsonHistory = JsonConverter.serialize(listChatHistoryRecordsResponseV5);
        } catch (Exception e) {
            this.log.error("Failed to get history records", e);
        }

        try {
            this.updateLastActivityTime();
            this.log.info("Sending tbot joined stanza");
            this.xmppClient.sendRoomMessage(this.roomJid, XmppStanzas.createTBotJoinedHistoryStanza(this.xmppClient.getLoginJid(), this.roomJid, this.tBotContext.getSessionId(), jsonHistory), groupWrapper);
        } catch (JaxmppException e) {
            this.log.error("Failed to send tbot joined stanza", e);
        }

    }

    public void leaveRoom(String roomJid) {
        this.xmppClient.leaveRoom(roomJid);
    }

    public List<MucRoomOccupant> getMucRoomOccupantsList(String roomJid) {
        return this.xmppClient.clientRequestMucRoomOccupantsList(roomJid);
    }

    public List<MucRoomOccupant> getMucRoomOccupantsList() {
        return this.xmppClient.clientRequestMucRoomOccupantsList(this.getRoomJid().toString());
    }

    /**
     * The random UUID makes each instance's nick unique, which lets the verifier tell this bot's
     * nick apart from any other tbot- occupant.
     */
    private String generateTbotNick(String tbotJid) {
        return "tbot-" + UUID.randomUUID().toString() + "-" + XmppUtils.getShortJidValue(tbotJid);
    }

    /**
     * Bot commands go out only in CS mode; in other modes they are dropped silently.
     */
    protected void sendCommandToBot(Command command) {
        if (this.tbotMode == TbotMode.CS) {
            this.tBotContext.getBot().reply(this.clientId, command.toString());
        }
    }

    private void processIncomingMessage(Command command, BareJID roomJid, GroupWrapper groupWrapper) {
        this.log.info(command.toString());
        this.processIncomingMessage(command.toString(), roomJid, groupWrapper);
    }

    public void processIncomingMessage(String incomingMessage, BareJID roomJid, GroupWrapper groupWrapper) {
        this.processIncomingMessage(incomingMessage, this.clientId, roomJid, groupWrapper);
    }

    protected void processIncomingMessage(String incomingMessage, JID chatJid, GroupWrapper groupWrapper) {
        this.processIncomingMessage(incomingMessage, this.clientId, chatJid, groupWrapper);
    }

    /**
     * Private path: the bot replies under the given nickname, the parts pass through the private
     * response processors, and results are sent with sendMessage. When there is more than one
     * result and no group was given, a new group is created so the parts travel together.
     */
    protected void processIncomingMessage(String incomingMessage, String nickname, JID chatJid, GroupWrapper groupWrapper) {
        String response = this.tBotContext.getBot().reply(nickname, incomingMessage);
        List<ProcessedResult> botResponses = this.processBotResponse(response, chatJid.toString(), true);
        if (botResponses.size() > 1 && groupWrapper == null) {
            groupWrapper = new GroupWrapper();
        }

        Iterator<ProcessedResult> iterator = botResponses.iterator();

        while(iterator.hasNext()) {
            ProcessedResult botResponse = iterator.next();
            if (botResponse.hasMessage()) {
                this.xmppClient.sendMessage(botResponse.getMessage(), groupWrapper);
            }
        }

    }

    protected void processIncomingMessageTAF(MessageContext messageContext, TBotContext context) {
        try {
            Message message = messageContext.getMessage();
            // Non-TAF modes, touch cards and bodies starting with "/flow:" in any case are not
            // forwarded. A message with no body fails here and is only logged.
            if (this.tbotMode != TbotMode.TAF || TouchCardMessage.isTCard(message) || message.getBody().toLowerCase().startsWith("/flow:")) {
                return;
            }

            this.log.debug("raw message to TAF {}", message);
            TAFClientHandler.handleRawInput(messageContext, context);
        } catch (Exception e) {
            this.log.error("Failed to process user input", e);
        }

    }

    @Deprecated
    protected void processIncomingMessageTie(String incomingMessage) {
        if (this.tbotMode != TbotMode.TIE) {
            return;
        }

        try {
            String tenantName = this.getTenant(this.tBotContext.getInvitationMessage().getTenantId()).getTenantName();
            TieClient tieClient = this.tBotContext.getTieClient();
            // The request carries the earlier messages only, because the current input is added to
            // the queue after the call.
            Intent tieIntent = tieClient.sendMessage(tenantName, new TieRequest(incomingMessage, this.lastMessages));
            this.lastMessages.add(incomingMessage);
            if (tieIntent != null && !Strings.isNullOrEmpty(tieIntent.getOriginal())) {
                String intent = tieIntent.getOriginal();
                IntentMappingEntity mapping = this.tBotContext.getIntentMapper().mapIntentByTenantName(tenantName, intent);
                // Without a tenant mapping, the detected intent and its category are posted to the
                // room as plain text.
                if (mapping == null) {
                    Message roomMessage = XmppStanzas.createMucMessage(String.format("TIE detected intent: \"%s\" from category \"%s\"", intent, tieIntent.getCategory()), this.roomJid);
                    this.xmppClient.sendRoomMessage(this.roomJid, roomMessage);
                } else {
                    Message message;
                    IntentMappingType mappingType = mapping.getMappingType();
                    String text;
                    // For a flow mapping, the mapping text is the flow name; starting it switches
                    // the client to TAF mode.
                    if (mappingType == IntentMappingType.CAMUNDA) {
                        text = mapping.getText();
                        this.log.info("Going to start Camunda flow {}", text);
                        this.startTAFFlow(text);
                    } else if (mappingType == IntentMappingType.PLAIN_TEXT) {
                        text = mapping.getText();
                        message = XmppStanzas.createMucMessage(text, this.roomJid);
                        this.xmppClient.sendRoomMessage(this.roomJid, message);
                        this.saveMessageInHistory(message, MessageType.BOT_MESSAGE);
                    } else if (mappingType == IntentMappingType.TCARD) {
                        CardDataEntity cardDataEntity = mapping.getCardData();
                        String cardName = cardDataEntity.getCardName();
                        String cardData = cardDataEntity.getCardData();
                        this.log.info("Going to show touch card {}", cardName);
                        TouchCardMessage tCardMessage = TouchCardMessage.createTouchCardMessage("", this.roomJid);
                        tCardMessage.setTCardName(cardName);
                        tCardMessage.setTcardData(cardData);
                        this.xmppClient.sendRoomMessage(this.roomJid, tCardMessage);
                        this.saveMessageInHistory(tCardMessage, MessageType.BOT_MESSAGE);
                    } else if (mappingType == IntentMappingType.INVITE_AGENT) {
                        this.log.info("Going to invite agent");
                        // Null means no particular agent is asked for in the offer.
                        this.inviteAgent(null);
                    }
                }
            } else {
                Message message = XmppStanzas.createMucMessage("Intent not found for specified input", this.roomJid);
                this.xmppClient.sendRoomMessage(this.roomJid, message);
            }
        } catch (Exception e) {
            this.log.error("Failed to process user input", e);
        }

    }

    /**
     * Exceptions are logged and swallowed, so a failed flow start does not abort the join
     * handling.
     */
    public void startTAFFlowSafe(String flowName) {
        try {
            this.startTAFFlow(flowName);
        } catch (Exception e) {
            this.log.error("Failed to start TAF flow " + flowName, e);
        }

    }

    private void startTAFFlow(String flowName) throws TAFEngineException, XMLException, JaxmppException, IOException {
        this.log.info("Going to start TAF flow {}", flowName);
        // The mode is switched before the flow starts, so later client messages take the TAF path
        // even if the start fails.
        this.tbotMode = TbotMode.TAF;
        TAFClientHandler.handleStartFlow(flowName, this.tBotContext);
    }

    @Deprecated
    protected void processIncomingMessage(String incomingMessage, String nickname, BareJID roomJid, GroupWrapper groupWrapper) {
        // Only CS mode produces replies; in TAF and TIE mode every command and message routed here
        // is ignored.
        if (this.tbotMode == TbotMode.CS) {
            String response = this.tBotContext.getBot().reply(this.clientId, incomingMessage);
            List<ProcessedResult> botResponses = this.processBotResponse(response, roomJid.toString(), false);
            if (botResponses.size() > 1 && groupWrapper == null) {
                groupWrapper = new GroupWrapper();
            }

            boolean disconnect = false;
            Iterator<ProcessedResult> iterator = botResponses.iterator();

            while(iterator.hasNext()) {
                ProcessedResult botResponse = iterator.next();
                if (botResponse.hasMessage()) {
                    this.xmppClient.sendRoomMessage(roomJid, botResponse.getMessage(), groupWrapper);
                }

                // All result messages are sent before a DISCONNECT result ends the session, so the
                // bot's final text still reaches the room.
                if (botResponse.getResultCode() == EnumResultCode.DISCONNECT) {
                    disconnect = true;
                }
            }

            if (disconnect) {
                // The nested finally blocks make the disconnect and the session termination run
                // even if closing the conversation or destroying the room throws.
                try {
                    this.cancelPendingOfferTasks();
                    this.submitCloseCurrentConversationEvent(true);
                    this.xmppClient.destroyRoom(roomJid, "Session is finished");
                } finally {
                    try {
                        this.disconnect();
                    } finally {
                        if (!StringUtils.isEmpty(this.tBotContext.getSessionId())) {
                            this.tBotContext.getChatSessionService().terminateChatSession(this.tBotContext.getSessionId());
                        }

                    }
                }
            }

        }
    }

    /**
     * Non-empty metadata is always stored on the chat session and recorded as an event; only in CS
     * mode is it also sent to the bot.
     */
    public void sendUserMeta() {
        String userMeta = this.tBotContext.getInvitationMessage().getUserMeta();
        if (!StringUtils.isEmpty(userMeta)) {
            Command metaDataCommand = CommandFactory.createMetaDataCommand(userMeta);
            this.tBotContext.getChatSessionService().updateUserMetaData(this.tBotContext.getSessionId(), userMeta);
            if (this.tbotMode == TbotMode.CS) {
                this.tBotContext.getBot().reply(this.tBotContext.getInvitationMessage().getClientId(), metaDataCommand.toString());
            }

            this.log.info("Sent user meta to chatscript {}", userMeta);
            this.submitChatEvent("USER_META_RECEIVED", "CLIENT", "MESSAGE", "Client sends user metadata", null);
        }

    }

    public void saveMessageInHistory(String message, String roomJid, String clientJid) {
        try {
            // Text given as a plain string is stored as a client message, addressed from the
            // client JID to the room.
            this.saveMessageInHistory(XmppStanzas.createMucMessage(message, roomJid, clientJid), MessageType.CLIENT_MESSAGE);
        } catch (JaxmppException e) {
            this.log.warn("Failed to save message in history", e);
        }

    }

    /**
     * Nothing is saved before a session id exists, nor for messages with no display text. Each
     * record is stamped with the current time and the tenant, client and room from the invitation.
     */
    public void saveMessageInHistory(Message message, MessageType messageType) {
        if (StringUtils.isEmpty(this.tBotContext.getSessionId())) {
            this.log.debug("Skipping save message: session id is empty");
        } else {
            try {
                String displayMessage = XmppUtils.getDisplayMessage(message);
                if (!Strings.isNullOrEmpty(displayMessage)) {
                    this.chatHistoryService.saveMessageInHistory(new ChatHistoryRecord(this.tBotContext.getSessionId(), System.currentTimeMillis(), message.getId(), message.getAsString(), displayMessage, messageType, this.tBotContext.getInvitationMessage().getTenantId(), this.tBotContext.getInvitationMessage().getClientId(), this.tBotContext.getInvitationMessage().getChatRoomJid()));
                }

            } catch (Exception e) {
                this.log.warn("Failed to save message in history", e);
            }
        }
    }

    /**
     * Failures are logged with the status and message id and are not thrown.
     */
    public void saveMessageDeliveryStatus(String messageId, DeliveryStatus deliveryStatus, String senderJid) {
        try {
            this.chatHistoryService.saveMessageDeliveryStatus(new MessageDeliveryStatusRecord(messageId, deliveryStatus, senderJid));
            this.log.info("Saved message delivery status={} for message id={}", deliveryStatus.toString(), messageId);
        } catch (Exception e) {
            this.log.warn("Failed to save message delivery status={} for message id={}", deliveryStatus.toString(), messageId, e);
        }

    }

    /**
     * Agent nicks are reduced to the text after the last '-' before saving. For
     * example, "agent-a-b" is stored as "b".
     */
    public void saveInvitationHistory(String nickname, InvitationStatus status) {
        if (StringUtils.isEmpty(this.tBotContext.getSessionId())) {
            this.log.debug("Skipping save invite: session id is empty");
        } else {
            if (this.isAgent(nickname)) {
                nickname = nickname.substring(nickname.lastIndexOf('-') + 1);
            }

            try {
                TbotChatInvitationMessage invitationMessage = this.tBotContext.getInvitationMessage();
                this.tBotContext.getChatInvitesHistoryService().createChatInvitesHistory(this.roomJid.toString(), this.tBotContext.getSessionId(), invitationMessage.getApp(), invitationMessage.getUserMeta(), status, nickname, invitationMessage.getClientId(), invitationMessage.getTenantId());
            } catch (Exception e) {
                this.log.warn("Failed to save invite in history", e);
            }

        }
    }

    /**
     * Synchronized with the open method so the id and handler change together. The event name
     * follows the current holder, the agent JID field is filled even for bot conversations, and
     * clearing the id makes a second close do nothing.
     */
    public synchronized void submitCloseCurrentConversationEvent(boolean isConversationResolved) {
        if (this.currentConversationId != null) {
            this.log.info("Closing current conversation with id {} and conversation holder {}", this.currentConversationId, this.currentConversationHandler);
            String description = String.format("%s ended conversation", this.currentConversationHandler == ConversationHandler.BOT ? "Bot" : "Agent");
            this.submitChatEvent(this.currentConversationHandler == ConversationHandler.BOT ? "BOT_CONVERSATION_END" : "AGENT_CONVERSATION_END", "BOT", "CONVERSATION", description, ImmutableMap.of("conversationId", this.currentConversationId, "isResolved", Boolean.toString(isConversationResolved), "agentJid", this.getActiveAgentJid()));
            this.currentConversationId = null;
        }

    }

    /**
     * A new conversation starts when none is open, when the holder changes, or when one is forced;
     * any open one is first closed as resolved. If the client is absent, it stops after closing.
     * Example: an agent joins during a bot conversation, so the bot conversation ends as resolved
     * and an agent conversation starts.
     */
    public synchronized void submitOpenCurrentConversationEvent(boolean isAgentReady4Answer, boolean forceNewConversation) {
        ConversationHandler newConversationHandler = isAgentReady4Answer ? ConversationHandler.AGENT : ConversationHandler.BOT;
        if (this.currentConversationId == null || newConversationHandler != this.currentConversationHandler || forceNewConversation) {
            if (this.currentConversationId != null) {
                this.submitCloseCurrentConversationEvent(true);
            }

            if (!this.clientInRoom) {
                return;
            }

            this.currentConversationHandler = newConversationHandler;
            this.currentConversationId = UUID.randomUUID().toString();
            this.log.info("Starting new conversation with id {} and conversation handler {}", this.currentConversationId, this.currentConversationHandler);
            String description = String.format("%s started conversation", this.currentConversationHandler == ConversationHandler.BOT ? "Bot" : "Agent");
            this.submitChatEvent(this.currentConversationHandler == ConversationHandler.BOT ? "BOT_CONVERSATION_START" : "AGENT_CONVERSATION_START", "BOT", "CONVERSATION", description, ImmutableMap.of("conversationId", this.currentConversationId));
        }

    }

    public void submitChatEvent(String eventName, String eventSource, String eventTag, String description, Map<String, String> customFields) {
        if (StringUtils.isEmpty(this.tBotContext.getSessionId())) {
            this.log.debug("Skipping save chat event: session id is empty");
        } else {
            try {
                ChatEvent chatEvent = new ChatEvent();
                chatEvent.setName(eventName);
                chatEvent.setSource(eventSource);
                chatEvent.setTag(eventTag);
                chatEvent.setDescrption(description);
                chatEvent.setTenantId(this.tBotContext.getInvitationMessage().getTenantId());
                chatEvent.setClientId(this.tBotContext.getInvitationMessage().getClientId());
                chatEvent.setSessionId(this.tBotContext.getSessionId());
                // The fields are copied into a new map so callers can pass immutable maps; device
                // and roomJid are then added and override any caller keys of the same name.
                if (customFields == null) {
                    customFields = new HashMap<>();
                } else {
                    customFields = new HashMap<>(customFields);
                }

                customFields.put("device", this.app.name());
                customFields.put("roomJid", this.roomJid.toString());
                chatEvent.setFields(customFields);
                SessionEvent sessionEvent = new SessionEvent(this.tBotContext.getSessionId(), chatEvent);
                this.tBotContext.getChatSessionService().submitChatEvent(sessionEvent);
            } catch (Exception e) {
                this.log.warn("Failed to submit chat event", e);
            }

        }
    }

    public String getCurrentConversationId() {
        return this.currentConversationId;
    }

    /**
     * The response is split into parts, and each part goes to the first processor that accepts it;
     * only results that carry a message are kept. Parts no processor accepts become raw messages:
     * a chat message to the JID on the private path, a room message otherwise, with null treated
     * as empty text. Any failure throws, so no partial list is returned.
     */
    protected List<ProcessedResult> processBotResponse(String response, String jid, boolean privateChat) {
        try {
            List<ProcessedResult> processedResults = new ArrayList<>();
            List<String> responseParts = Utils.splitBotResponseToParts(response);
            Map<String, ResponseProcessor> responseProcessors = privateChat ? this.responsePrivateProcessors : this.responseProcessors;
            responseParts.forEach((responsePart) -> {
                try {
                    boolean processed = false;
                    Iterator<ResponseProcessor> iterator = responseProcessors.values().iterator();

                    while(iterator.hasNext()) {
                        ResponseProcessor processor = iterator.next();
                        if (processor.canProcess(responsePart)) {
                            this.log.debug("Processing response part {} with {} processor", responsePart, processor.getProcessorId());
                            ProcessedResult processedResult = processor.process(responsePart, this.tBotContext);
                            if (null != processedResult && processedResult.hasMessage()) {
                                processedResults.add(processedResult);
                            }

                            processed = true;
                            break;
                        }
                    }

                    this.log.debug("Returning raw response, as no processors matched response");
                    if (!processed) {
                        this.log.debug("Processing response part {} skipped as no processor match. Returning as raw message.", responsePart);
                        Message message;
                        if (privateChat) {
                            message = XmppStanzas.createChatMessage(responsePart == null ? "" : responsePart, JID.jidInstance(jid), "");
                        } else {
                            message = XmppStanzas.createMucMessage(responsePart == null ? "" : responsePart, BareJID.bareJIDInstance(jid));
                        }

                        processedResults.add(new ProcessedResult(message));
                    }

                } catch (Exception e) {
                    this.log.error("Failed to post process bot response", e);
                    throw new ResponseProcessorException("Failed to post process bot response", e);
                }
            });
            return processedResults;
        } catch (ResponseProcessorException e) {
            this.log.error("Response processor throwed exception", e);
            throw e;
        } catch (Exception e) {
            this.log.error("Failed to post process bot response", e);
            throw new ResponseProcessorException("Failed to post process bot response", e);
        }
    }

    /**
     * Keyed by command type, so registering the same type again replaces the earlier processor.
     */
    public synchronized void registerTafCommandProcessor(TafCommandProcessor tafCommandProcessor) {
        String id = tafCommandProcessor.getCommandType().name();
        this.log.debug("Registering TAF command processor {} of type {}", id, tafCommandProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("TAF command processor type cannot be empty");
        } else {
            this.tafCommandProcessors.put(tafCommandProcessor.getCommandType(), tafCommandProcessor);
        }
    }

    /**
     * An empty id is rejected; a repeated id replaces the earlier processor but keeps its original
     * position.
     */
    public synchronized void registerResponseProcessor(ResponseProcessor responseProcessor) {
        String id = responseProcessor.getProcessorId();
        this.log.debug("Registering response processor {} of type {}", id, responseProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Response processor id cannot be empty");
        } else {
            this.responseProcessors.put(id, responseProcessor);
        }
    }

    /**
     * Runs the processor registered for the type, or logs when there is none; it returns null in
     * every case.
     */
    public List<Message> processTafCommand(CommandType type, JsonNode data) {
        TafCommandProcessor processor = this.tafCommandProcessors.get(type);
        if (processor != null) {
            processor.process(data, this.tBotContext);
        } else {
            this.log.error("Attempting to execute wrong taf command processor");
        }

        return null;
    }

    /**
     * Registers in list order, and that order becomes the processing priority.
     */
    public synchronized void registerResponseProcessors(List<ResponseProcessor> responseProcessors) {
        responseProcessors.forEach(this::registerResponseProcessor);
    }

    public synchronized void registerTafCommandProcessors(List<TafCommandProcessor> tafCommandProcessors) {
        tafCommandProcessors.forEach(this::registerTafCommandProcessor);
    }

    public synchronized void registerResponsePrivateProcessor(ResponseProcessor responseProcessor) {
        String id = responseProcessor.getProcessorId();
        this.log.debug("Registering response processor {} of type {}", id, responseProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Response processor id cannot be empty");
        } else {
            this.responsePrivateProcessors.put(id, responseProcessor);
        }
    }

    public synchronized void registerResponsePrivateProcessors(List<ResponseProcessor> responseProcessors) {
        responseProcessors.forEach(this::registerResponsePrivateProcessor);
    }

    public synchronized void registerMessageProcessor(MessageProcessor messageProcessor) {
        String id = messageProcessor.getProcessorId();
        this.log.debug("Registering message processor {} of type {}", id, messageProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Message processor id cannot be empty");
        } else {
            this.messageProcessors.put(id, messageProcessor);
        }
    }

    public synchronized void registerMessageProcessors(List<MessageProcessor> messageProcessors) {
        messageProcessors.forEach(this::registerMessageProcessor);
    }

    public synchronized void registerAgentMessageProcessor(MessageProcessor agentMessageProcessor) {
        String id = agentMessageProcessor.getProcessorId();
        this.log.debug("Registering agent message processor {} of type {}", id, agentMessageProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Agent message processor id cannot be empty");
        } else {
            this.agentMessageProcessors.put(id, agentMessageProcessor);
        }
    }

    public synchronized void registerMessageBodyProcessor(MessageBodyProcessor messageBodyProcessor) {
        String id = messageBodyProcessor.getProcessorId();
        this.log.debug("Registering message body processor {} of type {}", id, messageBodyProcessor.getClass());
        if (Strings.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Message body processor id cannot be empty");
        } else {
            this.messageBodyProcessors.put(id, messageBodyProcessor);
        }
    }

    public synchronized void registerAgentMessageProcessors(List<MessageProcessor> agentMessageProcessors) {
        agentMessageProcessors.forEach(this::registerAgentMessageProcessor);
    }

    public synchronized void registerMessageBodyProcessors(List<MessageBodyProcessor> messageBodyProcessors) {
        messageBodyProcessors.forEach(this::registerMessageBodyProcessor);
    }

    public boolean isConnected() {
        return this.xmppClient.getConnectionState() == Connector.State.connected;
    }

    public String getXmppDomain() {
        return this.xmppClient.getXmppDomain();
    }

    private void updateLastActivityTime() {
        this.lastActivityTime = System.currentTimeMillis();
    }

    private void setDefaultClientLeaveTime() {
        this.clientLeaveTime = -1L;
    }

    private void updateClientLeaveTime() {
        this.clientLeaveTime = System.currentTimeMillis();
    }

    public void updateOfferSentTime() {
        this.lastOfferTime = System.currentTimeMillis();
    }

    public long getLastOfferTime() {
        return this.lastOfferTime;
    }

    /**
     * Uses a daemon timer with two one-shot tasks: the waiting message after
     * userWaitingTimeOfferMsgSec and the "showcard" task after userWaitingTimeOfferCardSec. For
     * example, with 30 and 60, they fire 30 s and 60 s after the offer. Calls made while the timer
     * exists do nothing.
     */
    public synchronized void schedulePendingOfferTasks() {
        if (this.executionTimer == null) {
            this.executionTimer = new Timer("ExecutionTimer", true);
            this.executionTimer.schedule(new UserWaitingTimeOfferMsgTask(this, this.userWaitingTimeMessage), TimeUnit.SECONDS.toMillis(this.userWaitingTimeOfferMsgSec));
            this.executionTimer.schedule(new UserWaitingTimeOfferMsgTask(this, "showcard"), TimeUnit.SECONDS.toMillis(this.userWaitingTimeOfferCardSec));
        }

    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is cleared and the next schedule
     * creates a fresh timer; the pending offer id is dropped with it.
     */
    public synchronized void cancelPendingOfferTasks() {
        if (this.executionTimer != null) {
            this.executionTimer.cancel();
            this.executionTimer = null;
            this.agentOfferId = null;
        }

    }

    /**
     * Agents leave the room when they get a kick message (see com.galronor.client.AgentClient).
     * Their nicks are marked kicked first, so their leaving does not hand the chat back to the bot.
     */
    public void kickAgents(Room room) {
        List<String> agentNicks = room.getPresences().keySet().stream().filter(this::isAgent).collect(Collectors.toList());
        if (!agentNicks.isEmpty()) {
            this.kickedAgents.addAll(agentNicks);
            try {
                this.xmppClient.sendRoomMessage(room.getRoomJid(), KickAgentMessage.createKickAgentMessage("", room.getRoomJid()));
            } catch (JaxmppException e) {
                this.log.error("Failed to kick agents", e);
            }
        }
    }

    /**
     * After agentInactivityTimeoutSec the task kicks the room's agents and counts the agents in
     * chat state on the agent's roster. With at least 2 such agents and the hop limit reached, it
     * gives up with the not-found command; otherwise it sends the unavailable command and creates
     * a new offer naming this agent. The task runs on the executor without holding this object's
     * lock.
     */
    public synchronized void schedulePendingAgentInactivity(Room room, String agentNickname) {
        // A pending check is not replaced, so the first schedule's timeout stands until the check
        // runs or is cancelled.
        if (this.agentActivityTaskFuture == null || this.agentActivityTaskFuture.isDone()) {
            this.agentActivityTaskFuture = this.scheduledExecutorService.schedule(() -> {
                this.log.debug("agentActivityTaskFuture joined another agent");
                this.kickAgents(room);
                String agentRoster = this.getAgentRoster(agentNickname);
                List<Agent> availableAgents = this.xmppClient.getRosterAgents(BareJID.bareJIDInstance(agentRoster), Collections.singleton(AgentState.chat), true);
                int agents = availableAgents.size();
                if (agents >= 2 && this.offerHops.get() >= INVITE_AGENT_MAX_HOPS) {
                    this.cancelPendingAgentActivity();
                    this.offerHops.set(0);
                    this.call(CommandFactory.createAgentNotFoundCommand());
                } else {
                    this.sendAgentIsCurrentlyUnavailable(agentNickname);
                    this.inviteAgent(agentNickname);
                }

            }, this.agentInactivityTimeoutSec, TimeUnit.SECONDS);
        }

    }

    public synchronized void scheduleTafPullMessages(TBotContext context, FlowPullRequest pullRequest) {
        if (this.tafPullMessagesTaskFuture == null || this.tafPullMessagesTaskFuture.isCancelled()) {
            // The first pull runs after 1 second and then every tafPullMessagesPeriodSec seconds;
            // empty pulls send nothing.
            this.tafPullMessagesTaskFuture = this.scheduledExecutorService.scheduleAtFixedRate(() -> {
                try {
                    TAFPullClient tafPullClient = context.getTafPullClient();
                    FlowResponse<JsonResponseMessage> pullResponse = tafPullClient.pullProcess(pullRequest);
                    if (!pullResponse.getMessages().isEmpty()) {
                        this.log.debug("TAF pull messages response :" + pullResponse.toString());
                        TAFClientHandler.sendMessages(pullResponse.getMessages(), context);
                    }

                } catch (Exception e) {
                    // Under the ScheduledExecutorService contract, a thrown exception stops all
                    // later runs. The future is then done but not cancelled, so a new schedule
                    // happens only after cancelTafPullMessages clears the field.
                    throw new PullMessagesException("Unable to pull messages from thread", e);
                }
            }, 1L, this.tafPullMessagesPeriodSec, TimeUnit.SECONDS);
        }

    }

    public synchronized void cancelTafPullMessages() {
        if (this.tafPullMessagesTaskFuture != null) {
            // Cancels with interruption and clears the field so scheduleTafPullMessages can start
            // a new task.
            this.tafPullMessagesTaskFuture.cancel(true);
            this.tafPullMessagesTaskFuture = null;
        }

    }

    /**
     * Throws EntityNotFoundException when no agent matches; the roster comes from the agent's
     * tenant.
     */
    private String getAgentRoster(String agentNickname) {
        String agentJid = XmppUtils.getJidFromNickName(agentNickname, this.getXmppDomain());
        AgentEntity agentEntity = this.agentRepository.findOneByAgentJid(agentJid);
        if (agentEntity == null) {
            throw new EntityNotFoundException(String.format("Agent not found by jid %s", agentJid));
        } else {
            return agentEntity.getTenant().getRosterJid();
        }
    }

    /**
     * A missing agent is logged and no command is sent.
     */
    public void sendAgentIsCurrentlyUnavailable(String agentNickname) {
        String agentJid = XmppUtils.getJidFromNickName(agentNickname, this.getXmppDomain());
        AgentEntity agentEntity = this.agentRepository.findOneByAgentJid(agentJid);
        if (agentEntity == null) {
            this.log.warn("Didn't send agent-unavailable command to ChatScript: can't find agent.");
        } else {
            this.call(CommandFactory.createAgentUnavailableCommand(agentEntity));
        }

    }

    /**
     * Cancels with interruption and clears the field so schedulePendingAgentInactivity can
     * schedule again.
     */
    public synchronized void cancelPendingAgentActivity() {
        if (this.agentActivityTaskFuture != null) {
            this.agentActivityTaskFuture.cancel(true);
            this.agentActivityTaskFuture = null;
        }

    }

    /**
     * The order matters: the offer id is stored (which stamps the offer time) before the created
     * command, and the reminder timers start only after the offer exists.
     */
    private void inviteAgent(String agentNickname) {
        TbotChatInvitationMessage invitation = this.tBotContext.getInvitationMessage();
        BareJID agentJid = agentNickname == null ? null : BareJID.bareJIDInstance(XmppUtils.getJidFromNickName(agentNickname, this.getXmppDomain()));
        String rosterJid = invitation.getRosterJid();
        String clientJid = invitation.getClientJid();
        String roomJid = invitation.getChatRoomJid();
        String clientId = invitation.getClientId();
        String sessionId = this.tBotContext.getSessionId();
        String offerId = this.xmppClient.inviteAgent(BareJID.bareJIDInstance(rosterJid), null, JID.jidInstance(clientJid), BareJID.bareJIDInstance(roomJid), clientId, sessionId, null, agentJid);
        this.log.info("Created offer(id={})", offerId);
        this.setAgentOfferId(offerId);
        this.call(CommandFactory.createAgentOfferCreatedCommand());
        this.schedulePendingOfferTasks();
        this.submitChatEvent("AGENT_INVITE", "BOT", "OFFER", "Bot initiated agent invitation", null);
    }

    public void sendIdleCommand(long periodInactivity) {
        // The idle time is stamped before the command is sent; the command itself acts only in CS
        // mode.
        this.setLastIdleCommandTime(System.currentTimeMillis());
        this.processIncomingMessage(CommandFactory.createIdleTimeCommand(periodInactivity), this.roomJid, null);
    }

    /**
     * The BOT_LEFT event is submitted before deregistration. The checker key matches the one added
     * in MucYouJoinedHandler. The TAF pull and the inactivity check end with the connection.
     */
    public void disconnect() {
        this.submitChatEvent("BOT_LEFT", "BOT", "LEFT", "Bot left conversation", null);
        this.cancelTafPullMessages();
        this.cancelPendingAgentActivity();
        this.userActivityChecker.removeTbotClient(new TBotKey(this.tBotContext.getInvitationMessage().getClientId(), this.tBotContext.getInvitationMessage().getTenantId(), this.tBotContext.getInvitationMessage().getChatRoomJid()));
        this.xmppClient.disconnect();
        this.log.info("Bot disconnected");
    }

    public String getTenantName() {
        // Looks the tenant up on every call; a missing tenant makes this throw a
        // NullPointerException.
        return this.getTenant(this.tBotContext.getInvitationMessage().getTenantId()).getTenantName();
    }

    public TenantEntity getTenant(String tenantId) {
        return this.tenantRepository.findOne(tenantId);
    }

    public void destroyRoom(String reason) {
        this.log.info("Destroying room={}, reason={}", this.roomJid, reason);
        this.xmppClient.destroyRoom(this.roomJid, reason);
    }

    /**
     * Only the first agent processor that accepts the message runs; if none accepts it, the
     * message is left alone.
     */
    private void processAgentMessage(MessageContext messageContext) throws JaxmppException, IOException, TAFEngineException {
        Iterator<MessageProcessor> iterator = this.agentMessageProcessors.values().iterator();

        MessageProcessor processor;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            processor = iterator.next();
        } while(!processor.canProcess(messageContext));

        this.log.debug("Processing message with {} processor", processor.getProcessorId());
        processor.process(messageContext, this.tBotContext);
    }

    /**
     * Only the first pre-processor that accepts the message runs; there is no chaining.
     */
    private void preProcessMessage(MessageContext messageContext) throws JaxmppException, IOException, TAFEngineException {
        Iterator<MessageProcessor> iterator = this.messageProcessors.values().iterator();

        MessageProcessor processor;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            processor = iterator.next();
        } while(!processor.canProcess(messageContext));

        this.log.debug("Processing message with {} processor", processor.getProcessorId());
        processor.process(messageContext, this.tBotContext);
    }

    /**
     * The lookup runs inside a transaction. It also fills tenantOrgName for notifications, even
     * when not in CS mode. A missing tenant throws inside the callback, and that is logged with
     * nothing sent.
     */
    public void sendTenantData(String tenantId) {
        try {
            this.txTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    TenantEntity tenantEntity = TbotClient.this.tenantRepository.findOne(tenantId);
                    TbotClient.this.tenantOrgName = tenantEntity.getTenantOrgName();
                    TbotClient.this.sendCommandToBot(CommandFactory.createTenantDataCommand(tenantEntity));
                }
            });
        } catch (Exception e) {
            this.log.error("Error while sending tenant data", e);
        }

    }

    /**
     * Reads a fresh config from the repository instead of the one cached at construction.
     */
    public void sendTenantConfig(String tenantId) {
        try {
            this.txTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    TenantConfigEntity tenantConfig = TbotClient.this.tenantConfigRepository.findByTenantId(tenantId);
                    TbotClient.this.sendCommandToBot(CommandFactory.createTenantConfigCommand(tenantConfig));
                }
            });
        } catch (Exception e) {
            this.log.error("Error while sending tenant configs", e);
        }

    }

    /**
     * A missing profile is logged and no command is sent; lookup failures are logged too.
     */
    public void sendUserData(final String userProfileId) {
        try {
            UserProfileEntity userProfileEntity = this.userProfileService.findOne(userProfileId);
            if (userProfileEntity == null) {
                this.log.warn("Didn't send user-data command to ChatScript: can't find user profile.");
            } else {
                this.sendCommandToBot(CommandFactory.createUserDataCommand(userProfileEntity));
            }

        } catch (Exception e) {
            this.log.error("Error while sending user data", e);
        }
    }

    /**
     * Both the agent record and the XMPP account must exist for the JID before the accepted
     * command is sent.
     */
    public void sendAgentOfferAccepted(String agentJid) {
        try {
            AgentEntity agentEntity = this.agentRepository.findOneByAgentJid(agentJid);
            XmppAccountEntity xmppAccountEntity = this.xmppAccountRepository.findOneByJid(agentJid);
            if (agentEntity != null && xmppAccountEntity != null) {
                this.call(CommandFactory.createAgentOfferAcceptedCommand(agentEntity, xmppAccountEntity));
            } else {
                this.log.warn("Didn't send agent-offer-accepted command to ChatScript: can't find agent or xmpp_account.");
            }

        } catch (Exception e) {
            this.log.error("Error while sending agent-joined command", e);
        }
    }

    /**
     * Returns the first online room agent's JID, or else a JID built from the most recent leaving
     * agent's nick, which is empty until an agent has left.
     */
    public String getActiveAgentJid() {
        List<Agent> roomAgentsOnline = this.getRoomAgentsOnline();
        return !roomAgentsOnline.isEmpty() ? roomAgentsOnline.get(0).getJid() : XmppUtils.getJidFromNickName(this.recentAgentNickName, this.rosterJid.getDomain());
    }

    public void wakeUpFirstSuspendedAgent() {
    }

    /**
     * Adds the local part of every agent listed for the room, whatever its state, to the kicked
     * set.
     */
    public synchronized void copyFromAgentToKickAgents() {
        this.getRoomAgents().forEach((agent) -> {
            this.kickedAgents.add(JID.jidInstance(agent.getJid()).getLocalpart());
        });
    }

    public synchronized void removeKickedAgents(String nickname) {
        this.kickedAgents.remove(nickname);
    }

    private long minToMls(long min) {
        return TimeUnit.MINUTES.toMillis(min);
    }

    /**
     * True only after the client has left and more than showSmCardTimeoutMin minutes have passed;
     * for example 5 minutes means more than 300,000 ms since leaving.
     */
    private boolean showSessionManagementCard() {
        return this.getClientLeaveTime() != -1L && System.currentTimeMillis() - this.getClientLeaveTime() > this.minToMls(this.showSmCardTimeoutMin);
    }

    /**
     * Keeps the latest status for each nick, overwriting any earlier one.
     */
    public void setAgentStatus(String agentNickname, AgentStatus agentStatus) {
        this.agentStatuses.put(agentNickname, agentStatus);
        this.log.info("Agent {} status is {} in room {}", agentNickname, agentStatus, this.roomJid);
    }

    public boolean isClientActivated() {
        return this.clientActivated;
    }

    /**
     * Cleared when the client leaves; while it is false, agent and bot messages are also pushed as
     * notifications.
     */
    public void setClientActivated(boolean clientActivated) {
        this.clientActivated = clientActivated;
        this.log.info("Client is {} in room {}", clientActivated ? "activated" : "inactivated", this.roomJid);
    }

    public void updateOrInsertUserProfile(String clientId, UserProfileCsBean userProfileCsBean) {
        this.userProfileService.updateOrInsertUserProfile(clientId, userProfileCsBean);
    }
}
