/*
 * Schedules observer notification on the AWT event dispatch thread; setChanged sits inside the
 * task because notifyObservers does nothing unless the changed flag is set.
 */
package se.calrelix.venus.base.service;

import java.awt.EventQueue;
import java.util.Observable;

public class ObservableServiceProxy extends Observable {
    protected void notifyFromDispatchThread(final Object argument) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(argument);
            }
        });
    }

}
