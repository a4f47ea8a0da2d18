/*
 * Spring Data repository offering only the inherited CRUD operations for XMPP departments, keyed
 * by String id.
 */
package com.mimetro.touch.persistence.repository.xmpp;

import com.mimetro.touch.persistence.xmpp.model.XmppDepartmentEntity;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XmppDepartmentRepository extends CrudRepository<XmppDepartmentEntity, String> {
}
