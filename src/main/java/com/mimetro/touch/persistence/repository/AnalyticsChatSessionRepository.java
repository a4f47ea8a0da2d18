/*
 * Native SQL counters over the chat_session table for one tenant and a time window given as start
 * and end timestamps. Every query filters on tenant_id and compares started_date and ended_date
 * with the window bounds, using MySQL functions such as IFNULL, TIMESTAMPDIFF and HOUR.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.ChatSessionEntity;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AnalyticsChatSessionRepository extends CrudRepository<ChatSessionEntity, String> {

    /**
     * Counts sessions started within the half-open window, where start is included and end is
     * excluded.
     */
    @Query(value = "SELECT count(*) FROM chat_session " +
            "WHERE tenant_id = :tenantId AND started_date >= :start AND started_date < :end",
            nativeQuery = true
    )
    Long totalOpenSessions(@Param("tenantId") String tenantId, @Param("start") Timestamp start, @Param("end") Timestamp end);

    /**
     * Counts sessions that ended within the half-open window, so sessions that are still open are
     * never counted here.
     */
    @Query(value = "SELECT count(*) FROM chat_session " +
            "WHERE tenant_id = :tenantId AND ended_date >= :start AND ended_date < :end",
            nativeQuery = true
    )
    Long totalClosedSessions(@Param("tenantId") String tenantId, @Param("start") Timestamp start, @Param("end") Timestamp end);

    /**
     * Counts sessions that overlap the window: started before end, and either still open
     * (ended_date is null) or ended at or after start. Example: for a window of 10:00 to 11:00, a
     * session from 09:30 to 10:15 counts, but one from 09:00 to 09:50 does not.
     */
    @Query(value = "SELECT count(*) FROM chat_session " +
            "WHERE tenant_id = :tenantId AND started_date < :end AND (ended_date IS NULL OR ended_date >= :start)",
            nativeQuery = true
    )
    Long totalAliveSessions(@Param("tenantId") String tenantId, @Param("start") Timestamp start, @Param("end") Timestamp end);

    /**
     * Averages session length in seconds. Open sessions are measured up to end, and IFNULL turns
     * the null average of an empty set into 0. Start is exclusive here. Example: a 60s session
     * plus an open one that started 120s before end gives an average of 90.
     */
    @Query(value = "SELECT IFNULL(AVG(TIMESTAMPDIFF(SECOND, started_date, IFNULL(ended_date , :end))), 0) FROM chat_session " +
            "WHERE tenant_id = :tenantId AND started_date > :start AND started_date < :end and (ended_date IS NULL OR ended_date <= :end)",
            nativeQuery = true)
    Long averageSessionTime(@Param("tenantId") String tenantId, @Param("start") Timestamp start, @Param("end") Timestamp end);

    /**
     * Groups rows by absolute hour (epoch seconds DIV 3600), so each row is [hour of day, count].
     * A window longer than a day gives separate rows for the same hour of day.
     */
    @Query(value = "SELECT hour (started_date), count(started_date) FROM chat_session " +
            "WHERE tenant_id = :tenantId AND started_date >= :start AND started_date < :end GROUP BY unix_timestamp(started_date) DIV 3600",
            nativeQuery = true)
    List<Object[]> openedSessionsPerHour(@Param("tenantId") String tenantId, @Param("start") Timestamp start, @Param("end") Timestamp end);

}
