package se.calrelix.venus.accounting.wizard;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

import se.calrelix.venus.accounting.help.AccountingHelp;

/**
 * First step. It is always valid, so change listeners are never needed and are ignored.
 */
public class RegistrationGuideWizardStep1 implements WizardDescriptor.Panel<WizardDescriptor> {

	private RegistrationGuideVisualPanel1 component;
	private WizardDescriptor model;

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public RegistrationGuideVisualPanel1 getComponent() {
		if (component == null) {
			component = new RegistrationGuideVisualPanel1();
		}
		return component;
	}

	@Override
	public HelpCtx getHelp() {
		return AccountingHelp.getInstance().getHelpPage("Verifikationsregistrering med konteringsguide");
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void addChangeListener(ChangeListener l) {}

	@Override
	public void removeChangeListener(ChangeListener l) {}

	@Override
	public void readSettings(WizardDescriptor model) {
		this.model = model;
	}

	@Override
	public void storeSettings(WizardDescriptor settings) {
		// Writes to the descriptor kept from readSettings. Step 2 reads "voucherType", and the
		// date is read back under REGISTRATION_DATE.
		model.putProperty(RegistrationGuideVisualPanel1.VOUCHER_TYPE,getComponent().getSelectedType());
		model.putProperty(RegistrationGuideVisualPanel1.REGISTRATION_DATE,getComponent().getRegistrationDate());
	}
}
