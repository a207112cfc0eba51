package se.calrelix.venus.base.service.exception;

/**
 * General Exception for serious errors concerning the proxy service objects.
 * 
 */
public class ServiceProxyException extends RuntimeException {

    /**
     * Extends RuntimeException, so proxy failures reach callers without throws declarations.
     */
    public ServiceProxyException(String msg, Throwable nested) {
        super(msg, nested);
    }

}
