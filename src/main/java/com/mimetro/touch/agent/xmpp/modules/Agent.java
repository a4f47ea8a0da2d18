/*
 * Holds an XMPP address for an agent, plus a nested State enum of presence values whose fromString
 * turns unrecognised names into null instead of throwing.
 */
package com.mimetro.touch.agent.xmpp.modules;

import tigase.jaxmpp.core.client.JID;

public class Agent {

    private JID jid;

    public Agent() {}

    public Agent(JID jid) {
        this.jid = jid;
    }

    public JID getJid() {
        return jid;
    }

    public void setJid(JID jid) {
        this.jid = jid;
    }

    @Override
    public String toString() {
        return "Agent{" + "jid=" + jid + '}';
    }

    public static enum State {

        chat, away, xa, dnd;

        /**
         * Matching goes through valueOf, so it is exact and case-sensitive: "away" maps to away,
         * but "Away" gives null. A null argument makes valueOf throw NullPointerException, which
         * this method does not catch.
         */
        public static State fromString(String val) {
            try {
                return valueOf(val);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

    }
}
