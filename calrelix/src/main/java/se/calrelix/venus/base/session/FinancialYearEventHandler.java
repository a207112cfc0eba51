package se.calrelix.venus.base.session;

import java.awt.EventQueue;
import java.util.Observable;

/**
 *
 * Observable object controlling FinancialYear change events for one entire session. Any object
 * interested in these events may register as observer to this one (register to class Session).
 */
public class FinancialYearEventHandler extends Observable {

    /**
     * Fires a FinancialYearEvent notification to all registered Observers
     * Implemented in a seperate method to allow an integration to the
     * Swing thread.
     */
    public void fireNotification(final FinancialYearEvent event) {
        // Observers are notified later on the Swing event thread, never in the caller's thread, so
        // a listener may not see the event before this method returns.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Observable only notifies after setChanged, and the flag is reset by
                // notifyObservers, so both must run together for every event.
                setChanged();
                notifyObservers(event);
            }
        });
    }
}
