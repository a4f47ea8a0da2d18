/*
 * Command "offer-pending-typing" whose parameter is the pending time in seconds, passed to the
 * parent as a decimal string such as "30".
 */
package com.mimetro.touch.tbot.command;

public class OfferPendingTypingCommand extends AbstractCommand {

    private static final String BODY = "offer-pending-typing";

    public OfferPendingTypingCommand(int offerPendingTimeSec) {
        super(Integer.toString(offerPendingTimeSec));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
