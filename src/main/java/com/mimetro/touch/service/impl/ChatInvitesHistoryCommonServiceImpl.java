/*
 * Stores chat invitation history through a JPA repository. It reuses an existing row with the same
 * session id, agent nickname and status instead of adding a second one. The class-level
 * @Transactional wraps the lookup and the save in each call.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.exception.BadRequestException;
import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;
import com.mimetro.touch.persistence.repository.ChatInvitesHistoryRepository;
import com.mimetro.touch.service.ChatInvitesHistoryCommonService;
import com.google.common.base.Strings;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ChatInvitesHistoryCommonServiceImpl implements ChatInvitesHistoryCommonService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private ChatInvitesHistoryRepository chatInvitesHistoryRepository;

    @Override
    public ChatInvitesHistoryEntity createChatInvitesHistory(String roomJid, String sessionId,
            String app, String userMeta, InvitationStatus status, String agentNickname, String clientId,
            String tenantId) {
        // The lookup throws BadRequestException when sessionId or agentNickname is null or empty,
        // so creation requires both. The other arguments are not checked. When a row matches,
        // every field including startedDate is overwritten, so a repeated invite resets the start
        // time.
        ChatInvitesHistoryEntity entity = findOneBySessionIdAndNicknameAndStatus(sessionId, agentNickname, status);
        if (entity == null) {
            entity = new ChatInvitesHistoryEntity();
        }
        entity.setRoomJid(roomJid);
        entity.setSessionId(sessionId);
        entity.setUserMeta(userMeta);
        entity.setApp(app);
        entity.setStatus(status);
        entity.setAgentNickname(agentNickname);
        entity.setStartedDate(new Date());
        entity.setClientId(clientId);
        entity.setTenantId(tenantId);
        return chatInvitesHistoryRepository.save(entity);
    }

    @Override
    public ChatInvitesHistoryEntity findOneBySessionIdAndNicknameAndStatus(String sessionId,
            String nickname, InvitationStatus status) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }

        if (Strings.isNullOrEmpty(nickname)) {
            throw new BadRequestException("nickname is null or empty");
        }

        // status is not checked and reaches the repository as given.
        return chatInvitesHistoryRepository
                .findBySessionIdAndAgentNicknameAndStatus(sessionId, nickname, status);
    }


}
