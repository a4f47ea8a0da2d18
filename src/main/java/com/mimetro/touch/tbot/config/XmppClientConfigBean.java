/*
 * A plain mutable settings holder for an XMPP client: a host, two ports, a domain, and reconnect,
 * executor-thread and retry values. Each value has an unvalidated getter and setter, and other
 * code fills and reads them.
 */
package com.mimetro.touch.tbot.config;

/**
 * No constructor sets anything, so an unset String reads as null and an unset number reads as 0.
 * For example, a port that was never assigned comes back as 0 rather than failing.
 */
public class XmppClientConfigBean {
    private String host;
    private int port;
    /**
     * This second port is stored separately from port, and nothing here links or checks the two,
     * so each must be set on its own.
     */
    private int port4bosh;
    private String xmppDomain;
    
    private int reconnectInterval;
    private int executorThreadsCount;
    private int connectRetryCount;
    /**
     * This is the only long-typed field. Its getter and setter keep the long type, so values
     * beyond the int range survive a round trip.
     */
    private long connectRetrySleepTimeMs;
    
    public String getHost() {
        return host;
    }
    
    public void setHost(String host) {
        this.host = host;
    }
    
    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public int getPort4bosh() {
        return port4bosh;
    }

    public void setPort4bosh(int port4bosh) {
        this.port4bosh = port4bosh;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }
    
    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    public int getExecutorThreadsCount() {
        return executorThreadsCount;
    }

    public void setExecutorThreadsCount(int executorThreadsCount) {
        this.executorThreadsCount = executorThreadsCount;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public void setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
    }

    public long getConnectRetrySleepTimeMs() {
        return connectRetrySleepTimeMs;
    }

    public void setConnectRetrySleepTimeMs(long connectRetrySleepTimeMs) {
        this.connectRetrySleepTimeMs = connectRetrySleepTimeMs;
    }
}
