package com.mimetro.touch.persistence.repository.xmpp;

import com.mimetro.touch.persistence.xmpp.model.XmppSuperAdminAccountEntity;

import org.springframework.data.repository.CrudRepository;

/** Repository for {@link XmppSuperAdminAccountEntity} */
public interface SuperAdminRepository extends CrudRepository<XmppSuperAdminAccountEntity, String> {}
