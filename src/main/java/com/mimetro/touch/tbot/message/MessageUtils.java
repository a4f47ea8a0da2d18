/*
 * Provides static helpers for the touch card messages and for ChatScript input. There are helpers
 * that wrap text in CDATA markers or strip them, find or create child elements, and read and write
 * attributes, plus Jackson helpers. Two of them rewrite content for ChatScript.
 * correctValue4ChatScript percent-encodes selected characters, and getJsonAsString4ChatScript
 * rewrites a JSON object with lower-cased keys and fixed separators. The class holds no state
 * beyond its logger and constants.
 */
package com.mimetro.touch.tbot.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MessageUtils {

    private static final Logger log = LoggerFactory.getLogger(MessageUtils.class);

    public static final String CDATA_PREFIX = "<![CDATA[";
    public static final String CDATA_SUFFIX = "]]>";
    public static final String BETWEEN_KEY_AND_VALUE = "\": ";
    public static final String BETWEEN_PAIRS = ", ";


    /**
     * The content is joined as plain text, with no escaping. For example, "x" gives
     * "<![CDATA[x]]>".
     */
    public static String createCDataElement(String content) throws XMLException {
            return CDATA_PREFIX + content + CDATA_SUFFIX;
    }

    /**
     * Removes every occurrence of both markers anywhere in the text, not only at the ends.
     */
    public static String clearCDATAAttribute(String content) {
            return content.replace(CDATA_PREFIX, "").replace(CDATA_SUFFIX, "");
    }

    /**
     * The new child is appended to the parent even when the parent already has a child with the
     * same name.
     */
    public static Element createElementWithJsonValue(String elementName, String json, Element parentElement) throws XMLException {
        Element element = ElementFactory.create(elementName);
        element.setValue(createCDataElement(json));
        parentElement.addChild(element);
        return element;
    }

    /**
     * Undoes only &lt;, &gt; and &quot;; every other entity, &amp; included, is left as is.
     */
    public static String correctXML (String line) {
        return line.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
    }

    /**
     * Each listed character is replaced by '%' and its upper-case hex code. For example, "a b"
     * gives "a%20b", '"' gives %22 and '_' gives %5F. All of these codes are below 0x80, so each
     * one is two digits.
     */
    public static String correctValue4ChatScript(String value) {
        StringBuilder sb = new StringBuilder();
        for (char inputChar : value.toCharArray()) {
            switch (inputChar) {
                case '\"':
                case '<': case '>': case '/': case '?': case '_':
                case ' ': case '[': case ']': case '{': case '}':
                case '(': case ')': case '~': case '!': case '&':
                case ':':
                    sb.append('%');
                    sb.append(Integer.toHexString(inputChar).toUpperCase());
                    break;
                default: sb.append(inputChar);
            }
        }
        return sb.toString();
    }

    /**
     * Every key is lower-cased and followed by "\": ", and pairs are separated by ", ". For
     * example, {"A":1,"B":[2,{"C":"x"}]} gives {"a": 1, "b": [2, {"c": "x"}]}. Nested objects are
     * handled recursively, while other values are written with toString as JSON text.
     */
    public static String getJsonAsString4ChatScript (JsonNode rootNode) {
        StringBuilder corrected = new StringBuilder();
        corrected.append('{');
        Iterator<Map.Entry<String, JsonNode>> it = rootNode.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            corrected.append('"').append(entry.getKey().toLowerCase()).append(BETWEEN_KEY_AND_VALUE);
            JsonNode value = entry.getValue();
            JsonNodeType childType = value.getNodeType();
            switch (childType) {
                case OBJECT: corrected.append(getJsonAsString4ChatScript(value));
                    break;
                case ARRAY:
                    ArrayNode an = (ArrayNode)value;
                    Iterator<JsonNode> it2 = an.elements();
                    corrected.append('[');
                    while (it2.hasNext()) {
                        // Each element gets a trailing separator; the last one is cut off below.
                        // Objects are rebuilt; any other element is written as its JSON text.
                        JsonNode element = it2.next();
                        corrected.append(element.isObject() ? getJsonAsString4ChatScript(element) : element.toString()).append(BETWEEN_PAIRS);
                    }
                    // The last ", " is cut after the elements. An empty array never appends one,
                    // so it stays "[]".
                    removeTailDelimiter(corrected, BETWEEN_PAIRS);
                    corrected.append(']');
                    break;

                default: corrected.append(entry.getValue().toString());
            }
            corrected.append(BETWEEN_PAIRS);
        }
        // For an object with no fields, nothing is removed, and the result is "{}".
        removeTailDelimiter(corrected, BETWEEN_PAIRS);
        corrected.append('}');
        return corrected.toString();
    }

    /**
     * Shortens the builder only when it currently ends with the delimiter.
     */
    private static void removeTailDelimiter(StringBuilder stringBuilder, String delimiter) {
        if (stringBuilder.toString().endsWith(delimiter))
            stringBuilder.setLength(stringBuilder.length() - BETWEEN_PAIRS.length());
    }

    /**
     * Strips the quote character from both ends only when it appears at both ends. For example,
     * with '"', the text "\"abc\"" becomes abc, while "\"abc" is returned unchanged.
     */
    private static String getStringWOQuotes (String value, char quote) {
        int lastCharPos =  value.length() - 1;
        if (value.charAt(0) == quote && value.charAt(lastCharPos) == quote) {
            return value.substring(1, lastCharPos);
        } else {
            return value;
        }
    }

    public static boolean messageContainsElement(Message message, String element) throws XMLException {
        return getElement(message, element) != null;
    }

    /**
     * Reuses the first child with this name when there is one. Otherwise it appends a new child
     * and returns the element that addChild gives back.
     */
    public static Element addMessageElement(Element message, String name) throws XMLException {
        Element element = message.getFirstChild(name);
        if (element != null) {
            return element;
        }

        element = ElementFactory.create(name);
        return message.addChild(element);
    }

    public static Element getElement(Message message, String element) throws XMLException {
        return message.getFirstChild(element);
    }

    public static void setElementAttribute(Element element, String attrName, String attrValue) throws XMLException {
        element.setAttribute(attrName, attrValue);
    }

    /**
     * Sets the attribute on the first child named element only.
     */
    public static void setElementAttribute(Message message, String element, String attrName, String attrValue) throws XMLException {
        setElementAttribute(message.getFirstChild(element), attrName, attrValue);
    }

    public static String getElementAttribute(Element element, String attrName) throws XMLException {
        return element.getAttribute(attrName);
    }

    public static String getElementAttribute(Message message, String element, String attrName) throws XMLException {
        return getElementAttribute(message.getFirstChild(element), attrName);
    }

    /**
     * Creates a new ObjectMapper on every call and converts the object to a tree with Jackson's
     * bean mapping.
     */
    public static JsonNode getJsonFromObject(Object object) {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.valueToTree(object);
    }
}
