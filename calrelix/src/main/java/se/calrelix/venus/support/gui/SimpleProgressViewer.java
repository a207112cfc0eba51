/*
 * Implements ProgressViewer with a borderless dialog centred on the main window, showing the
 * message above a bar that runs from 0 to 100. Each of start, stop and setPercentage only posts a
 * task to the event queue. So the window and progressBar fields are read and written on the event
 * thread alone. Tasks posted from one thread run in the order they were posted, so a stop posted
 * after a start disposes the window that start built.
 */
package se.calrelix.venus.support.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.openide.windows.WindowManager;

/**
 * Shows a message and a progress bar in a small window over the main window. The bar runs
 * indeterminate until a percentage is set. Any thread may call the methods; the window is only
 * touched on the event thread.
 */
public class SimpleProgressViewer implements ProgressViewer
{
    private final String message;
    private JDialog window;
    private JProgressBar progressBar;

    public SimpleProgressViewer(String message)
    {
        this.message = message;
    }

    @Override
    public void start()
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // A second start while the window is open does nothing, so repeated starts never
                // stack windows; once stop has cleared window, start builds a fresh dialog.
                if (window != null)
                {
                    return;
                }
                // Non-modal, so the main window stays usable while the bar shows.
                window = new JDialog(WindowManager.getDefault().getMainWindow(), false);
                window.setUndecorated(true);
                // Not focusable, so showing the dialog leaves keyboard focus in the main window.
                window.setFocusableWindowState(false);
                progressBar = new JProgressBar(0, 100);
                progressBar.setIndeterminate(true);
                JPanel panel = new JPanel(new BorderLayout(0, 6));
                panel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 14, 10, 14)));
                panel.add(new JLabel(message), BorderLayout.NORTH);
                panel.add(progressBar, BorderLayout.CENTER);
                window.getContentPane().add(panel);
                window.pack();
                window.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                window.setVisible(true);
            }
        });
    }

    @Override
    public void stop()
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                if (window != null)
                {
                    window.dispose();
                    // Clearing the field is what lets a later start build a new dialog.
                    window = null;
                }
            }
        });
    }

    @Override
    public void setPercentage(final int aPercentage)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // A percentage that arrives before start's task has built the bar is dropped. The
                // first accepted value switches the bar from indeterminate to determinate; for
                // example, 40 fills 40 of the 0..100 range.
                if (progressBar != null)
                {
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(aPercentage);
                }
            }
        });
    }
}
