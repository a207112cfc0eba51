/*
 * Unchecked conversion error carrying a message and an optional cause, which may be null.
 */
package se.calrelix.siexml;

public class SieXmlException extends RuntimeException
{
    public SieXmlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
