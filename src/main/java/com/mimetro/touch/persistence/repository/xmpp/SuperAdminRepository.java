/*
 * Spring Data repository for XMPP super-admin accounts, with a single-result lookup by JID that
 * gives null when none matches.
 */
package com.mimetro.touch.persistence.repository.xmpp;

import com.mimetro.touch.persistence.xmpp.model.XmppSuperAdminAccountEntity;

import org.springframework.data.repository.CrudRepository;

public interface SuperAdminRepository extends CrudRepository<XmppSuperAdminAccountEntity, String> {

    XmppSuperAdminAccountEntity findOneByJid(String jid);
}
