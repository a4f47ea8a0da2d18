// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The element tree behind ElementFactory and the stanza parser. */
class DefaultElement implements Element {

	private final String name;
	private String xmlns;
	private String value;
	private DefaultElement parent;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Element> children = new ArrayList<>();

	DefaultElement(String name) {
		this.name = name;
	}

	@Override
	public Element addChild(Element child) throws XMLException {
		if (child instanceof DefaultElement) {
			((DefaultElement) child).parent = this;
		}
		children.add(child);
		return child;
	}

	@Override
	public Element findChild(String[] path) throws XMLException {
		if (path.length == 0 || !path[0].equals(name)) {
			return null;
		}
		Element current = this;
		for (int i = 1; i < path.length && current != null; i++) {
			current = current.getFirstChild(path[i]);
		}
		return current;
	}

	@Override
	public String getAsString() throws XMLException {
		final StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) throws XMLException {
		sb.append('<').append(name);
		if (xmlns != null && (parent == null || !xmlns.equals(parent.getXMLNS()))) {
			sb.append(" xmlns=\"").append(escape(xmlns)).append('"');
		}
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (value == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (value != null) {
			sb.append(escape(value));
		}
		for (Element child : children) {
			if (child instanceof DefaultElement) {
				((DefaultElement) child).write(sb);
			} else {
				sb.append(child.getAsString());
			}
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getAttribute(String attName) throws XMLException {
		if ("xmlns".equals(attName)) {
			return xmlns;
		}
		return attributes.get(attName);
	}

	@Override
	public List<Element> getChildren() throws XMLException {
		return new ArrayList<>(children);
	}

	@Override
	public List<Element> getChildren(String childName) throws XMLException {
		final List<Element> result = new ArrayList<>();
		for (Element child : children) {
			if (childName.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public Element getChildrenNS(String childName, String childXmlns) throws XMLException {
		for (Element child : children) {
			if (childName.equals(child.getName()) && childXmlns.equals(child.getXMLNS())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public Element getFirstChild() throws XMLException {
		return children.isEmpty() ? null : children.get(0);
	}

	@Override
	public Element getFirstChild(String childName) throws XMLException {
		for (Element child : children) {
			if (childName.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() throws XMLException {
		return value;
	}

	@Override
	public String getXMLNS() throws XMLException {
		if (xmlns != null) {
			return xmlns;
		}
		return parent == null ? null : parent.getXMLNS();
	}

	@Override
	public void removeAttribute(String attName) throws XMLException {
		if ("xmlns".equals(attName)) {
			xmlns = null;
		} else {
			attributes.remove(attName);
		}
	}

	@Override
	public void setAttribute(String attName, String attValue) throws XMLException {
		if ("xmlns".equals(attName)) {
			xmlns = attValue;
		} else if (attValue == null) {
			attributes.remove(attName);
		} else {
			attributes.put(attName, attValue);
		}
	}

	@Override
	public void setValue(String newValue) throws XMLException {
		this.value = newValue;
	}

	@Override
	public void setXMLNS(String newXmlns) throws XMLException {
		this.xmlns = newXmlns;
	}

	@Override
	public String toString() {
		try {
			return getAsString();
		} catch (XMLException e) {
			return "<" + name + "/>";
		}
	}
}
