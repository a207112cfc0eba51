package se.calrelix.venus.base.service.exception;

/**
 * Exception indicating that the used licence key is invalid.
 * 
 */
public class InvalidLicenceKeyException extends ServiceProxyException {

    /**
     * Unchecked like its parent, so callers need no throws clause to propagate it.
     */
    public InvalidLicenceKeyException(String msg, Throwable nested) {
        super(msg, nested);
    }

}
