package com.mimetro.touch.persistence.repository.demo;

import com.mimetro.touch.persistence.demo.model.SubscriberSubscriptionEntity;

import org.springframework.data.repository.CrudRepository;

/** Repository for {@link SubscriberSubscriptionEntity} */
public interface SubscriberSubscriptionRepository extends CrudRepository<SubscriberSubscriptionEntity, String> {}
