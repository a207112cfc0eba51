package se.calrelix.venus.support.gui;

/**
 * Call order is start, then any number of setPercentage calls, then stop.
 */
public interface ProgressViewer
{
    /**
     * Start showing the progress.
     */
    public void start();
    /**
     * Stop showning the progress.
     */
    public void stop();
    /**
     * Set the current position in percentage. Do not call this method unles start() has
     * been called and stop() has not yet been invoked. 
     * 
     * @param aPercentage the current position in percentage.
     */
    public void setPercentage(int aPercentage);
}
