/*
 * Chooses the engine for the guide stored in the wizard under "registrationGuideName", comparing
 * its name without regard to case: G607 and G763 give the business entertainment engine, G700 and
 * G701 the employee salary engine, G950 the tax return engine, and any other name the default
 * engine.
 */
package se.calrelix.venus.accounting.wizard;

import org.openide.WizardDescriptor;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;

public class RegistrationGuideEngineFactory {
	public static RegistrationGuideEngine getEngine(WizardDescriptor wiz) {
		RegistrationGuide guide = (RegistrationGuide)wiz.getProperty("registrationGuideName");
		if (guide.getName().equalsIgnoreCase("G607") || (guide.getName().equalsIgnoreCase("G763"))) {
			return new BusinessEntertainmentRegistrationGuideEngine(wiz);
		} else if (guide.getName().equalsIgnoreCase("G701") || (guide.getName().equalsIgnoreCase("G700"))) {
			return new EmployeeSalaryRegistrationGuideEngine(wiz);
		} else if (guide.getName().equalsIgnoreCase("G950")) {
			return new TaxReturnRegistrationGuideEngine(wiz);
		} else {
			return new DefaultRegistrationGuideEngine(wiz);
		}

	}
}
