/*
 * Unchecked wrapper for failures while loading registration guide definitions.
 */
package se.calrelix.venus.accounting.wizard.xml;

public class RegistrationGuideException extends RuntimeException {

	public RegistrationGuideException(String message, Throwable cause) {
		super(message, cause);
	}

}
