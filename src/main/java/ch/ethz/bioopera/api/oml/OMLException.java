/*
 * Checked exception for failures in creating or locating OML objects, optionally carrying a cause.
 */
package ch.ethz.bioopera.api.oml;

public class OMLException extends Exception
{
    public OMLException(String msg)
    {
        super(msg);
    }

    public OMLException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
