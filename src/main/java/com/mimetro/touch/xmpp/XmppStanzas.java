/*
 * Builds the XMPP stanzas and loose elements this client sends: agent-manager roster commands and
 * offers, user-manager queue and account requests, multi-user chat room control, presence updates,
 * and groupchat messages that carry data payloads. Most methods follow one pattern. A fresh
 * XmlBuilder over a TigaseClientXmlDomBuilder creates the root element with its attributes and a
 * random UUID id. Pushes nest later children under an element and pops climb back out. The
 * finished root is then wrapped by the jaxmpp IQ, Presence or Message factory. No state is shared
 * between calls, since each method owns its builder, so the methods can be called in any order and
 * from separate threads.
 */
package com.mimetro.touch.xmpp;

import com.mimetro.touch.model.AgentSchedulerAlgorithm;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.xml.utils.XmlBuilder;
import com.mimetro.touch.xmpp.agentmanager.Department;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.XmppAccount;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Stateless holder of static stanza factories; every builder is local to its method, so no field
 * besides the constants below is shared.
 */
public class XmppStanzas {


    /**
     * Namespace placed on every agent-manager payload element, such as roster, leave-chat,
     * invite-agent, offer-cancel, agent-status and agent-broadcast-message, so the receiving
     * component can route the request.
     */
    public static final String AGENT_MANAGER_XMLNS = "mimetro:touch:agent-manager";
    /**
     * Namespace for user-manager payloads, which are the join-queue and check-user children.
     */
    public static final String USER_MANAGER_XMLNS = "mimetro:touch:user-manager";

    /**
     * Name of a custom attribute set on the iq root itself, not on the payload, by both join-queue
     * request builders; its value is the user's JID.
     */
    public static final String CLIENT_JID = "clientJid";
    /**
     * Companion custom root attribute for join-queue requests, holding the bare JID of the room
     * owner.
     */
    public static final String ROOM_OWNER_JID = "roomOwnerJid";

    /**
     * Standard multi-user chat owner namespace, used only by the room-destroy query.
     */
    public static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
    /**
     * Standard service-discovery items namespace, used by the chatroom disco query.
     */
    public static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";

