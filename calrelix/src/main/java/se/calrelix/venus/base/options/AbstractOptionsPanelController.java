package se.calrelix.venus.base.options;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * What the program's options controllers share: one panel, made on first use. The panels report
 * no edits, so isChanged() is false and the options dialog's OK always applies them.
 */
public abstract class AbstractOptionsPanelController<P extends JComponent> extends OptionsPanelController {

    private P panel;

    protected abstract P createPanel();

    protected P getPanel() {
        if (panel == null) {
            panel = createPanel();
        }
        return panel;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
    }
}
