/*
 * Contract for getting and releasing a JPA EntityManager, plus a Type that maps each database
 * category to a persistence unit name.
 */
package se.calrelix.venus.core.service.support;

import javax.persistence.EntityManager;

public interface EmHandler {
	public enum Type {
		LICENCE,
		META,
		OPERATIVE;
		String getPersistenceUnitPrototypeName() {
			// META gives "venus-core-metaPU", LICENCE gives "venus-core-licencePU", and OPERATIVE
			// gives "venus-corePU".
			return "venus-core" + (this == OPERATIVE ? "" : "-" + name().toLowerCase()) + "PU";
		}
	}
	EntityManager getManager();
	void closeManager();
	void close();
}
