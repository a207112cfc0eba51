/*
 * Base for toolbar actions that take their label, tooltip and icons from the concrete class. The
 * label key is CTL_ plus the simple class name. A lazily built button with no text serves as the
 * toolbar presenter and follows the action's enabled state.
 */
package se.calrelix.venus.base.action;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;

import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.VenusIcon;

public abstract class AbstractConditionalAction extends AbstractAction implements Presenter.Toolbar {

    Component component;

    public AbstractConditionalAction()
    {
        putValue(SMALL_ICON, getIcon(IconType.FatCow16));
        putValue("SwingLargeIconKey", getIcon(IconType.FatCow24));
        // For LoginAction this looks up CTL_LoginAction in the bundle of the subclass's package.
        putValue(NAME, NbBundle.getMessage(getClass(), "CTL_" + getClass().getSimpleName()));
        putValue(SHORT_DESCRIPTION, NbBundle.getMessage(getClass(), "CTL_" + getClass().getSimpleName()));
    }

    protected String getIconName() {
        return "";
    }

    private Icon getIcon(IconType type) {
        // getIconName runs during construction, before subclass fields are set, so overrides must
        // return constants; an empty name yields no icon.
        if (getIconName() != null && !getIconName().isEmpty()) {
            return new VenusIcon(getIconName(), type);
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getToolbarPresenter().setEnabled(enabled);
    }

    @Override
    public Component getToolbarPresenter() {
        if (component == null) {
            component = new JButton(this);
            ((JButton) component).setText("");
        }
        return component;
    }

}
