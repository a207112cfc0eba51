/*
 * Hosts an openide wizard inside this panel rather than in a window: the dialog built for the
 * descriptor is never shown, and its root pane is moved into the panel instead. A property
 * listener on the descriptor repaints on next or previous. On finish or cancel it detaches from
 * the descriptor and then tells every registered WizardEventListener.
 */
package se.calrelix.venus.support.wizard;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;

public class WizardPanel extends JPanel {
    private List<WizardEventListener> listeners = new ArrayList<WizardEventListener>();
    
    /**
     * Descriptor being shown, or null once the wizard has finished or been canceled.
     */
    private WizardDescriptor descriptor;
    
    
    // CONSTRUCTORS
    //==========================================================================    
    /**
     * Basic constructor
     */
    public WizardPanel() { super(new BorderLayout()); }
    
    
    public void setupDescriptor(WizardDescriptor descriptor) {
        this.descriptor = descriptor;
        // Drops an earlier wizard's root pane before adding the new one.
        removeAll();
        JDialog dialog = (JDialog) DialogDisplayer.getDefault().createDialog(descriptor);
        // Transparent root and content panes let this panel's background show around the wizard.
        dialog.getRootPane().setOpaque(false);
        ((JComponent) dialog.getContentPane()).setOpaque(false);
        // Adding the root pane here takes it out of the dialog, since a Swing component has a
        // single parent.
        add(dialog.getRootPane(), BorderLayout.CENTER);
        descriptor.addPropertyChangeListener(new InternalPropertyChangeListener());
        repaint();
    }
    
    
    public void addWizardEventListener(WizardEventListener listener) {
        listeners.add(listener);
    }

    
    public void removeWizardEventListener(WizardEventListener listener) {
        listeners.remove(listener);
    }

    
    // INNER CLASSES
    //==========================================================================
    private class InternalPropertyChangeListener implements PropertyChangeListener {
        // INTERFACE METHODS
        //======================================================================        
        
        /**
         * Listen for property changes on the descriptor
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Null after clearDescriptor, so events arriving afterwards are ignored.
            if (descriptor != null) {
                if (descriptor.getValue().equals(WizardDescriptor.FINISH_OPTION)) {
                    // Detaching before notifying means the finished descriptor no longer reaches
                    // this listener, even if a callback sets up a new wizard.
                    clearDescriptor();
                    for (WizardEventListener listener : listeners)
                        listener.wizardAccomplished();
                    
                } else if (descriptor.getValue().equals(WizardDescriptor.CANCEL_OPTION)) {
                    clearDescriptor();
                    for (WizardEventListener listener : listeners)
                        listener.wizardCanceled();
                    
                } else if (descriptor.getValue().equals(WizardDescriptor.NEXT_OPTION) || descriptor.getValue().equals(WizardDescriptor.PREVIOUS_OPTION)) {
                    repaint();
                }
            }
        }
        
        
        // COLLABORATORS
        //======================================================================
        /**
         * A useful cleanup operation
         */
        private void clearDescriptor() {
            descriptor.removePropertyChangeListener(this);
            descriptor = null;
        }
        
        
    }
    
    
}
