/*
 * Turns chat invitation messages read from Kafka into running bot clients, one per client id,
 * tenant id and chat room. Each message is decoded, keyed, and looked up in the user activity
 * checker; if no client exists, an XMPP connection, a ChatScript bot, a context and a TbotClient
 * are built, handed the shared default processor lists, and started. If one exists, it only
 * receives the new invitation. All clients share the two executors created once the injected
 * configuration is available, and the lookup-then-create step runs under a single lock.
 */
package com.mimetro.touch.tbot.factory;

import com.mimetro.touch.camunda.taf.client.TAFClient;
import com.mimetro.touch.camunda.taf.client.TAFPullClient;
import com.mimetro.touch.component.kafka.consumer.KafkaMessageProcessor;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.cs.client.CsClient;
import com.mimetro.touch.persistence.repository.AgentRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.persistence.repository.XmppAccountRepository;
import com.mimetro.touch.service.ChatHistoryService;
import com.mimetro.touch.service.ChatInvitesHistoryCommonService;
import com.mimetro.touch.service.ChatSessionService;
import com.mimetro.touch.service.NotificationService;
import com.mimetro.touch.service.redis.RedisService;
import com.mimetro.touch.tbot.AbstractBot;
import com.mimetro.touch.tbot.ChatScriptBot;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.config.TBotClientConfigBean;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.intent.IntentMapper;
import com.mimetro.touch.tbot.message.processor.MessageBodyProcessor;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.response.processor.ResponseProcessor;
import com.mimetro.touch.tbot.service.UserProfileService;
import com.mimetro.touch.tbot.taf.command.processor.TafCommandProcessor;
import com.mimetro.touch.tbot.tie.TieClient;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.utils.DaemonThreadFactory;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Its injected repositories and services are not used here directly; process passes them on to
 * each new TbotClient or TBotContext.
 */
