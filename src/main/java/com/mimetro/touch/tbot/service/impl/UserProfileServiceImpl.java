/*
 * Reads and upserts user profiles keyed by client id through the repository. Each public method
 * runs in a transaction because of the class-level annotation.
 */
package com.mimetro.touch.tbot.service.impl;

import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.tbot.cs.UserProfileCsBean;
import com.mimetro.touch.tbot.service.UserProfileService;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserProfileServiceImpl implements UserProfileService {

    @Autowired
    private UserProfileRepository userProfileRepository;

    @Override
    public UserProfileEntity findOne(String clientId) {
        return userProfileRepository.findOne(clientId);
    }

    @Override
    public void updateOrInsertUserProfile(String clientId, UserProfileCsBean userProfileCsBean) {
        UserProfileEntity userProfile = userProfileRepository.findOne(clientId);
        // No stored profile yet: a new entity takes the client id as its key, and save inserts it.
        if (userProfile == null) {
            userProfile = new UserProfileEntity();
            userProfile.setId(clientId);
        }
        // Fields the bot did not collect (null) keep their stored value.
        if (userProfileCsBean.getFirstName() != null) {
            userProfile.setFirstName(userProfileCsBean.getFirstName());
        }
        if (userProfileCsBean.getLastName() != null) {
            userProfile.setLastName(userProfileCsBean.getLastName());
        }
        if (userProfileCsBean.getEmail() != null) {
            userProfile.setEmail(userProfileCsBean.getEmail());
        }
        if (userProfileCsBean.getPhone() != null) {
            userProfile.setPhone(userProfileCsBean.getPhone());
        }
        if (userProfileCsBean.getBirthdate() != null) {
            try {
                // A new formatter is made per call. SimpleDateFormat is lenient by default, so
                // "2001-02-30" is stored as 2 March 2001.
                userProfile.setBirthdate(new SimpleDateFormat("yyyy-MM-dd").parse(userProfileCsBean.getBirthdate()));
            } catch (ParseException e) {
                // The exception is unchecked, so Spring rolls back the transaction and nothing is
                // saved. Fields set earlier in this call are lost as well.
                throw new IllegalArgumentException("Birth date is not yyyy-MM-dd: " + userProfileCsBean.getBirthdate(), e);
            }
        }
        // One save covers both cases: inserting a new profile and updating a found one.
        userProfileRepository.save(userProfile);
    }
}
