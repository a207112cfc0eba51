/*
 * Unchecked exception that only wraps a cause, so callers need not declare it.
 */
package se.calrelix.venus.core.service.remote;

public class VenusRemoteException extends RuntimeException {

	public VenusRemoteException(Throwable cause) {
		super(cause);
	}

}
