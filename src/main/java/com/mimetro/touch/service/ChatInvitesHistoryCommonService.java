/*
 * Service contract for chat invitation history: it creates a record linking a room and session to
 * an agent, client, tenant and invitation status, and finds one record by session, agent nickname
 * and status.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;

public interface ChatInvitesHistoryCommonService {

    ChatInvitesHistoryEntity createChatInvitesHistory(String roomJid, String sessionId, String app,
                                                      String userMeta, InvitationStatus status,
                                                      String agentNickname, String clientId, String tenantId);

    ChatInvitesHistoryEntity findOneBySessionIdAndNicknameAndStatus(String sessionId, String nickname, InvitationStatus status);
}
