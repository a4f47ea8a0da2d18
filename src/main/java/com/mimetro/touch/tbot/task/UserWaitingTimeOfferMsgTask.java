/*
 * Timer job that, each time it fires, builds a pending-offer command from its fixed text and
 * passes it to the TbotClient; scheduling and cancelling are left to its Timer.
 */
package com.mimetro.touch.tbot.task;

import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.xmpp.TbotClient;

import java.util.TimerTask;

public class UserWaitingTimeOfferMsgTask extends TimerTask {

    private final String text;
    private final TbotClient tbotClient;

    public UserWaitingTimeOfferMsgTask(TbotClient tbotClient, String text) {
        this.tbotClient = tbotClient;
        this.text = text;
    }

    @Override
    public void run() {
        Command command = CommandFactory.createPendingOfferCommand(text);

        tbotClient.call(command);
    }
}
