package se.calrelix.venus.base.service.exception;

/**
 * Exception indicating that communication with the BLe Service page is impossible.
 * 
 */
public class ServerNotRespondingException extends ServiceProxyException {

    /**
     * Unchecked like its parent; the cause is passed on unchanged as the nested throwable.
     */
    public ServerNotRespondingException(String msg, Throwable nested) {
        super(msg, nested);
    }

}
