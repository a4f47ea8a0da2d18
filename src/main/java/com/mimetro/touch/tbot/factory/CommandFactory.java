/*
 * Builds chat-bot command objects through static methods, one per command type, so callers get
 * each result typed only as the Command interface and never name the concrete classes. Every
 * method constructs and returns a fresh instance on each call, keeps no shared state, and hands
 * its arguments straight to the matching constructor without checking them here.
 */
package com.mimetro.touch.tbot.factory;

import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.xmpp.model.XmppAccountEntity;
import com.mimetro.touch.tbot.command.ActionDataCommand;
import com.mimetro.touch.tbot.command.AgentJoinedCommand;
import com.mimetro.touch.tbot.command.AgentNonBusinessHourCommand;
import com.mimetro.touch.tbot.command.AgentNotFoundCommand;
import com.mimetro.touch.tbot.command.AgentOfferAcceptedCommand;
import com.mimetro.touch.tbot.command.AgentOfferCreatedCommand;
import com.mimetro.touch.tbot.command.AgentOfferTimedOutCommand;
import com.mimetro.touch.tbot.command.AgentUnavailableCommand;
import com.mimetro.touch.tbot.command.CollectUserProfileCommand;
import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.command.ContinueSessionCommand;
import com.mimetro.touch.tbot.command.GetItemsCommand;
import com.mimetro.touch.tbot.command.IdleTimeCommand;
import com.mimetro.touch.tbot.command.MetaDataCommand;
import com.mimetro.touch.tbot.command.OfferPendingCommand;
import com.mimetro.touch.tbot.command.OfferPendingTypingCommand;
import com.mimetro.touch.tbot.command.ResetCommand;
import com.mimetro.touch.tbot.command.ShowImageCommand;
import com.mimetro.touch.tbot.command.ShowVideoCommand;
import com.mimetro.touch.tbot.command.StartCommand;
import com.mimetro.touch.tbot.command.TenantConfigCommand;
import com.mimetro.touch.tbot.command.TenantDataCommand;
import com.mimetro.touch.tbot.command.TouchCardSubmitCommand;
import com.mimetro.touch.tbot.command.TransferredToBotCommand;
import com.mimetro.touch.tbot.command.UserDataCommand;

/**
 * Has no fields and no instance methods, so it is used only through its static methods and nothing
 * carries over from one call to the next.
 */
public class CommandFactory {
    /**
     * The time value goes through unchanged; nothing here converts units, so the caller must pass
     * whatever unit IdleTimeCommand expects.
     */
    public static Command createIdleTimeCommand(long time) {
        return new IdleTimeCommand(time);
    }

    public static Command createPendingOfferCommand(String message) {
        return new OfferPendingCommand(message);
    }

    /**
     * No range check happens here, so a zero or negative repeat count reaches the constructor as
     * is.
     */
    public static Command createOfferPendingTypingCommand(int repeatNumber) {
        return new OfferPendingTypingCommand(repeatNumber);
    }
    
    /**
     * Both arguments are strings, so swapped arguments still compile; callers must keep the
     * thumbnail URL first and the full URL second.
     */
    public static Command createShowImageCommand(String thumbUrl, String url) {
        return new ShowImageCommand(thumbUrl, url);
    }

    /**
     * Same argument order as the image command: thumbnail URL first, then the full URL.
     */
    public static Command createShowVideoCommand(String thumbUrl, String url) {
        return new ShowVideoCommand(thumbUrl, url);
    }
    
    public static Command createMetaDataCommand(String metaData) {
        return new MetaDataCommand(metaData);
    }
    
    /**
     * Name and payload are both plain strings, so only the caller keeps them in the right order.
     */
    public static Command createActionDataCommand(String name, String payload) {
        return new ActionDataCommand(name, payload);
    }

    public static Command createTouchCardSubmitCommand(String payload) {
        return new TouchCardSubmitCommand(payload);
    }

    /**
     * Takes no arguments, like several commands below; these instances carry no data and differ
     * only by their concrete type.
     */
    public static Command createTransferredToBotCommand() {
        return new TransferredToBotCommand();
    }
    
    /**
     * A null tenant entity is not rejected here and is passed on to the command.
     */
    public static Command createTenantDataCommand(TenantEntity tenantEntity) {
        return new TenantDataCommand(tenantEntity);
    }

    public static Command createTenantConfigCommand(TenantConfigEntity tenantConfigEntity) {
        return new TenantConfigCommand(tenantConfigEntity);
    }
    
    public static Command createUserDataCommand(UserProfileEntity userProfile) {
        return new UserDataCommand(userProfile);
    }

    public static Command createStartCommand() {
        return new StartCommand();
    }

    public static Command createResetCommand() {
        return new ResetCommand();
    }

    public static Command createContinueSessionCommand() {
        return new ContinueSessionCommand();
    }

    public static Command createGetItemsCommand() {
        return new GetItemsCommand();
    }

    /**
     * The only method here that takes two entities, the assigned agent and an XMPP account, and
     * both go to the command in that order.
     */
    public static Command createAgentOfferAcceptedCommand(AgentEntity assignedAgent, XmppAccountEntity xmppAccount) {
        return new AgentOfferAcceptedCommand(assignedAgent, xmppAccount);
    }

    public static Command createAgentOfferTimedOutCommand() {
        return new AgentOfferTimedOutCommand();
    }

    public static Command createAgentOfferCreatedCommand() {
        return new AgentOfferCreatedCommand();
    }

    public static Command createAgentJoinedCommand() {
        return new AgentJoinedCommand();
    }

    public static Command createAgentNonBusinessHourCommand() {
        return new AgentNonBusinessHourCommand();
    }

    /**
     * Apart from the offer-accepted command, the only agent command built with an AgentEntity; the
     * others take no arguments.
     */
    public static Command createAgentUnavailableCommand(AgentEntity assignedAgent) {
        return new AgentUnavailableCommand(assignedAgent);
    }

    public static Command createAgentNotFoundCommand() {
        return new AgentNotFoundCommand();
    }

    public static Command createCollectUserProfileCommand() {
        return new CollectUserProfileCommand();
    }
}
