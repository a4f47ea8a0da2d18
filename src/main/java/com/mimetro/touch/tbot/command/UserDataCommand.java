/*
 * Builds a "json user-data" command from a user profile. Matching bean properties are copied into
 * UserData, and the birthdate is added as a yyyy-MM-dd string. XmppUtils serialises the result
 * into the chat-script parameter.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.tbot.command.json.UserData;
import com.mimetro.touch.xmpp.XmppUtils;

import java.text.SimpleDateFormat;

import org.springframework.beans.BeanUtils;

public class UserDataCommand extends AbstractJsonCommand {

    private static final String BODY = "json user-data";

    public UserDataCommand(UserProfileEntity userProfileEntity) {
        final UserData userData = new UserData();
        BeanUtils.copyProperties(userProfileEntity, userData);
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null birthdate leaves the birthday field as UserData initialises it.
        if (userProfileEntity.getBirthdate() != null) {
            userData.setBirthday(sdFormat.format(userProfileEntity.getBirthdate()));
        }
        this.setParameter(XmppUtils.getJsonAsString4ChatScript(XmppUtils.getJsonFromObject(userData)));
    }

    @Override
    public String getBody() {
        return BODY;
    }

}
