package se.calrelix.venus.support.gui;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.openide.util.Exceptions;

import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Runs executeWorker off the event thread while a progress viewer shows, then updateGui on the
 * event thread. Start it with execute().
 */
public abstract class VenusWorker<T> extends SwingWorker<T, Void>
{
    private ProgressViewer progressViewer;

    /**
     * Runs off the event thread; Swing components are not to be changed here.
     */
    protected abstract T executeWorker();

    /**
     * Runs on the event thread after executeWorker has returned, with the progress viewer gone.
     */
    protected abstract void updateGui();

    protected String getProgressMessage()
    {
        return "Arbetar...";
    }

    @Override
    protected final T doInBackground()
    {
        progressViewer = new SimpleProgressViewer(getProgressMessage());
        progressViewer.start();
        return executeWorker();
    }

    /**
     * Called on the event thread instead of updateGui when executeWorker threw. Shows the error.
     */
    protected void executeOnError(Exception ex)
    {
        VenusDialog.showErrorDialog(ex);
    }

    /**
     * If executeWorker threw, executeOnError is called and updateGui is not.
     */
    @Override
    protected final void done()
    {
        if (progressViewer != null)
        {
            progressViewer.stop();
        }
        try
        {
            get();
        }
        catch (InterruptedException ex)
        {
            Exceptions.printStackTrace(ex);
            return;
        }
        catch (ExecutionException ex)
        {
            executeOnError(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex);
            return;
        }
        updateGui();
    }
}
