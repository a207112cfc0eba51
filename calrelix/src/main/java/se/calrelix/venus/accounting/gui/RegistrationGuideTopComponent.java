package se.calrelix.venus.accounting.gui;

import java.awt.BorderLayout;

import org.openide.WizardDescriptor;
import org.openide.windows.TopComponent;

import se.calrelix.venus.accounting.action.OpenRegistrationGuideAction;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep1;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep2;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep3;
import se.calrelix.venus.support.wizard.WizardEventListener;
import se.calrelix.venus.support.wizard.WizardPanel;

/**
 * The registration guide as a window: the guide's wizard, with its own buttons, embedded through
 * a WizardPanel. Finish hands the guide's voucher to the voucher editor like the dialog does;
 * cancel closes the window. The wizard is built when the window opens, since its steps need the
 * session's financial year; reset starts the guide over.
 */
@TopComponent.Description(preferredID = "RegistrationGuideTopComponent", iconBase = "se/calrelix/venus/support/gui/fatcow/16x16/wand.png", persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class RegistrationGuideTopComponent extends TopComponent implements WizardEventListener {

    private WizardDescriptor wizardDescriptor;
    private final WizardPanel wizardPanel = new WizardPanel();

    public RegistrationGuideTopComponent() {
        setName(Bundle.CTL_RegistrationGuideTopComponent());
        setToolTipText(Bundle.HINT_RegistrationGuideTopComponent());
        setLayout(new BorderLayout());
        add(wizardPanel, BorderLayout.CENTER);
        wizardPanel.addWizardEventListener(this);
    }

    /**
     * Starts the guide over at its first step; a closed window starts over when it opens.
     */
    public void reset() {
        wizardDescriptor = null;
        wizardPanel.removeAll();
        if (isOpened()) {
            start();
        }
    }

    @Override
    protected void componentOpened() {
        if (wizardDescriptor == null) {
            start();
        }
    }

    private void start() {
        wizardDescriptor = new WizardDescriptor(new WizardDescriptor.Panel[] {
            new RegistrationGuideWizardStep1(),
            new RegistrationGuideWizardStep2(),
            new RegistrationGuideWizardStep3()
        });
        wizardPanel.setupDescriptor(wizardDescriptor);
        revalidate();
    }

    @Override
    public void wizardAccomplished() {
        OpenRegistrationGuideAction.editGuideVoucher(wizardDescriptor);
        close();
        reset();
    }

    @Override
    public void wizardCanceled() {
        close();
        reset();
    }
}
