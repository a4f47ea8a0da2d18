/*
 * Saves a new agent with a random user name, runs XmppAccountCreator's main, and then tries to
 * register the same user itself. A conflict from the server shows that the creator made the
 * account. The agent row is deleted in finally, whether or not the check passes.
 */
package com.galronor;

import com.mimetro.touch.persistence.PersistenceContext;
import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.repository.AgentRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.tbot.exception.XmppAccountRegistrationException;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * T2 against MariaDB and the XMPP server on 127.0.0.1:5222: every agent of the database gets an
 * account, also when another account of the run already exists.
 */
public class XmppAccountCreatorTest {

    @Test
    public void registersTheAccountOfANewAgent() throws Exception {
        AgentRepository agents = PersistenceContext.bean(AgentRepository.class);
        // Eight characters of a random UUID give the user name a fresh value each run, so the
        // conflict points to the creator rather than to an earlier run.
        String user = "t2-" + UUID.randomUUID().toString().substring(0, 8);
        AgentEntity agent = new AgentEntity();
        agent.setAgentJid(user + "@chat.example");
        agent.setAgentPassword("agent");
        agent.setTenant(PersistenceContext.bean(TenantRepository.class).findOne("tenant1"));
        agent = agents.save(agent);
        try {
            XmppAccountCreator.main(new String[0]);

            try {
                // If this registration with another password succeeds, no account existed, and
                // fail reports that.
                new XmppClient("127.0.0.1", 5222, "chat.example", 30000).register(user, "other", null);
                fail("the account was not registered");
            } catch (XmppAccountRegistrationException e) {
                // Any other refusal than a conflict fails here with the server's message shown.
                assertTrue(e.getMessage(), e.getMessage().contains("conflict"));
            }
        } finally {
            agents.delete(agent);
        }
    }
}
