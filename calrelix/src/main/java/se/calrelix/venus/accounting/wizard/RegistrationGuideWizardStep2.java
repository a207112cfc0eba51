/*
 * Second wizard page: it turns the voucher type chosen on page one into a guide type, loads the
 * guides of that type into its panel, and later stores the selected guide for the following steps.
 * readSettings reads the "voucherType" property written by step one's storeSettings, so that step
 * must have stored first.
 */
package se.calrelix.venus.accounting.wizard;

import java.util.List;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

import se.calrelix.venus.accounting.help.AccountingHelp;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuideFactory;

public class RegistrationGuideWizardStep2 implements WizardDescriptor.Panel<WizardDescriptor> {

	private RegistrationGuideVisualPanel2 component;
	private WizardDescriptor model;

	@Override
	public RegistrationGuideVisualPanel2 getComponent() {
		if (component == null) {
			component = new RegistrationGuideVisualPanel2();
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
	public final void addChangeListener(ChangeListener l) {}

	@Override
	public final void removeChangeListener(ChangeListener l) {}

	@Override
	public void readSettings(WizardDescriptor model) {
		this.model = model;
		// A prefix test on the lower-cased text: "Inbetalning / kundfaktura" gives IN,
		// "Utbetalning / leverantörsfaktura" gives OUT, and "Övrigt" or any other text gives
		// MISCELLANOUS. A missing property throws here.
		String registrationGuideType = model.getProperty("voucherType").toString().toLowerCase();
		RegistrationGuide.Type type;
		if (registrationGuideType.startsWith("in")) {
			type = RegistrationGuide.Type.IN;
		} else if (registrationGuideType.startsWith("ut")) {
			type = RegistrationGuide.Type.OUT;
		} else {
			type = RegistrationGuide.Type.MISCELLANOUS;
		}
		List<RegistrationGuide> guides = new RegistrationGuideFactory().getGuidesOfType(type);
		getComponent().setNameByType(type);
		getComponent().setGuides(guides);
	}

	@Override
	public void storeSettings(WizardDescriptor settings) {
		// Despite the key's name, step three and the engine factory cast this value to
		// RegistrationGuide.
		model.putProperty("registrationGuideName",getComponent().getSelectedGuide());
	}
}
