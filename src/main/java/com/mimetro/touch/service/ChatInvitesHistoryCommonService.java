package com.mimetro.touch.service;

import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;

/**
 * Records chat invitations and their status for each session.
 */
public interface ChatInvitesHistoryCommonService {

    ChatInvitesHistoryEntity createChatInvitesHistory(String tenantId, String userId, String roomId,
                                                      String chatSessionId, InvitationStatus status,
                                                      String invitesSentFrom, String invitesSentTo, String message);

    /**
     * Finds an invitation by session, nickname and status together.
     */
    ChatInvitesHistoryEntity findOneBySessionIdAndNicknameAndStatus(String sessionId, String nickname, InvitationStatus status);
}
