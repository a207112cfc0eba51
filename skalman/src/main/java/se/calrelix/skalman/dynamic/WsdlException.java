/*
 * A SkalmanException subtype, so handlers catching SkalmanException catch it too.
 */
package se.calrelix.skalman.dynamic;

import se.calrelix.skalman.SkalmanException;

public class WsdlException extends SkalmanException {

    public WsdlException(String message, Throwable cause) {
        super(message, cause);
    }
}
