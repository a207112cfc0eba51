package se.calrelix.venus.accounting.wizard.panel;

import java.util.Map;

import javax.swing.JPanel;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;

/**
 * A form of the registration guide's last step. Each panel is a card shown under its panel name,
 * and its data are read by the guide engines under keys such as AMOUNT, VAT, TAX and ACCOUNT.
 * Subclasses tell by isFilledIn whether the form is filled in, and override addKeyListener to
 * listen to their fields.
 */
public abstract class RegistrationGuidePanel extends JPanel {

	public abstract String getPanelName();

	public abstract void setRegistrationGuide(RegistrationGuide guide);

	public abstract Map<String, String> getData();

	public abstract boolean isFilledIn();
}
