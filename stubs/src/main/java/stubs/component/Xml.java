// Stand-in for the product's own XMPP server components (agent manager, user manager): a tiny XML element
// tree for the stanzas they read and write, parsed from a StAX reader and written as text.
package stubs.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class Xml {
    final String name;
    final String ns;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Xml> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    Xml(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    /** Leaves the attribute out when the value is null. */
    Xml attr(String key, String value) {
        if (value != null) {
            attrs.put(key, value);
        }
        return this;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    /** Adds a child in the namespace of this element and returns the child. */
    Xml add(String childName) {
        return add(childName, ns);
    }

    Xml add(String childName, String childNs) {
        Xml child = new Xml(childName, childNs);
        children.add(child);
        return child;
    }

    /** Adds a text child unless the text is null; returns this element. */
    Xml addText(String childName, String value) {
        if (value != null) {
            add(childName).text.append(value);
        }
        return this;
    }

    Xml first(String childName) {
        for (Xml child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    Xml first() {
        return children.isEmpty() ? null : children.get(0);
    }

    /** Trimmed text of the named child, or null when the child is absent or empty. */
    String value(String childName) {
        Xml child = first(childName);
        String v = child == null ? "" : child.text.toString().trim();
        return v.isEmpty() ? null : v;
    }

    /** Reads the element the reader stands on (START_ELEMENT) up to its end. */
    static Xml read(XMLStreamReader r) throws XMLStreamException {
        Xml e = new Xml(r.getLocalName(), r.getNamespaceURI());
        for (int i = 0; i < r.getAttributeCount(); i++) {
            e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        }
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                e.children.add(read(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                e.text.append(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                return e;
            } else if (ev == XMLStreamConstants.END_DOCUMENT) {
                throw new XMLStreamException("stream ended inside <" + e.name + ">");
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, ComponentConnection.STREAM_NS);
        return sb.toString();
    }

    private void write(StringBuilder sb, String parentNs) {
        sb.append('<').append(name);
        if (ns != null && !ns.equals(parentNs)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        attrs.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
        if (children.isEmpty() && text.length() == 0) {
            sb.append("/>");
            return;
        }
        sb.append('>').append(escape(text.toString()));
        for (Xml child : children) {
            child.write(sb, ns);
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
