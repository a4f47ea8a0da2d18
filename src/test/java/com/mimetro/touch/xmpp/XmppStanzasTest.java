/*
 * Builds agent-manager IQ and presence stanzas with XmppStanzas and reads their XML back: an offer
 * answer, a roster with accounts and departments, per-user department assignments, and a presence.
 * Children are looked up in the AGENT_MANAGER_XMLNS namespace, and the assertions fix element
 * names, attribute placement and nesting.
 */
package com.mimetro.touch.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mimetro.touch.persistence.xmpp.model.XmppRole;
import com.mimetro.touch.xmpp.agentmanager.Department;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.XmppAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class XmppStanzasTest {

    private static final JID AGENT = JID.jidInstance("bob@chat.example/console");
    private static final BareJID ROSTER = BareJID.bareJIDInstance("itsupport@department.chat.example");

    @Test
    public void offerAnswerIsTheActionElementCarryingTheOfferId() throws Exception {
        // REJECT yields a reject element and no accept element. The offer id goes in the reject
        // element's id attribute, inside a set IQ addressed to the roster JID.
        IQ iq = XmppStanzas.createAgentAcceptOrRejectOfferStanza(ROSTER, AGENT, OfferAction.REJECT, "offer-1");

        Element answer = iq.getChildrenNS("reject", XmppStanzas.AGENT_MANAGER_XMLNS);
        assertEquals("offer-1", answer.getAttribute("id"));
        assertEquals("set", iq.getAttribute("type"));
        assertEquals(ROSTER.toString(), iq.getAttribute("to"));
        assertNull(iq.getFirstChild("accept"));
    }

    @Test
    public void rosterDepartmentsAreSiblingsOfAccounts() throws Exception {
        List<XmppAccount> accounts = Collections.singletonList(
                new XmppAccount(BareJID.bareJIDInstance("bob@chat.example"), XmppRole.AGENT));
        List<Department> departments = Arrays.asList(new Department("sales", "Sales desk"), new Department("it", null));

        // The roster JID is written as the roster's name, and in this call no roster description
        // element is written.
        IQ iq = XmppStanzas.createAddRosterStanza(AGENT, BareJID.bareJIDInstance("department.chat.example"),
                ROSTER, "muc.chat.example", null, null, accounts, departments);

        Element roster = iq.getChildrenNS("roster", XmppStanzas.AGENT_MANAGER_XMLNS);
        assertEquals(ROSTER.toString(), roster.getFirstChild("name").getValue());
        assertNull(roster.getFirstChild("description"));
        assertEquals("AGENT", roster.getFirstChild("accounts").getFirstChild("account").getAttribute("role"));
        // Departments sit directly under the roster, next to accounts and in list order. A
        // department with a null description gets no description element rather than an empty one.
        List<Element> deps = roster.getFirstChild("departments").getChildren("department");
        assertEquals(2, deps.size());
        assertEquals("Sales desk", deps.get(0).getFirstChild("description").getValue());
        assertNull(deps.get(1).getFirstChild("description"));
        // Accounts hold no departments child, so departments are not nested per account.
        assertEquals(0, roster.getFirstChild("accounts").getChildren("departments").size());
    }

    @Test
    public void eachUserGetsOneAssignHoldingItsDepartments() throws Exception {
        Map<String, Set<String>> assignments = new LinkedHashMap<>();
        // LinkedHashMap and LinkedHashSet keep insertion order, which lets the assign elements and
        // their departments be checked by position.
        assignments.put("a@chat.example", new LinkedHashSet<>(Arrays.asList("sales", "it")));
        assignments.put("b@chat.example", Collections.singleton("it"));

        IQ iq = XmppStanzas.createAssignUsersToDepartmentStanza(AGENT, ROSTER, assignments);

        List<Element> assigns = iq.getChildrenNS("roster", XmppStanzas.AGENT_MANAGER_XMLNS)
                .getFirstChild("assignments").getChildren("assign");
        // There is one assign per map key, with one department child per set member: two users,
        // with two and one departments.
        assertEquals(2, assigns.size());
        assertEquals("a@chat.example", assigns.get(0).getAttribute("jid"));
        assertEquals(2, assigns.get(0).getChildren("department").size());
        assertEquals("it", assigns.get(1).getFirstChild("department").getValue());
    }

    @Test
    public void presenceGoesToTheTargetFromTheSender() throws Exception {
        BareJID room = BareJID.bareJIDInstance("room1@muc.chat.example");

        // Only the to and from addressing is read back; the show value is not checked.
        Presence presence = XmppStanzas.createPresenceStanza(room, AGENT, Presence.Show.away);

        assertEquals(room.toString(), presence.getAttribute("to"));
        assertEquals(AGENT.toString(), presence.getAttribute("from"));
    }
}
