/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package se.calrelix.venus.extbrowser;

public class WindowsDllException extends RuntimeException
{
    public WindowsDllException(String msg)
    {
        super(msg);
    }
}
