/*
 * A nickname "agent-" plus a local part maps to that local part at the given domain.
 */
package com.mimetro.touch.xmpp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmppUtilsTest {

    @Test
    public void agentNicknameMapsBackToItsJid() {
        assertEquals("agent7@chat.example", XmppUtils.getJidFromNickName("agent-agent7", "chat.example"));
    }
}
