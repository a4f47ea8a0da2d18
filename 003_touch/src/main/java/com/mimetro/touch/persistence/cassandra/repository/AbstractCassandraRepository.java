package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.client.CassandraClient;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is the basic abstract class for Cassandra Repositories
 *
 * @param <T> Entity class for the repository
 */
public abstract class AbstractCassandraRepository<T> {
    private static Logger log = LoggerFactory.getLogger(AbstractCassandraRepository.class);

    @Autowired
    protected CassandraClient cassandraClient;

    /**
     * One worker per available processor runs the save() callbacks. The Guava exiting wrapper
     * makes the threads daemon and adds a shutdown hook that waits a bounded time for queued
     * callbacks.
     */
    private ExecutorService executor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()));

    private CassandraResultSetConverter<T> resultSetConverter;

    protected Session getSession() {
        return cassandraClient.getSession();
    }

    /**
     * Subclasses build the statement that writes one entity, and save() executes whatever is
     * returned.
     */
    protected abstract Statement createInsertStatement(T entity);

    /**
     * Execute a give select statement and convert the result using given CassandraResultSetConverter
     *
     * @param selectStatement statement to be executed
     * @param converter       result set converter to be used to convert result set entries to entities
     * @return actual entities collection
     */
    protected Iterable<T> findEntities(Statement selectStatement, CassandraResultSetConverter<T> converter) {
        // Runs synchronously. The driver fetches further pages as the loop iterates, and every row
        // is held in memory before returning. No rows gives an empty list, not null.
        ResultSet rs = cassandraClient.getSession().execute(selectStatement);

        List<T> entities = new ArrayList<>();

        for (Row row : rs) {
            T entity = converter.toEntity(row);

            entities.add(entity);
        }

        return entities;
    }

    /**
     * Save entity into Cassandra tables
     *
     * @param entity - entity object
     */
    public void save(T entity) {
        Statement statement = createInsertStatement(entity);

        log.debug("Saving record in Cassandra tables");

        ResultSetFuture rs = cassandraClient.getSession().executeAsync(statement);

        Futures.addCallback(rs, new DefaultResultSetFutureCallback(), executor);
    }

    private static class DefaultResultSetFutureCallback implements FutureCallback<ResultSet> {

        @Override
        public void onSuccess(ResultSet result) {
            log.debug("Successfully inserted records into cassandra");
        }

        @Override
        public void onFailure(Throwable t) {
            log.error("Failed to insert records into Cassandra", t);
        }
    }
}
