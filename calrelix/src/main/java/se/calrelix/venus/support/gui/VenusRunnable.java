package se.calrelix.venus.support.gui;

/**
 * Shows a progress monitor while it's running a task.
 * 
 */
public abstract class VenusRunnable implements Runnable
{ 
    private final ProgressViewer progressViewer;

    /**
     * Progress shows from construction, not from run(), so it is visible before the task is
     * scheduled.
     */
    public VenusRunnable(String messageText)
    {
        progressViewer = new SimpleProgressViewer(messageText);
        progressViewer.start();
    }
    
    /**
     * Final so subclasses cannot skip the stop in finally.
     */
    @Override
    public final void run()
    {        
        // stop runs even when doTask throws, so the progress display never stays open after the
        // task ends.
        try
        {
            doTask();
        }
        finally
        {
            // Let's not forget to clean up, as always.
            progressViewer.stop();
        }
    }
    
    public abstract void doTask();
}
