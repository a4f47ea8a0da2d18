package com.mimetro.touch.tbot.service;

import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.tbot.cs.UserProfileCsBean;

/**
 * User profiles keyed by client id.
 */
public interface UserProfileService {

    UserProfileEntity findOne(String clientId);

    /**
     * Creates the client's profile if it has none, then stores every field the bean carries.
     */
    void updateOrInsertUserProfile(String clientId, UserProfileCsBean userProfileCsBean);
}
