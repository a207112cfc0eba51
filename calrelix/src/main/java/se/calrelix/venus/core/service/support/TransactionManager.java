/*
 * Template for one unit of work in a resource-local JPA transaction. execute begins a transaction,
 * runs the subclass's executeImpl, commits, and returns what executeImpl passed to setResult. On a
 * RuntimeException it rolls back if the transaction is still active and rethrows. The handler's
 * manager is closed in every case.
 */
package se.calrelix.venus.core.service.support;

import javax.persistence.EntityManager;

public abstract class TransactionManager<T> {

	private final T inputData;
	private final EmHandler emHandler;
	private T result = null;

	public TransactionManager(EmHandler emHandler, T inputData) {
		this.inputData = inputData;
		this.emHandler = emHandler;
	}

	public T execute() {
		getEntityManager().getTransaction().begin();
		try {
			executeImpl();
			getEntityManager().getTransaction().commit();
		} catch (RuntimeException rex) {
			// Rollback failures are swallowed so the original exception is the one rethrown.
			try {
				if (getEntityManager().getTransaction().isActive()) {
					getEntityManager().getTransaction().rollback();
				}
			} catch (Exception exRoll) {
			}
			throw rex;
		} finally {
			// Close failures are swallowed so they cannot hide the result or the original
			// exception.
			try {
				emHandler.closeManager();
			} catch (Exception exClose) {
			}
		}
		// Null if executeImpl never called setResult.
		return getResult();
	}

	protected void setResult(T result) {
		this.result = result;
	}
	protected abstract void executeImpl();

	protected T getInputData() {
		return inputData;
	}

	protected T getResult() {
		return result;
	}
	
	protected EntityManager getEntityManager() {
		return emHandler.getManager();
	}
}
