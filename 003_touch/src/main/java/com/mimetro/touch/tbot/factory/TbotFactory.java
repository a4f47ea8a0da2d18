/*
 * Consumes chat invitation records from Kafka and starts one bot client for each key made of
 * client id, tenant id and chat room JID. Spring injects the collaborators, and postConstruct then
 * builds the thread pool for the XMPP clients, so it must run before any record is processed. For
 * each record, process decodes the invitation and asks UserActivityChecker for a client under that
 * key. When none exists, it builds an XMPP connection, a ChatScriptBot, a context and a
 * TbotClient, registers the default processors and starts the client. When one exists, it only
 * resends the bot-joined stanza.
 */
package com.mimetro.touch.tbot.factory;

import com.mimetro.touch.component.kafka.consumer.KafkaMessageProcessor;
import com.mimetro.touch.component.kafka.topic.impl.TouchClientSessionTopic;
import com.mimetro.touch.cs.client.CsClient;
import com.mimetro.touch.messages.avro.TbotChatInvitationMessage;
import com.mimetro.touch.persistence.cassandra.repository.ChatHistoryRecordRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.service.ChatSessionService;
import com.mimetro.touch.tbot.AbstractBot;
import com.mimetro.touch.tbot.ChatScriptBot;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.response.processor.ResponseProcessor;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Factory to store default response processors list and to process TBot invitation messages
 */

public class TbotFactory implements KafkaMessageProcessor {

	/**
	 * Taking the logger from getClass() means a subclass logs under its own name.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	private XmppClientConfigBean xmppClientConfig;

	@Autowired
	private CsClient csClient;

	@Autowired
	private TouchClientSessionTopic sessionTopic;

	@Autowired
	private UserActivityChecker userActivityChecker;

	@Autowired
	private ChatSessionService chatSessionService;

	@Autowired
	private ChatHistoryRecordRepository chatHistoryRecordRepository;

	@Autowired
	private TenantRepository tenantRepository;

	@Autowired
	private UserProfileRepository userProfileRepository;

	@Autowired
	private TransactionTemplate txTemplate;

	/**
	 * List of default response processors
	 */
	private List<ResponseProcessor> defaultResponseProcessors = new ArrayList<ResponseProcessor>();
	
	/**
	 * These message processors are handed to every client created afterwards, in the same way as
	 * the default response processors.
	 */
	private List<MessageProcessor> defaultMessageProcessors = new ArrayList<MessageProcessor>();

	/**
	 * Executors which using by internal jaxmpp components
	 */
	private Executor xmppClientExecutor;

	/**
	 * Serves as the monitor for process, so that the lookup of an existing client and the creation
	 * of a new one never interleave between two invitations handled by this factory.
	 */
	private Object lock = new Object();
	
	/**
	 * xmppClientExecutor stays null until this method runs, and every XmppClient built in process
	 * receives it.
	 */
	@PostConstruct
	public void postConstruct() {
		log.info("Tbot factory created and waiting for invitations");
		log.debug("Default response processors: {}", defaultResponseProcessors);
		log.debug("Default message processors: {}", defaultMessageProcessors);
		log.debug("XMPP client executors countL {}", xmppClientConfig.getExecutorThreadsCount());
		// newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds. Guava's wrapper
		// makes the pool threads daemons and adds a shutdown hook, which lets the JVM exit while
		// the pool is still running.
		xmppClientExecutor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors
				.newFixedThreadPool(xmppClientConfig.getExecutorThreadsCount()));
	}

	/**
	 * Any exception, whether from decoding, the connection or starting the client, is logged and
	 * not rethrown, so a failed invitation only produces a log entry.
	 */
	@Override
	public void process(ConsumerRecord<String, byte[]> record) {
		try {
			log.info("Tbot factory received invitation message. Decoding message.");
			TbotChatInvitationMessage invitationMessage = (TbotChatInvitationMessage) decode(record,
					TbotChatInvitationMessage.getClassSchema());
			log.info("Invitation message received from {} into chat room {}", invitationMessage.getClientJid(),
					invitationMessage.getChatRoomJid());
			log.info("Client id is {}", invitationMessage.getClientId());
			log.info("CS bot name is {}", invitationMessage.getCsBotName());
			log.info("Bot JID is {}", invitationMessage.getTbotJid());

			// The key is built from three values. Two invitations that share client id, tenant id
			// and chat room JID reach the same client, even when they name a different bot JID or
			// password.
			TBotKey tBotKey = new TBotKey(invitationMessage.getClientId(), invitationMessage.getTenantId(), invitationMessage.getChatRoomJid());
			synchronized (lock) {
				// The lookup runs inside the synchronized block, so that two concurrent
				// invitations for one key cannot both find no client here.
				TbotClient tbotClient = userActivityChecker.getTbotClient(tBotKey);
				if (tbotClient == null) {
					log.info("Establising connection to XMPP server");
					// The host, port, domain and reconnect interval come from the configuration,
					// while the bot JID and password come from the invitation.
					XmppClient xmppClient = new XmppClient(xmppClientConfig.getHost(), xmppClientConfig.getPort(),
							xmppClientConfig.getXmppDomain(), invitationMessage.getTbotJid(), null,
							invitationMessage.getTbotPassword(), xmppClientConfig.getReconnectInterval(),
							xmppClientExecutor);

					String csBotName = invitationMessage.getCsBotName();
					// The CS bot name from the invitation is passed as both of the first two
					// constructor arguments.
					AbstractBot bot = new ChatScriptBot(csBotName, csBotName, csClient);
					TBotContext tBotContext = new TBotContext(bot, xmppClient, chatSessionService, invitationMessage);
					TbotClient client = new TbotClient(tBotContext,  sessionTopic, userActivityChecker, chatHistoryRecordRepository, tenantRepository, userProfileRepository, txTemplate);
					log.debug("Registering default response processors");
					// The same list objects held in the fields are passed to each new client. A
					// later setter call changes only what clients created after it receive.
					client.registerResponseProcessors(defaultResponseProcessors);
					log.debug("Registering default message processors");
					client.registerMessageProcessors(defaultMessageProcessors);
					// The response and message processors are registered before start, so they are
					// in place when the client begins running.
					client.start();
				} else {
					log.info("Existing tbot client found");
					// Only this stanza is sent. No new connection is made, and the password in
					// this invitation is not used.
					tbotClient.sendBotJoinedStanza();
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
	 * Replaces the list reference itself. Clients that were already created keep the list object
	 * they were given.
	 */
	public void setDefaultResponseProcessors(List<ResponseProcessor> defaultResponseProcessors) {
		this.defaultResponseProcessors = defaultResponseProcessors;
	}

	public List<MessageProcessor> getDefaultMessageProcessors() {
		return defaultMessageProcessors;
	}

	public void setDefaultMessageProcessors(List<MessageProcessor> defaultMessageProcessors) {
		this.defaultMessageProcessors = defaultMessageProcessors;
	}
}
