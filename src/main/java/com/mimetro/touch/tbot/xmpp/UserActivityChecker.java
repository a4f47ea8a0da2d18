/*
 * Background thread that polls registered bot clients after each sleep period. Each pass drops
 * clients that waited too long for a reconnect or are no longer connected, sends connected clients
 * an idle command counting down toward the inactivity limit, and kicks agents once the client has
 * been gone longer than the agent wait time.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.tbot.BotStatus;
import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.config.TBotClientConfigBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserActivityChecker extends Thread {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private TBotClientConfigBean config;

    /**
     * Concurrent map lets the loop remove entries while iterating and lets other threads register
     * clients meanwhile.
     */
    private ConcurrentHashMap<TBotKey, TbotClient> tbotClients = new ConcurrentHashMap<>();

    /**
     * Filled only in the constructor before start(), so the polling thread sees it fully built
     * despite being a plain HashMap.
     */
    private final Map<Integer, Integer> csCommand = new HashMap<>(3);

    private static final int CS_COMMAND_DELAY = 3;

    private UserActivityChecker(TBotClientConfigBean config) {
        this.config = config;
        csCommand.put(3, 1);
        csCommand.put(2,  2);
        csCommand.put(1, 3);
        start();
    }

    /**
     * A connected client already stored under the key is kept and the new one ignored; a missing
     * or disconnected one is replaced.
     */
    void addTbotClient(TBotKey key, TbotClient tbotClient) {
        TbotClient tbot = getTbotClient(key);
        if (tbot == null || !tbot.isConnected()) {
            log.info("Adding tbot client to user activity checker");
            tbotClients.put(key, tbotClient);
        }
    }

    void removeTbotClient(TBotKey key) {
        log.info("Removing tbot client to user activity checker");
        tbotClients.remove(key);
    }

    public TbotClient getTbotClient(TBotKey key) {
        log.info("Getting tbot client from user activity checker");
        return tbotClients.get(key);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                sleep(config.getPeriodSleep());

                for (Map.Entry<TBotKey, TbotClient> tbotClientEntry : tbotClients.entrySet()) {
                    TbotClient tbotClient = tbotClientEntry.getValue();
                    // A client waiting for reconnect whose last activity is older than the tbot
                    // wait timeout is dropped and disconnected; continue skips the checks below.
                    if (tbotClient.getBotStatus() == BotStatus.WAITING_FOR_CLIENT_RECONNECT
                        && System.currentTimeMillis() - tbotClient.getLastActivityTime()
                        > getTbotWaitingClient(tbotClient)) {
                        removeTbotClient(tbotClientEntry.getKey());
                        tbotClient.disconnect();
                        log.info("Bot status WAITING_FOR_CLIENT_RECONNECT disconnect");
                        continue;
                    }
                    if (tbotClient.isConnected()) {

                        // -1 marks no recorded activity, so such clients get no idle command or
                        // agent kick.
                        if (tbotClient.getLastActivityTime() != -1) {
                            final long currentTime = System.currentTimeMillis();
                            final long inactivityTime = currentTime - tbotClient.getLastActivityTime();
                            final long lastIdleCommandTimeDiff = currentTime - tbotClient.getLastIdleCommandTime();
                            final long clientLeft = currentTime - tbotClient.getClientLeaveTime();
                            log.debug("room " + tbotClient.getRoomJid()
                                    + " -> inactivityTime=" + getFormattedTime(inactivityTime));

                            if (lastIdleCommandTimeDiff >= config.getPeriodCommand()) {
                                tbotClient.sendIdleCommand(getCSCommand(inactivityTime));
                            }

                            // The -1 check matters because a -1 leave time makes clientLeft
                            // roughly the current epoch time, which would always pass the timeout.
                            if (clientLeft >= getAgentWaitingClient(tbotClient)
                                    && tbotClient.getClientLeaveTime() != -1) {
                                tbotClient.kickAgents(tbotClient.getRoom());
                            }
                        }
                    } else {
                        removeTbotClient(tbotClientEntry.getKey());
                    }
                }
            } catch (InterruptedException ex) {
                // sleep clears the interrupt flag when it throws, so it is set again here to make
                // the loop condition stop.
                interrupt();
            } catch (Exception e) {
                // Any other error is logged and polling goes on, though the rest of this pass is
                // skipped.
                log.error(e.getMessage(), e);
            }
        }
    }

    private long getTbotWaitingClient(TbotClient tbotClient) {
        if (tbotClient.getTenantConfig() != null
                && tbotClient.getTenantConfig().getTbotWaitClientTimeoutMin() != null)
            return minToMls(tbotClient.getTenantConfig().getTbotWaitClientTimeoutMin());
        else return config.getPeriodUserReconnect();
    }

    private long getAgentWaitingClient(TbotClient tbotClient) {
        if (tbotClient.getTenantConfig() != null
                && tbotClient.getTenantConfig().getAgentWaitClientTimeoutMin() != null)
            return minToMls(tbotClient.getTenantConfig().getAgentWaitClientTimeoutMin());
        else  return minToMls(tbotClient.getAgentWaitClientTimeoutMin());
    }

    private long minToMls(long min) {
        return TimeUnit.MINUTES.toMillis(min);
    }

    private long mlsToMin(long mls) {
        return TimeUnit.MILLISECONDS.toMinutes(mls);
    }

    // Maps the minutes left before the inactivity limit to an idle command; otherwise the elapsed minutes are sent
    private long getCSCommand(long inactivityTime) {
        // Minutes truncate: with a 5-minute limit, 3 idle minutes leave 2 and send 2, 4 leave 1
        // and send 3; at 7 minutes nothing matches and 7 is sent.
        long min = mlsToMin(config.getPeriodInactivity()) - mlsToMin(inactivityTime);
        Integer command = csCommand.get((int) min);
        return command != null ? command : mlsToMin(inactivityTime);
    }

    private String getFormattedTime(long time) {
        // Hours wrap at 24: 90061000 ms, which is 25 h 1 min 1 s, prints as 01:01:01.
        long second = (time / 1000) % 60;
        long minute = (time / (1000 * 60)) % 60;
        long hour   = (time / (1000 * 60 * 60)) % 24;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public long getPeriodInactivity(TbotClient tbotClient) {
        // Uses the tenant's tbot wait-client minutes when set, like getTbotWaitingClient, but
        // otherwise falls back to the global inactivity period.
        if (tbotClient.getTenantConfig() != null
                && tbotClient.getTenantConfig().getTbotWaitClientTimeoutMin() != null)
            return minToMls(tbotClient.getTenantConfig().getTbotWaitClientTimeoutMin());
        else  return config.getPeriodInactivity();
    }
}
