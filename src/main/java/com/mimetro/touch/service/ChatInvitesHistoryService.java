package com.mimetro.touch.service;

import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;

import java.util.List;

/**
 * Records of chat invitations per session. ChatInvitesHistoryServiceImpl widens the date range of
 * findAllByRangeDateAndStatus to whole days in the JVM default time zone. Its findOne throws
 * BadRequestException for a null or empty session id and EntityNotFoundException when no record
 * exists.
 */
public interface ChatInvitesHistoryService {

    /**
     * creates chat invites history from specified chat invites history entity
     *
     * @param chatInvitesHistoryEntity chat invites history entity
     *
     * @return created entity
     */
    ChatInvitesHistoryEntity createChatInvitesHistory(ChatInvitesHistoryEntity chatInvitesHistoryEntity);

    /**
     * creates chat invites history from specified params
     *
     * @param sessionId     session id
     * @param app           app name
     * @param userMeta      user meta
     * @param status        invitation status
     * @param agentNickname agent nickname
     *
     * @return created entity
     */
    ChatInvitesHistoryEntity createChatInvitesHistory(String sessionId, String app, String userMeta, InvitationStatus status, String agentNickname);

    /**
     * retrieves list of chat invites histories using the specified filter parameters
     *
     * @param status       filter parameter for chat invites histories - invitation status, or null for any status
     * @param startedDate  start date in epoch millis
     * @param endedDate    end date in epoch millis
     *
     * @return collection of chat invites history entities that matches for specified search criteria
     */
    List<ChatInvitesHistoryEntity> findAllByRangeDateAndStatus(InvitationStatus status, long startedDate, long endedDate);

    /**
     * finds chat invites history by session id
     *
     * @param sessionId    session id
     *
     * @return chat invites history entity
     */
    ChatInvitesHistoryEntity findOne(String sessionId);
}
