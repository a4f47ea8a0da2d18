/*
 * Runs queries of the SQL repositories against MariaDB through the shared persistence context. The
 * lookup test reads seed data. The other two insert one new agent into two new departments inside
 * a transaction marked rollback-only and query those rows before the transaction ends. They check
 * that an agent's departments all come back, and that an agent in several matching departments is
 * listed once.
 */
package com.mimetro.touch.persistence;

import com.mimetro.touch.persistence.model.AgentEntity;
import com.mimetro.touch.persistence.model.DepartmentEntity;
import com.mimetro.touch.persistence.repository.AgentRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.Assert.assertEquals;

/**
 * Queries of the SQL repositories against MariaDB (tenant "tenant1" of sql/data.sql). Rows a test
 * adds are rolled back at its end.
 */
public class RepositoryQueriesTest {

    private static final String TENANT = "tenant1";

    @Test
    public void tenantConfigByRosterJidIsTheConfigRow() {
        // Expects the seed config row "config1" for this roster JID.
        assertEquals("config1", PersistenceContext.bean(TenantConfigRepository.class)
                .getTenantConfigByRosterJid("itsupport@department.chat.example").getId());
    }

    @Test
    public void agentsOfADepartmentKeepAllTheirDepartments() {
        // findAgents is given the name of department ids[1] and must return the new agent once,
        // with both of its departments, ids[1] and ids[2], in sorted order.
        inRolledBackTransaction(ids -> {
            List<AgentEntity> agents = list(PersistenceContext.bean(AgentRepository.class).findAgents(TENANT, "name-" + ids[1]));
            assertEquals(1, agents.size());
            assertEquals(Arrays.asList(ids[1], ids[2]), departmentIds(agents.get(0)));
        });
    }

    @Test
    public void agentSharingSeveralDepartmentsComesOnce() {
        inRolledBackTransaction(ids -> {
            // The new agent belongs to both listed departments yet must come back once; "agent1"
            // is excluded by id.
            List<AgentEntity> agents = PersistenceContext.bean(AgentRepository.class)
                    .findByDepartmentsAndIdNot(Arrays.asList(ids[1], ids[2]), "agent1");
            assertEquals(1, agents.size());
            assertEquals(ids[0], agents.get(0).getId());
        });
    }

    /** Runs the check with a new agent (ids[0]) in two new departments (ids[1] and ids[2]). */
    private static void inRolledBackTransaction(Consumer<String[]> check) {
        String[] ids = new String[3];
        for (int i = 0; i < ids.length; i++) {
            // Random UUIDs with the dashes removed, 32 hex characters each, so rows never collide
            // across runs.
            ids[i] = UUID.randomUUID().toString().replace("-", "");
        }
        // Sorting ids[1] and ids[2] lets the expected list equal departmentIds, which also sorts.
        Arrays.sort(ids, 1, 3);
        new TransactionTemplate(PersistenceContext.bean(PlatformTransactionManager.class)).execute(status -> {
            // Marked rollback-only before any insert, so the rows are undone when execute returns,
            // whether the check passes or fails.
            status.setRollbackOnly();
            JdbcTemplate jdbc = new JdbcTemplate(PersistenceContext.bean(DataSource.class));
            jdbc.update("INSERT INTO agent (id, agent_jid, tenant_id) VALUES (?, ?, ?)", ids[0], ids[0] + "@chat.example", TENANT);
            for (int i = 1; i < ids.length; i++) {
                jdbc.update("INSERT INTO department (id, tenant_id, department_name) VALUES (?, ?, ?)", ids[i], TENANT, "name-" + ids[i]);
                jdbc.update("INSERT INTO agent_department (agent_id, department_id) VALUES (?, ?)", ids[0], ids[i]);
            }
            // The check runs inside the transaction, so the repository queries see the uncommitted
            // rows.
            check.accept(ids);
            return null;
        });
    }

    private static List<AgentEntity> list(Iterable<AgentEntity> agents) {
        // The repository returns an Iterable; this copies it into a list so its size and elements
        // can be asserted.
        return StreamSupport.stream(agents.spliterator(), false).collect(Collectors.toList());
    }

    private static List<String> departmentIds(AgentEntity agent) {
        return agent.getDepartments().stream().map(DepartmentEntity::getId).sorted().collect(Collectors.toList());
    }
}
