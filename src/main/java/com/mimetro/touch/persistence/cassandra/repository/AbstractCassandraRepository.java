/*
 * Base for Cassandra repositories. Subclasses supply the insert statement for each entity, and
 * this class runs it in one of two ways: asynchronously, with the outcome logged on its own thread
 * pool, or blocking. Reads go through findEntities or findOne, which run a select on the injected
 * client's session and map rows with a converter the caller passes in. Every method reaches the
 * session through cassandraClient, so injection must finish before any call.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractCassandraRepository<T> {
	
	private static Logger log = LoggerFactory.getLogger(AbstractCassandraRepository.class);
	
	@Autowired
	protected CassandraClient cassandraClient;
	
	/**
	 * Each repository instance gets its own fixed pool, sized to the processor count. The exiting
	 * wrapper gives it daemon threads and a shutdown hook, so the pool does not keep the JVM
	 * alive. The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
	 */
	private ExecutorService executor = MoreExecutors.getExitingExecutorService(
			(ThreadPoolExecutor)Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()));

	private CassandraResultSetConverter<T> resultSetConverter;
	
	protected Session getSession(){
		return cassandraClient.getSession();
	}
	
	protected abstract Statement createInsertStatement(T entity);
	
	/**
	 * Blocks on the query, then converts every row up front into a new list. A query with no rows
	 * returns an empty list, never null.
	 */
	protected Iterable<T> findEntities(Statement selectStatement, CassandraResultSetConverter<T> converter){
		ResultSet rs = cassandraClient.getSession().execute(selectStatement);
		List<T> entities = new ArrayList<>();
		for (Row row : rs){
			T entity = converter.toEntity(row);
			entities.add(entity);
		}
		return entities;
	}

	/**
	 * Only the first row is converted; any further rows the select returns are ignored.
	 */
	protected Optional<T> findOne(Statement selectStatement, CassandraResultSetConverter<T> converter){
		ResultSet rs = cassandraClient.getSession().execute(selectStatement);
		Iterator<Row> rowIterator = rs.iterator();
		if(!rowIterator.hasNext()) {
			return Optional.empty();
		}
		// If the converter returns null, Optional.of throws NullPointerException rather than
		// returning empty.
		return Optional.of(converter.toEntity(rowIterator.next()));
	}
	
	public void save(T entity){
		Statement statement = createInsertStatement(entity);
		log.debug("Saving record in Cassandra tables");
		// Returns before the write completes. A driver failure is only logged by the callback and
		// never reaches the caller; use saveSync when the caller must see errors.
		ResultSetFuture rs = cassandraClient.getSession().executeAsync(statement);
		Futures.addCallback(rs, new DefaultResultSetFutureCallback(), executor);
	}
	
	public void saveSync(T entity){
		Statement statement = createInsertStatement(entity);
		log.debug("Saving record in Cassandra tables");
		cassandraClient.getSession().execute(statement);
	}
	
	/**
	 * Runs an update and blocks until it is done, so driver errors reach the caller.
	 */
	protected void updateSync(Statement statement){
		cassandraClient.getSession().execute(statement);
	}

	/**
	 * Runs on the repository's executor once the asynchronous insert finishes, and only logs the
	 * result.
	 */
	private static class DefaultResultSetFutureCallback implements FutureCallback<ResultSet>{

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
