package com.mimetro.touch.xmpp.agentmanager;

/**
 * name() gives the uppercase form; getXmlElementName() the element sent to the agent manager.
 */
public enum OfferAction {
    ACCEPT("accept"),
    REJECT("reject");

    private String xmlElementName;

    OfferAction(String xmlElementName) {
        this.xmlElementName = xmlElementName;
    }

    public String getXmlElementName() {
        return xmlElementName;
    }
}
