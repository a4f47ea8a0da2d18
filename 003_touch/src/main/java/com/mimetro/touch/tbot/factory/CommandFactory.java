/*
 * Builds the bot's command objects through static methods. Each method creates a new instance of
 * one concrete command type, passes its arguments straight to that type's constructor, and returns
 * it as Command, so callers depend only on that type. The class holds no state, and the methods
 * can be called in any order.
 */
package com.mimetro.touch.tbot.factory;

import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.tbot.command.ActionDataCommand;
import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.command.IdleTimeCommand;
import com.mimetro.touch.tbot.command.MetaDataCommand;
import com.mimetro.touch.tbot.command.ShowImageCommand;
import com.mimetro.touch.tbot.command.ShowVideoCommand;
import com.mimetro.touch.tbot.command.TenantDataCommand;
import com.mimetro.touch.tbot.command.TouchCardSubmitCommand;
import com.mimetro.touch.tbot.command.TransferredToBotCommand;
import com.mimetro.touch.tbot.command.UserDataCommand;

/**
 * Every method returns a fresh object on each call, and no instance is cached or shared between
 * callers.
 */
public class CommandFactory {

    public static Command createIdleTimeCommand(long time) {
        return new IdleTimeCommand(time);
    }

    public static Command createShowImageCommand(String parameter) {
        return new ShowImageCommand(parameter);
    }

    public static Command createShowVideoCommand(String parameter) { return new ShowVideoCommand(parameter); }

    public static Command createMetaDataCommand(String parameter) {
        return new MetaDataCommand(parameter);
    }

    /**
     * The two strings are passed in the same order to the ActionDataCommand constructor: the
     * action first, then the parameter.
     */
    public static Command createActionDataCommand(String action, String parameter) {
        return new ActionDataCommand(action, parameter);
    }

    public static Command createTouchCardSubmitCommand(String parameter) { return new TouchCardSubmitCommand(parameter); }

    /**
     * This is the only method that takes no input, since TransferredToBotCommand is built with no
     * arguments.
     */
    public static Command createTransferredToBotCommand() { return new TransferredToBotCommand(); }

    public static Command createTenantDataCommand(TenantEntity tenantEntity) {
        return new TenantDataCommand(tenantEntity);
    }

    public static Command createUserDataCommand(UserProfileEntity userProfileEntity) { return new UserDataCommand(userProfileEntity); }

}
