/*
 * Spring Data repository for XMPP accounts, with a single-result lookup by JID that gives null
 * when none matches.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.xmpp.model.XmppAccountEntity;

import org.springframework.data.repository.CrudRepository;

public interface XmppAccountRepository extends CrudRepository<XmppAccountEntity, String> {

    XmppAccountEntity findOneByJid(String jid);

}
