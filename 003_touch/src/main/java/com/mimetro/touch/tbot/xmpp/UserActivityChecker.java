/*
 * Runs a background thread that, every sleep period, sends idle commands to registered tbot
 * clients that are connected and have recorded activity, and drops clients that are disconnected.
 * Other threads add and remove clients in the same concurrent map while the loop iterates over it.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.tbot.TBotKey;
import com.mimetro.touch.tbot.config.UserActivityCheckerConfigBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the inactivity handler.
 * It periodically checks connected tbot clients and sends them idle commands while they are inactive.
 */
public class UserActivityChecker extends Thread {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private UserActivityCheckerConfigBean config;

	private ConcurrentHashMap<TBotKey, TbotClient> tbotClients = new ConcurrentHashMap<>();

	/**
	 * Maps the minutes left before the inactivity period ends to a command number: 3 maps to 1, 2
	 * to 2 and 1 to 3.
	 */
	private final Map<Integer, Integer> csCommand = new HashMap<>(3);

	/** How many minutes before inactivity timeout to send idle command */
	private static final int CS_COMMAND_DELAY = 3;

	private UserActivityChecker(UserActivityCheckerConfigBean config) {
		this.config = config;
		start();
		csCommand.put(CS_COMMAND_DELAY, 1);
		csCommand.put(CS_COMMAND_DELAY - 1, 2);
		csCommand.put(CS_COMMAND_DELAY - 2, 3);
	}

	/**
	 * A connected client already stored under the key is kept, and the new one is ignored.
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
					if (tbotClient.isConnected()) {
						// A client whose last-activity time is -1 is skipped.
						if (tbotClient.getLastActivityTime() != -1) {
							long currentTime = System.currentTimeMillis();
							long inactivityTime = currentTime - tbotClient.getLastActivityTime();
							long lastIdleCommandTimeDiff = currentTime - tbotClient.getLastIdleCommandTime();
							log.debug("room " + tbotClient.getRoomJid() + " -> inactivityTime=" + getFormattedTime(inactivityTime));
							// Sends only once the command period has passed since the client's
							// last idle command time.
							if (lastIdleCommandTimeDiff >= config.getPeriodCommand()) {
								tbotClient.sendIdleCommand(getCSCommand(inactivityTime));
							}
						}
					} else {
						removeTbotClient(tbotClientEntry.getKey());
					}
				}
			} catch (InterruptedException ex) {
				// Restoring the interrupt flag ends the while loop. Any other exception is logged,
				// and the next pass still runs.
				interrupt();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private long mlsToMin(long mls) {
		return TimeUnit.MILLISECONDS.toMinutes(mls);
	}

	/**
	 * With a 10-minute inactivity period, 8.5 minutes idle truncates to 8 and leaves 2, so 2 is
	 * sent. 4 minutes idle leaves 6, which is not in the map, so the idle minutes, 4, are sent.
	 */
	private long getCSCommand(long inactivityTime) {
		long min = mlsToMin(config.getPeriodInactivity()) - mlsToMin(inactivityTime);
		Integer command = csCommand.get((int)min);
		return command != null ? command : mlsToMin(inactivityTime);
	}

	/**
	 * Hours wrap at 24, so 3,723,000 ms gives 01:02:03.
	 */
	private String getFormattedTime(long time) {
		long second = (time / 1000) % 60;
		long minute = (time / (1000 * 60)) % 60;
		long hour = (time / (1000 * 60 * 60)) % 24;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	public long getPeriodInactivity() {
		return config.getPeriodInactivity();
	}

}
