/*
 * Registers XMPP accounts for every tenant bot and every agent stored in repositories from a
 * Spring context loaded from an XML file on the classpath. main counts each repository's entities
 * and tries in-band registration for each JID and password. It then logs how many registrations
 * succeeded out of each total. createXmppAccount reads the static context that main sets, so it
 * works only after main has created it.
 */
package com.galronor;

import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.repository.AgentRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.exception.XmppAccountRegistrationException;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XmppAccountCreator {

  private static final Logger LOG = LoggerFactory.getLogger(XmppAccountCreator.class);
  private static final String APP_CTX = "xmppAccountsApplicationContext.xml";

  /**
   * Assigned once in main; createXmppAccount gets its config bean from here.
   */
  private static ApplicationContext ctx;

  public static void main(String[] args) {
    LOG.info("Creating application context");
    ctx = new ClassPathXmlApplicationContext(APP_CTX);
    LOG.info("Fetching tenants ...");
    TenantRepository tenantRepository = ctx.getBean(TenantRepository.class);
    Iterable<TenantEntity> tenants = tenantRepository.findAll();
    // The Iterable is traversed twice, once here to count and once below to register, so the count
    // assumes it can be iterated again.
    int totalTenants = (int)StreamSupport.stream(tenants.spliterator(), false).count();
    LOG.info("Tenants found: {}", totalTenants);
    int tenantBotAccountsCreated = 0;
    for (TenantEntity tenant : tenants) {
      final String botJid = tenant.getTenantBotJid();
      final String botPassword = tenant.getBotPassword();
      LOG.info("botJid = {}", botJid);
      boolean registered = createXmppAccount(botJid, botPassword);
      LOG.info("Registered: {}", registered);
      // Counts only calls that returned without one of the caught registration exceptions.
      if (registered) tenantBotAccountsCreated++;
    }
    LOG.info("Fetching agents ...");
    AgentRepository agentRepository = ctx.getBean(AgentRepository.class);
    Iterable<AgentEntity> agents = agentRepository.findAll();
    int totalAgents = (int)StreamSupport.stream(agents.spliterator(), false).count();
    LOG.info("Agents found: {}", totalAgents);
    int agentAccountsCreated = 0;
    for (AgentEntity agent : agents) {
      String agentJid = agent.getAgentJid();
      String agentPassword = agent.getAgentPassword();
      LOG.info("agentJid = {}", agentJid);
      boolean registered = createXmppAccount(agentJid, agentPassword);
      LOG.info("Registered: {}", registered);
      if (registered) agentAccountsCreated++;
    }

    LOG.info("{} of {} tenant bot XMPP accounts created", tenantBotAccountsCreated, totalTenants);
    LOG.info("{} of {} agent XMPP accounts created", agentAccountsCreated, totalAgents);
    LOG.info("Done!");
    // Closing the context stops the Redis and Cassandra client threads, so the program ends.
    ((ClassPathXmlApplicationContext) ctx).close();
  }

  public static boolean createXmppAccount(String jid, String password) {
    // Each account gets a new XmppClient built from the context's config bean; connect is not
    // called here before register.
    XmppClientConfigBean xmppClientConfig = ctx.getBean(XmppClientConfigBean.class);
    XmppClient xmppClient = new XmppClient(xmppClientConfig.getHost(), xmppClientConfig.getPort(), xmppClientConfig.getXmppDomain(), xmppClientConfig.getReconnectInterval());
    try {
      // In-band registration takes the user name (the local part); the domain is the client's.
      xmppClient.register(BareJID.bareJIDInstance(jid).getLocalpart(), password, null);
      return true;
    }
    catch (JaxmppException | XmppAccountRegistrationException e) {
      return false;
    }
  }

}