public class TbotFactory implements KafkaMessageProcessor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private XmppClientConfigBean xmppClientConfig;
    @Autowired
    private CsClient csClient;
    @Autowired
    private UserActivityChecker userActivityChecker;
    @Autowired
    private ChatSessionService chatSessionService;
    @Autowired
    private ChatInvitesHistoryCommonService chatInvitesHistoryService;
    @Autowired
    private TenantRepository tenantRepository;
    @Autowired
    private TenantConfigRepository tenantConfigRepository;
    @Autowired
    private UserProfileService userProfileService;
    @Autowired
    private XmppAccountRepository xmppAccountRepository;
    @Autowired
    private AgentRepository agentRepository;
    @Autowired
    private TransactionTemplate txTemplate;
    @Autowired
    private TAFClient tafClient;
    @Autowired
    private TAFPullClient tafPullClient;
    @Autowired
    private TieClient tieClient;
    @Autowired
    private IntentMapper intentMapper;
    @Autowired
    private NotificationService notificationService;
    @Autowired
    private ChatHistoryService chatHistoryService;
    @Autowired
    private TBotClientConfigBean config;
    @Autowired
    private RedisService redisService;

    /**
     * Default processor lists set from outside; the same list objects, not per-client copies made
     * here, are registered on every client this factory creates, so replacing a list affects only
     * clients created afterwards.
     */
    private List<TafCommandProcessor> defaultTafCommandProcessors = new ArrayList<>();
    private List<ResponseProcessor> defaultResponseProcessors = new ArrayList<>();
    private List<ResponseProcessor> defaultResponsePrivateProcessors = new ArrayList<>();
    private List<MessageProcessor> defaultMessageProcessors = new ArrayList<>();
    private List<MessageProcessor> defaultAgentMessageProcessors = new ArrayList<>();
    private List<MessageBodyProcessor> defaultMessageBodyProcessors = new ArrayList<>();
    /**
     * Created in postConstruct and shared by the XmppClient of every bot client; null until then.
     */
    private Executor xmppClientExecutor;
    /**
     * Scheduled pool shared by all TbotClients, also created in postConstruct.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Private monitor used only by process to serialize client lookup and creation.
     */
    private Object lock = new Object();

    /**
     * Runs after injection, because the thread count comes from the injected XMPP config; process
     * depends on both executors existing, so it must not run before this.
     */
    @PostConstruct
    public void postConstruct() {
        log.info("Tbot factory created and waiting for invitations");
        log.debug("Default response processors: {}", defaultResponseProcessors);
        log.debug("Default TAF command processors: {}", defaultTafCommandProcessors);
        log.debug("Default response processors: {}", defaultResponsePrivateProcessors);
        log.debug("Default message processors: {}", defaultMessageProcessors);
        log.debug("XMPP client executors countL {}", xmppClientConfig.getExecutorThreadsCount());
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor; Guava's wrapper
        // uses daemon threads and registers a shutdown hook, so pending XMPP work does not keep
        // the JVM alive indefinitely.
        xmppClientExecutor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(xmppClientConfig.getExecutorThreadsCount()));
        // Sized to the number of available processors, for example eight threads on an eight-core
        // machine.
        scheduledExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors(), new DaemonThreadFactory());
    }

    /**
     * Every exception, including a decoding failure, is caught and logged, so a bad message is
     * dropped rather than passed back to the Kafka consumer.
     */
    @Override
    public void process(ConsumerRecord<String, String> message) {
        try {
            log.info("Tbot factory received invitation message. Decoding message.");
            TbotChatInvitationMessage invitationMessage = decode(message, TbotChatInvitationMessage.class);
            log.info("Invitation message received from {} into chat room {}", invitationMessage.getClientJid(), invitationMessage.getChatRoomJid());
            log.info("Client id is {}", invitationMessage.getClientId());
            log.info("CS bot name is {}", invitationMessage.getCsBotName());
            log.info("Bot JID is {}", invitationMessage.getTbotJid());
            // Two invitations with the same client id, tenant id and chat room JID map to the same
            // key, and so to the same bot client.
            TBotKey tBotKey = new TBotKey(invitationMessage.getClientId(), invitationMessage.getTenantId(), invitationMessage.getChatRoomJid());

            // Holding the lock across lookup and creation means concurrent invitations handled by
            // this factory run the check-then-create one at a time instead of interleaving.
            synchronized (lock) {
                TbotClient tbotClient = userActivityChecker.getTbotClient(tBotKey);
                if (tbotClient == null) {
                    log.info("Establishing connection to XMPP server");
                    // Each new connection gets a fresh random resource, so several connections
                    // with the same bot JID stay distinct on the XMPP server.
                    XmppClient xmppClient = new XmppClient(xmppClientConfig, invitationMessage.getTbotJid(), generateResource(), invitationMessage.getTbotPassword(), xmppClientExecutor);
                    String csBotName = invitationMessage.getCsBotName();
                    // The CS bot name from the invitation fills both of the first two constructor
                    // arguments.
                    AbstractBot bot = new ChatScriptBot(csBotName, csBotName, csClient);
                    TBotContext tBotContext = new TBotContext(bot, xmppClient, chatSessionService, chatInvitesHistoryService, invitationMessage, tafClient, tafPullClient, tieClient, intentMapper, config);

                    // The context carries the bot, the XMPP connection and the invitation; the
                    // client adds the scheduler, repositories and services it needs.
                    TbotClient client = new TbotClient(tBotContext, userActivityChecker, scheduledExecutor, chatHistoryService, tenantRepository, tenantConfigRepository, userProfileService, xmppAccountRepository, agentRepository, notificationService, redisService, txTemplate);
                    // set processors
                    log.debug("Registering default response processors");
                    // All processor lists are registered before init, so the client has its full
                    // processor set by the time it starts.
                    client.registerResponseProcessors(defaultResponseProcessors);
                    log.debug("Registering default private response processors");
                    client.registerResponsePrivateProcessors(defaultResponsePrivateProcessors);
                    log.debug("Registering default message processors");
                    client.registerMessageProcessors(defaultMessageProcessors);
                    log.debug("Registering default agent message processors");
                    client.registerAgentMessageProcessors(defaultAgentMessageProcessors);
                    log.debug("Registering default message body processors");
                    client.registerMessageBodyProcessors(defaultMessageBodyProcessors);
                    log.debug("Registering default TAF command processors");
                    client.registerTafCommandProcessors(defaultTafCommandProcessors);

                    // The client is not stored here; later lookups depend on the user activity
                    // checker knowing about it.
                    client.init();
                } else {
                    log.info("Existing tbot client found");
                    // An existing client is reused as is: no new XMPP connection or bot is made,
                    // only the invitation data is replaced.
                    tbotClient.updateInvitationMessage(invitationMessage);
                }
            }
        } catch (Exception e) {
            log.error("Failed to process invitation message", e);
        }
    }

    public List<ResponseProcessor> getDefaultResponseProcessors() {
        return defaultResponseProcessors;
    }

    /**
     * Setters replace the whole list reference, and the debug logging in postConstruct shows the
     * lists as set by then.
     */
    public void setDefaultResponseProcessors(List<ResponseProcessor> defaultResponseProcessors) {
        this.defaultResponseProcessors = defaultResponseProcessors;
    }

    public List<TafCommandProcessor> getDefaultTafCommandProcessors() {
        return defaultTafCommandProcessors;
    }

    public void setDefaultTafCommandProcessors(List<TafCommandProcessor> defaultTafCommandProcessors) {
        this.defaultTafCommandProcessors = defaultTafCommandProcessors;
    }

    public List<ResponseProcessor> getDefaultResponsePrivateProcessors() {
        return defaultResponsePrivateProcessors;
    }

    public void setDefaultResponsePrivateProcessors(List<ResponseProcessor> defaultResponsePrivateProcessors) {
        this.defaultResponsePrivateProcessors = defaultResponsePrivateProcessors;
    }

    public List<MessageProcessor> getDefaultMessageProcessors() {
        return defaultMessageProcessors;
    }

    public void setDefaultMessageProcessors(List<MessageProcessor> defaultMessageProcessors) {
        this.defaultMessageProcessors = defaultMessageProcessors;
    }

    public List<MessageProcessor> getDefaultAgentMessageProcessors() {
        return defaultAgentMessageProcessors;
    }

    public void setDefaultAgentMessageProcessors(List<MessageProcessor> defaultAgentMessageProcessors) {
        this.defaultAgentMessageProcessors = defaultAgentMessageProcessors;
    }

    public void setDefaultMessageBodyProcessors(List<MessageBodyProcessor> defaultMessageBodyProcessors) {
        this.defaultMessageBodyProcessors = defaultMessageBodyProcessors;
    }

    /**
     * Returns "tbot-" followed by a random UUID, giving a new XMPP resource string on every call.
     */
    private String generateResource() {
        return "tbot-" + UUID.randomUUID().toString();
    }
}
