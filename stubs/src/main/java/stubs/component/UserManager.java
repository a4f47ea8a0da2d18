// Stand-in for the product's own user-manager XMPP component (usermanager.<domain>): hands out a MUC room
// on muc.<domain> to a client that asks with join-queue (namespace mimetro:touch:user-manager).
package stubs.component;

import stubs.StandIn;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class UserManager {
    static final String NS = "mimetro:touch:user-manager";
    private static final String ROOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /** Rooms handed out: room JID to the client JID that asked for it. */
    private final Map<String, String> rooms = new HashMap<>();

    synchronized void handle(ComponentConnection c, Xml stanza) {
        if (!stanza.name.equals("iq") || "result".equals(stanza.attr("type")) || "error".equals(stanza.attr("type"))) {
            return;
        }
        Xml query = stanza.first();
        if (query == null || !query.name.equals("join-queue") || !NS.equals(query.ns) || !"set".equals(stanza.attr("type"))) {
            c.send(ComponentConnection.error(stanza, "cancel", "feature-not-implemented"));
            return;
        }
        // ejabberd drops attributes it does not know from the iq (clientJid, roomOwnerJid, chatroom-jid), so the
        // sender stands for the client then
        String clientJid = stanza.attr("clientJid") != null ? stanza.attr("clientJid") : stanza.attr("from");
        // A room named by the caller is used as it is; otherwise a new unique name on muc.<domain>.
        String room = stanza.attr("chatroom-jid");
        if (room == null) {
            String mucDomain = "muc." + c.domain.substring(c.domain.indexOf('.') + 1);
            do {
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < 32; i++) {
                    name.append(ROOM_CHARS.charAt(random.nextInt(ROOM_CHARS.length())));
                }
                room = name + "@" + mucDomain;
            } while (rooms.containsKey(room));
        }
        rooms.put(room, clientJid);
        StandIn.log(c.domain + ": room " + room + " for " + clientJid);
        c.send(ComponentConnection.reply(stanza, "result").attr("dynamicRoomJid", room));
    }
}
