/*
 * Builds one EntityManagerFactory for one database from the connector's driver, URL, dialect and
 * extra properties, then gives each thread its own EntityManager. getManager reuses the calling
 * thread's open manager or creates one, closeManager closes it and forgets it, and close also
 * shuts the factory.
 */
package se.calrelix.venus.core.service.support;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import se.calrelix.venus.core.database.ConnectorFactory;
import se.calrelix.venus.core.database.DatabaseConnector;

/**
 * One EntityManagerFactory for one database, and one EntityManager per thread, kept until that
 * thread calls closeManager. The connection comes from the selected DatabaseConnector.
 */
public class ThreadSafeEmHandler implements EmHandler {

	private final EntityManagerFactory factory;
	/**
	 * Each thread sees only its own entry, so managers are not shared between threads.
	 */
	private final ThreadLocal<EntityManager> managers = new ThreadLocal<EntityManager>();

	public ThreadSafeEmHandler(Type type, String databaseName) {
		DatabaseConnector connector = ConnectorFactory.getConnector();
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("javax.persistence.jdbc.driver", connector.getJdbcDriverClassName());
		properties.put("javax.persistence.jdbc.url", connector.getDatabaseUrl(databaseName));
		properties.put("hibernate.dialect", connector.getHibernateDialectClassName());
		properties.putAll(connector.getFlavoredProperties());
		factory = Persistence.createEntityManagerFactory(type.getPersistenceUnitPrototypeName(), properties);
	}

	@Override
	public EntityManager getManager() {
		EntityManager manager = managers.get();
		// A manager that was closed elsewhere is replaced rather than returned.
		if (manager == null || !manager.isOpen()) {
			manager = factory.createEntityManager();
			managers.set(manager);
		}
		return manager;
	}

	@Override
	public void closeManager() {
		EntityManager manager = managers.get();
		// The entry is removed first, so the next getManager on this thread creates a new manager.
		managers.remove();
		if (manager != null && manager.isOpen()) {
			manager.close();
		}
	}

	@Override
	public void close() {
		// Only the calling thread's manager is closed here; managers held by other threads are
		// left as they are.
		closeManager();
		if (factory.isOpen()) {
			factory.close();
		}
	}
}
