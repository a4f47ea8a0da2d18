package com.mimetro.touch.persistence.repository.demo;

import com.mimetro.touch.persistence.demo.model.UserSubscriptionEntity;

import org.springframework.data.repository.CrudRepository;

/** Repository for {@link UserSubscriptionEntity} */
public interface UserSubscriptionRepository extends CrudRepository<UserSubscriptionEntity, String> {

    /**
     * Retrieves user subscription by subscription plan name
     *
     * @param planName plan name
     * @return user subscription
     */
    UserSubscriptionEntity findByPlanName(final String planName);
}
