// Stand-in for the product's own XMPP server components (agent manager, user manager): one external
// component connection (XEP-0114, jabber:component:accept) to the XMPP server, reconnecting when it drops.
package stubs.component;

import stubs.StandIn;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BiConsumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

final class ComponentConnection implements Runnable {
    static final String STREAM_NS = "jabber:component:accept";

    final String domain;
    private final String host;
    private final int port;
    private final String secret;
    private final BiConsumer<ComponentConnection, Xml> handler;
    private Writer out;

    ComponentConnection(String domain, String host, int port, String secret, BiConsumer<ComponentConnection, Xml> handler) {
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.secret = secret;
        this.handler = handler;
    }

    void start() {
        Thread t = new Thread(this, "component-" + domain);
        t.start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                session();
            } catch (Exception e) {
                StandIn.log(domain + ": " + e);
            }
            synchronized (this) {
                out = null;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void session() throws Exception {
        try (Socket socket = new Socket(host, port)) {
            Writer w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            w.write("<?xml version='1.0'?><stream:stream xmlns='" + STREAM_NS
                    + "' xmlns:stream='http://etherx.jabber.org/streams' to='" + domain + "'>");
            w.flush();
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader r = factory.createXMLStreamReader(socket.getInputStream(), "UTF-8");
            while (r.next() != XMLStreamConstants.START_ELEMENT) {
                // skips the XML declaration
            }
            // handshake = hex SHA-1 of the stream id the server gave followed by the shared secret
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((r.getAttributeValue(null, "id") + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            w.write("<handshake>" + hex + "</handshake>");
            w.flush();
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) {
                    throw new EOFException("stream closed by server");
                }
                if (ev != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                Xml stanza = Xml.read(r);
                if (Boolean.getBoolean("component.trace")) {
                    StandIn.log(domain + " RECV " + stanza);
                }
                if (stanza.name.equals("handshake")) {
                    synchronized (this) {
                        out = w;
                    }
                    StandIn.log(domain + ": connected");
                } else if (stanza.name.equals("error")) {
                    throw new IOException("stream error " + stanza);
                } else {
                    try {
                        handler.accept(this, stanza);
                    } catch (RuntimeException e) {
                        StandIn.log(domain + ": failed on " + stanza + ": " + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Stanzas written while the connection is down are dropped (and logged). */
    synchronized void send(Xml stanza) {
        String text = stanza.toString();
        if (Boolean.getBoolean("component.trace")) {
            StandIn.log(domain + " SEND " + text);
        }
        if (out == null) {
            StandIn.log(domain + ": not connected, dropped " + text);
            return;
        }
        try {
            out.write(text);
            out.flush();
        } catch (IOException e) {
            StandIn.log(domain + ": write failed: " + e);
        }
    }

    /** An iq reply addressed back to the sender of the request. */
    static Xml reply(Xml iq, String type) {
        return new Xml("iq", STREAM_NS).attr("type", type).attr("id", iq.attr("id"))
                .attr("from", iq.attr("to")).attr("to", iq.attr("from"));
    }

    /** An iq error reply with the given stanza error condition (RFC 6120). */
    static Xml error(Xml iq, String errorType, String condition) {
        Xml reply = reply(iq, "error");
        reply.add("error").attr("type", errorType).add(condition, "urn:ietf:params:xml:ns:xmpp-stanzas");
        return reply;
    }

    static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