    /**
     * Builds a roster create command: name is required, while muc-domain, description and
     * algorithm are emitted only when non-null. The accounts and departments blocks are added only
     * for non-empty lists, so null and empty lists give the same stanza.
     */
    public static IQ createAddRosterStanza(JID from, BareJID to, BareJID rosterJid, String mucDomain, String description, AgentSchedulerAlgorithm algorithm, List<XmppAccount> accounts, List<Department> departments) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq", ImmutableMap.of(
                "type","set",
                "from",from.toString(),
                "to", to.toString(),
                "id",UUID.randomUUID().toString()
        )).createChildAndPush("roster", ImmutableMap.of(
                "command","create",
                "xmlns",AGENT_MANAGER_XMLNS
        )).createChild("name", rosterJid.toString(),null)
                .createChildIfNotNull("muc-domain",mucDomain)
                .createChildIfNotNull("description",description)
                .createChildIfNotNull("algorithm",algorithm == null ? null : algorithm.name());
        // Each account becomes an account element with jid and role attributes; role is the enum
        // constant name, and a null bare JID or role would fail before any XML is built.
        if(accounts != null && !accounts.isEmpty()) {
            builder.createChildAndPush("accounts", null);
            accounts.forEach(account -> builder.createChild("account", ImmutableMap.of(
                    "jid",account.getBareJID().toString(),
                    "role",account.getRole().name()
            )));
            // Popping returns to roster so that the departments block, if any, becomes a sibling
            // of accounts and not a child of it.
            builder.popCurrentElement();
        }

        // Department entries carry the name as an attribute, which ImmutableMap rejects if null,
        // and the description as optional child text.
        if(departments != null && !departments.isEmpty()) {
            builder.createChildAndPush("departments",null);
            departments.forEach(department -> {
                // Each department is pushed and then popped, so its description nests inside it
                // and the next department lands beside it.
                builder.createChildAndPush("department", ImmutableMap.of(
                    "name",department.getName()
                )).createChildIfNotNull("description",department.getDescription())
                .popCurrentElement();
            });
        }

        // The root element is the iq, whatever element is current on the builder's stack at this
        // point.
        Element rootElement = builder.getRootElement();;
        // IQ.create wraps the built element in a jaxmpp IQ; the cast is needed because the factory
        // is declared to return a broader stanza type.
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a roster delete command that names only the roster to remove; type set and a fresh
     * random id, as in every roster command here.
     */
    public static IQ createDeleteRosterStanza(JID from, BareJID to, BareJID rosterJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type", "set",
                "from", from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        ))
        .createChildAndPush("roster", ImmutableMap.of(
                "command","delete",
                "xmlns",AGENT_MANAGER_XMLNS
        ))
        .createChild("name", rosterJid.toString(),null);

        // Root element is the iq, even though roster is still pushed.
        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Sends the new scheduler algorithm as its enum name; unlike the create command the value is
     * required, so a null algorithm throws on name().
     */
    public static IQ createChangeRosterSchedulerAlgorithmStanza(JID from,BareJID to,AgentSchedulerAlgorithm algorithm) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type","set",
                "from",from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        )).createChildAndPush("roster", ImmutableMap.of(
                "command", "change-scheduler-algorithm",
                "xmlns",AGENT_MANAGER_XMLNS
        )).createChild("algorithm",algorithm.name(),null);

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a leave-chat request whose payload has no children; the sender and target JIDs are
     * all the information the agent manager receives.
     */
    public static IQ createAgentLeaveChatStanza(JID from, BareJID to) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq",ImmutableMap.of(
                "type","set",
                "from",from.toString(),
                "to",to.toString(),
                "id",UUID.randomUUID().toString()
        ))
        .createChild("leave-chat",ImmutableMap.of(
            "xmlns",AGENT_MANAGER_XMLNS
        ));

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds the roster list query; it is the one roster command sent with type get, because it
     * reads without changing anything.
     */
    public static IQ createGetRosterListCommandStanza(JID from,BareJID to) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type","get",
                "from",from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        ))
                .createChild("roster", ImmutableMap.of(
                        "command","list",
                        "xmlns",AGENT_MANAGER_XMLNS
                ));

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds the addusers command. It encodes each account the same way as the create command: one
     * account element with jid and role attributes.
     */
    public static IQ createAddNewUsersToRosterStanza(JID from,BareJID to, List<XmppAccount> accounts) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type","set",
                "from",from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        ))
        .createChildAndPush("roster", ImmutableMap.of(
                "command","addusers",
                "xmlns",AGENT_MANAGER_XMLNS
        ));

        // With a null or empty list the roster element is sent with no accounts child at all.
        if(accounts != null && !accounts.isEmpty()) {
            builder.createChildAndPush("accounts",null);
            accounts.forEach(xmppAccount -> {
                builder.createChild("account", ImmutableMap.of(
                        "jid",xmppAccount.getBareJID().toString(),
                        "role",xmppAccount.getRole().name()
                ));
            });
        }

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds the adddeps command using the same department encoding as roster creation: a name
     * attribute plus an optional description child.
     */
    public static IQ createAddNewDepartmentsToRosterStanza(JID from, BareJID to, List<Department> departments) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type", "set",
                "from", from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        ))
                .createChildAndPush("roster", ImmutableMap.of(
                        "command", "adddeps",
                        "xmlns", AGENT_MANAGER_XMLNS
                ));

        // A null or empty department list produces a bare roster element with no departments
        // block.
        if (departments != null && !departments.isEmpty()) {
            builder.createChildAndPush("departments", null);
            departments.forEach(department -> {
                builder.createChildAndPush("department", ImmutableMap.of(
                        "name", department.getName()
                )).createChildIfNotNull("description", department.getDescription())
                        .popCurrentElement();
            });
        }

        Element rootElement = builder.getRootElement();
        return (IQ) IQ.create(rootElement);
    }

    /**
     * Builds the assigndeps command from a map of user JID to the set of department names assigned
     * to that user.
     */
    public static IQ createAssignUsersToDepartmentStanza(JID from, BareJID to, Map<String,Set<String>> assignments) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.of(
                "type", "set",
                "from", from.toString(),
                "to", to.toString(),
                "id", UUID.randomUUID().toString()
        ))
                .createChildAndPush("roster", ImmutableMap.of(
                        "command", "assigndeps",
                        "xmlns", AGENT_MANAGER_XMLNS
                ));

        // For example, a map holding one JID mapped to two department names yields one assign
        // element carrying that jid attribute, with two department children whose text is the
        // names.
        if (assignments != null && !assignments.isEmpty()) {
            builder.createChildAndPush("assignments", null);
            // Iteration order of the assign elements follows the map's own iteration order; a null
            // JID key is rejected by ImmutableMap, and a null set fails at deps.forEach.
            assignments.forEach((jid,deps) -> {
                builder.createChildAndPush("assign",ImmutableMap.of(
                        "jid",jid
                ));
                // An empty set still emits its assign element, just with no department children.
                deps.forEach(department -> {
                    builder.createChild("department",department,null);
                });
                // Pop back to assignments so that the next user's assign element is a sibling and
                // not nested inside this one.
                builder.popCurrentElement();
            });
        }

        Element rootElement = builder.getRootElement();
        return (IQ) IQ.create(rootElement);
    }

    /**
     * One builder serves both accepting and rejecting an offer: the payload element's name comes
     * from OfferAction, and the offer being answered travels in its id attribute.
     */
    public static IQ createAgentAcceptOrRejectOfferStanza(BareJID rosterJid, JID agentJid,OfferAction offerAction,String offerId) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq", ImmutableMap.of(
                "to",rosterJid.toString(),
                "from",agentJid.toString(),
                "id",UUID.randomUUID().toString(),
                "type","set"
        )).createChildAndPush(offerAction.getXmlElementName(), ImmutableMap.of(
            "id",offerId,
            "xmlns",AGENT_MANAGER_XMLNS
        ));

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds an agent availability presence with no type attribute. The show element carries the
     * Presence.Show constant name, and agent-status is pushed so that the optional max-chats value
     * nests inside it.
     */
    public static Presence createAgentChangePresenceStanza(JID agentJid, BareJID rosterJid,Presence.Show presence,Integer maxChats) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("presence",ImmutableMap.of(
                "from",agentJid.toString(),
                "to",rosterJid.toString(),
                "id",UUID.randomUUID().toString()
        )).createChild("show",presence.name(),null)
        .createChildAndPush("agent-status",ImmutableMap.of(
                "xmlns",AGENT_MANAGER_XMLNS
        )).createChildIfNotNull("max-chats",maxChats == null ? null : Integer.toString(maxChats));

        Element rootElement = builder.getRootElement();
        return (Presence) Presence.create(rootElement);
    }

    /**
     * Builds the unavailable presence used to leave a multi-user room: the target is the room
     * occupant address, formed by appending a slash and the nickname to the bare room JID.
     */
    public static Presence createUnavailablePresenceStanza(JID agentJid, BareJID roomJid , String nickname) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("presence",ImmutableMap.of(
                "from",agentJid.toString(),
                "to",roomJid.toString() + "/" + nickname,
                "id",UUID.randomUUID().toString(),
                "type","unavailable",
                "xmlns","jabber:client"
        ));

        Element rootElement = builder.getRootElement();
        // Prints the serialized stanza to standard output on every call before it is wrapped.
        System.out.println(rootElement.getAsString());
        return (Presence) Presence.create(rootElement);

    }

    /**
     * Builds a join-queue request that carries the client and room-owner JIDs as extra attributes
     * on the iq root, beside to and from. The builder form of ImmutableMap is used for these six
     * entries; like of, it rejects null values.
     */
    public static IQ createClientRequestMucRoomStanza(BareJID to, JID clientJid,JID userJid, BareJID roomOwnerJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq", ImmutableMap.builder()
                .put("to",to.toString())
                .put("from",clientJid.toString())
                .put(CLIENT_JID,userJid.toString())
                .put(ROOM_OWNER_JID,roomOwnerJid.toString())
                .put("type","set")
                .put("id",UUID.randomUUID().toString())
        .build())
        .createChildAndPush("join-queue", ImmutableMap.of(
                "xmlns",USER_MANAGER_XMLNS
        ));

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    // Adds an explicit attribute chatroom-jid so the user-manager can use it as-is.
    public static IQ createClientRequestMucRoomStanza(BareJID to, JID clientJid,JID userJid, BareJID roomOwnerJid, String chatroomJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq", ImmutableMap.builder()
                .put("to",to.toString())
                .put("from",clientJid.toString())
                .put(CLIENT_JID,userJid.toString())
                .put("chatroom-jid", chatroomJid)
                .put(ROOM_OWNER_JID,roomOwnerJid.toString())
                .put("type","set")
                .put("id",UUID.randomUUID().toString())
                .build())
                .createChildAndPush("join-queue", ImmutableMap.of(
                        "xmlns",USER_MANAGER_XMLNS
                ));
        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a disco items query against a room. It sets no from attribute and takes the room
     * address as a plain string, used unchanged as the to attribute.
     */
    public static IQ createChatroomDiscoStanza(String chatroomJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq",ImmutableMap.builder()
                .put("type","get")
                .put("to",chatroomJid)
                .put("id",UUID.randomUUID().toString())
        .build())
        .createChildAndPush("query",ImmutableMap.of(
                "xmlns",DISCO_ITEMS
        ));

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);

    }

    /**
     * Builds an invite-agent request. The optional agent-jid and except-agent-jid elements are
     * written only when non-null. The room, client JID, client id and session id are always
     * written. The department is optional.
     */
    public static IQ createInviteAgentStanza(BareJID rosterJid, BareJID agentJid, JID from, JID clientJid, BareJID roomJid, String clientId, String sessionId, String department, BareJID exceptAgentJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq", ImmutableMap.of(
                "to",rosterJid.toString(),
                "from",from.toString(),
                "type","set",
                "id",UUID.randomUUID().toString()
        )).createChildAndPush("invite-agent",ImmutableMap.of(
                "xmlns",AGENT_MANAGER_XMLNS
        )).createChildIfNotNull("agent-jid",agentJid==null ? null : agentJid.toString())
        .createChildIfNotNull("except-agent-jid",exceptAgentJid==null ? null : exceptAgentJid.toString())
        .createChild("roomid",roomJid.toString(),null)
        .createChild("client-jid",clientJid.toString(),null)
        .createChild("client-id", clientId,null)
        .createChild("session-id", sessionId,null)
        .createChildIfNotNull("department",department);

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Same invite as the overload above, but the literal null passed for except-agent-jid means
     * that element is never emitted.
     */
    public static IQ createInviteAgentStanza(BareJID rosterJid,BareJID agentJid,JID from,JID clientJid, BareJID roomJid,String clientId, String sessionId, String department) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq", ImmutableMap.of(
                "to",rosterJid.toString(),
                "from",from.toString(),
                "type","set",
                "id",UUID.randomUUID().toString()
        )).createChildAndPush("invite-agent",ImmutableMap.of(
                "xmlns",AGENT_MANAGER_XMLNS
        )).createChildIfNotNull("agent-jid",agentJid==null ? null : agentJid.toString())
        .createChildIfNotNull("except-agent-jid",null)
        .createChild("roomid",roomJid.toString(),null)
        .createChild("client-jid",clientJid.toString(),null)
        .createChild("client-id", clientId,null)
        .createChild("session-id", sessionId,null)
        .createChildIfNotNull("department",department);

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a multi-user chat owner request that destroys the room: iq, then query, then destroy,
     * then reason, each pushed one level deeper, with the destroy jid attribute repeating the
     * room's own JID.
     */
    public static IQ createDestroyRoomStanza(JID from, BareJID roomJid,String reason) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq",ImmutableMap.of(
                "to",roomJid.toString(),
                "from",from.toString(),
                "type","set",
                "id",UUID.randomUUID().toString()
        )).createChildAndPush("query",ImmutableMap.of(
                "xmlns",MUC_OWNER
        )).createChildAndPush("destroy",ImmutableMap.of(
                "jid",roomJid.toString()
        )).createChildAndPush("reason",reason,null);

        Element rootElement = builder.getRootElement();

        return (IQ)IQ.create(rootElement);

    }

    /**
     * Builds an agent broadcast creation request whose payload holds a departments list followed
     * by the title, text, timestamp, priority and agent-jid children.
     */
    public static IQ createAgentBroadcastMessage(BareJID to, JID from, String title, String text, long timestamp, int priority, String agentJid, String[] departments) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq",ImmutableMap.of(
            "to",to.toString(),
            "from",from.toString(),
            "type","set",
            "id",UUID.randomUUID().toString()
        )).createChildAndPush("agent-broadcast-message",ImmutableMap.of(
            "xmlns",AGENT_MANAGER_XMLNS,
            "type","create"
        ))
        .createChildAndPush("departments", null)
                .createChildren("id", departments)
                .popCurrentElement()
        .createChild("title",title,null)
        .createChild("text",text,null)
        .createChild("timestamp",String.valueOf(timestamp),null)
        .createChild("priority",String.valueOf(priority),null)
        .createChild("agent-jid",agentJid,null);

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }


    /**
     * Builds a plain availability presence whose show text is the Presence.Show constant name;
     * unlike the agent variant it has no agent-status extension.
     */
    public static Presence createPresenceStanza(BareJID toJID,JID fromJID,Presence.Show show) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("presence",ImmutableMap.of(
                "to", toJID.toString(),
                "from",fromJID.toString(),
                "id",UUID.randomUUID().toString(),
                "xmlns","jabber:client"
        )).createChild("show",show.name(),null);


        Element rootElement = builder.getRootElement();
        return (Presence) Presence.create(rootElement);
    }

    /**
     * Builds a groupchat message that carries user metadata. The JSON is wrapped in CDATA markers
     * and placed as the text of a data element typed user-meta, next to a body element.
     */
    public static Message createMetaDataStanza(JID from, BareJID roomJid,String metaDataAsJSON) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("message", ImmutableMap.of(
            "to",roomJid.toString(),
            "from",from.toString(),
            "xmlns","jabber:client",
            "type","groupchat",
            "id",UUID.randomUUID().toString()
        )).createChild("body",null)
        .createChild("data","<![CDATA["+ metaDataAsJSON + "]]>",ImmutableMap.of(
            "type","user-meta"
        ));

        Element rootElement = builder.getRootElement();

        return (Message) Message.create(rootElement);
    }

    /**
     * Announces a bot joining the room through a data element typed bot-joined that carries the
     * session id as an attribute; ImmutableMap makes a null session id throw.
     */
    public static Message createTBotJoinedStanza(JID from, BareJID roomJid,String sessionId) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("message", ImmutableMap.of(
                "to",roomJid.toString(),
                "from",from.toString(),
                "xmlns","jabber:client",
                "type","groupchat",
                "id",UUID.randomUUID().toString()
        )).createChild("body",null)
          .createChild("data", ImmutableMap.of(
            "type","bot-joined",
            "session-id", sessionId
        ));

        Element rootElement = builder.getRootElement();
        return (Message) Message.create(rootElement);

    }

    // variant with history payload
    public static Message createTBotJoinedHistoryStanza(JID from, BareJID roomJid, String sessionId, String history) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("message", ImmutableMap.of(
                "to", roomJid.toString(),
                "from", from.toString(),
                "xmlns", "jabber:client",
                "type", "groupchat",
                "id", UUID.randomUUID().toString()
        )).createChild("body", null)
          .createChild("data", ImmutableMap.of(
                "type", "bot-joined",
                "session-id", sessionId
          ))
          .createChild("history", "<![CDATA[" + history + "]]>", ImmutableMap.of(
                "type", "history"
          ));
        Element rootElement = builder.getRootElement();
        return (Message) Message.create(rootElement);
    }

    /**
     * Builds a check-user request to the user manager in which the queried user JID is the text
     * content of the check-user element, not an attribute.
     */
    public static IQ createCheckUserAccountStanza(BareJID to, JID fromJid, String userJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("iq",ImmutableMap.builder()
                .put("type","set")
                .put("to",to.toString())
                .put("from",fromJid.toString())
                .put("id",UUID.randomUUID().toString())
                .build())
        .createChildAndPush("check-user",userJid, ImmutableMap.of(
                "xmlns",USER_MANAGER_XMLNS
        ));;

        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a list-agents query whose two filters are optional: with null or empty states and a
     * null flag, the roster element is sent with no children.
     */
    public static IQ createListRosterAgentsStanza(BareJID to, JID fromJid, Set<AgentState> states, Boolean canHandleMoreChats) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        String statesParam = null;
        // Boolean.toString gives the text "true" or "false", so a null flag is the only way to
        // leave the available element out.
        String availableParam = canHandleMoreChats == null ? null : canHandleMoreChats.toString();
        if(states != null && !states.isEmpty()) {
            // States are joined by commas in the set's iteration order: two states A and B become
            // "A,B", and a single state produces no comma.
            statesParam = states.stream().map(state -> state.toString()).collect(Collectors.joining(","));
        }
        builder.createAndPush("iq",ImmutableMap.of(
                "type","get",
                "to",to.toString(),
                "from",fromJid.toString(),
                "id",UUID.randomUUID().toString()
        )).createChildAndPush("roster",ImmutableMap.of(
            "command","list-agents",
            "xmlns",AGENT_MANAGER_XMLNS
        )).createChildIfNotNull("state",statesParam)
        .createChildIfNotNull("available",availableParam);


        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Returns a standalone order element rather than a stanza, for a caller to attach elsewhere;
     * both the value and groupId attributes must be non-null.
     */
    public static Element createOrderSubElement(String groupId, String value) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder<>(new TigaseClientXmlDomBuilder());
        builder.createAndPush("order", ImmutableMap.of(
                "value", value,
                "groupId", groupId
        ));
        return builder.getRootElement();
    }

    /**
     * Returns a standalone collapsed element whose value attribute is "true" or "false".
     */
    public static Element createCollapsedPreviousCardElement(boolean collapsed) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder<>(new TigaseClientXmlDomBuilder());
        builder.createAndPush("collapsed", ImmutableMap.of(
                "value", Boolean.toString(collapsed)
        ));
        return builder.getRootElement();
    }

    /**
     * Builds a groupchat message through the jaxmpp Message API directly instead of the XML
     * builder; the bare room JID is turned into a JID and given a fresh random id.
     */
    public static Message createMucMessage(String body, BareJID roomJid) throws JaxmppException {
        Message message = Message.createMessage();
        message.setBody(body);
        message.setType(StanzaType.groupchat);
        message.setTo(JID.jidInstance(roomJid));
        message.setId(UUID.randomUUID().toString());
        return message;
    }

    /**
     * String overload that also sets an explicit from; both strings are parsed by JID.jidInstance.
     */
    public static Message createMucMessage(String body, String roomJid, String from) throws JaxmppException {
        Message message = Message.createMessage();
        message.setBody(body);
        message.setType(StanzaType.groupchat);
        message.setFrom(JID.jidInstance(from));
        message.setTo(JID.jidInstance(roomJid));
        message.setId(UUID.randomUUID().toString());
        return message;
    }

    /**
     * Builds a one-to-one chat message with a subject; it is created through Message.create()
     * rather than createMessage(), unlike the groupchat builders above.
     */
    public static Message createChatMessage(String body, JID toJID, String subject) throws JaxmppException {
        Message message = Message.create();
        message.setSubject(subject);
        message.setBody(body);
        message.setTo(toJID);
        message.setId(UUID.randomUUID().toString());
        message.setType(StanzaType.chat);
        return message;
    }

    /**
     * Starts from an empty-body groupchat message and appends a data element typed agent-present
     * that holds the agent's JID, so the room receives the agent identity as data and not as
     * visible text.
     */
    public static Message createMessageWithAgentJid(JID agentJid, BareJID roomJid) throws JaxmppException {
        Message message =createMucMessage("", roomJid);
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("data", ImmutableMap.of(
                "type", "agent-present",
                "jid", agentJid.toString()
        ));
        Element agent = builder.getRootElement();
        message.addChild(agent);
        return message;
    }

    /**
     * Builds an offer cancellation, with the offer id set as an attribute on the pushed
     * offer-cancel element.
     */
    public static IQ createCancelOfferStanza(BareJID rosterJid, JID from, String offerId) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());
        builder.createAndPush("iq",ImmutableMap.of(
                "to", rosterJid.toString(),
                "from", from.toString(),
                "type", "set",
                "id", UUID.randomUUID().toString()
        )).createChildAndPush("offer-cancel",ImmutableMap.of(
                "xmlns", AGENT_MANAGER_XMLNS
        ))
        .setAttribute("id", offerId);
        Element rootElement = builder.getRootElement();
        return (IQ)IQ.create(rootElement);
    }

    /**
     * Builds a groupchat message that carries an agents-busy-animation element, typed with the
     * same name, after an empty-looking body.
     */
    public static Message createAgentsBusyAnimationStanza(JID from, BareJID roomJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("message", ImmutableMap.of(
                "to",roomJid.toString(),
                "from",from.toString(),
                "xmlns","jabber:client",
                "type","groupchat",
                "id",UUID.randomUUID().toString()
        )).createChild("body",null)
                .createChild("agents-busy-animation", ImmutableMap.of(
                        "type","agents-busy-animation"
                ));

        Element rootElement = builder.getRootElement();

        return (Message) Message.create(rootElement);
    }

    /**
     * Builds a groupchat delivery report in which a data element typed delivery-status wraps a
     * delivery child carrying the message id and status. Unlike the other message builders, no id
     * attribute is set on the message itself.
     */
    public static Message createDeliveryStatusStanza(String messageId, DeliveryStatus deliveryStatus, JID from, BareJID roomJid) throws JaxmppException {
        XmlBuilder<Element> builder = new XmlBuilder(new TigaseClientXmlDomBuilder());

        builder.createAndPush("message", ImmutableMap.of(
                "to",roomJid.toString(),
                "from",from.toString(),
                "xmlns","jabber:client",
                "type","groupchat"
        )).createChild("body",null)
                .createChildAndPush("data", ImmutableMap.of(
                        "type","delivery-status"
                ))
                .createChild("delivery", ImmutableMap.of(
                                            "message-id", messageId,
                        "status", deliveryStatus.toString()
                                    ));

        Element rootElement = builder.getRootElement();

        return (Message) Message.create(rootElement);
    }

}
