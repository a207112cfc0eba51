/*
 * Declares a program entry point whose main method does nothing when run.
 */
package se.calrelix.venus.accounting.model.support;

public class AccountTableModelTestViewer
{
    public static void main(String[] args)
    {
    }

}
