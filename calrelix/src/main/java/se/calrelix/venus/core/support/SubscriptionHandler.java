/*
 * Sends a mail about a licence's subscription change. The subject carries the licence and customer
 * ids. The body lists customer details, the agreement and expiry dates, the invoicing interval,
 * organisation and user counts, and a CRM link. Naming and messaging failures while sending are
 * logged at SEVERE and not rethrown.
 */
package se.calrelix.venus.core.support;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.naming.NamingException;

import se.calrelix.venus.core.ModeResolver;
import se.calrelix.venus.core.domain.licence.LicenceKey;
import se.digitman.util.DateUtilities;

public class SubscriptionHandler {

	/**
	 * Subject and body are built before sending, so any exception they throw, such as a
	 * NullPointerException from a null invoicing interval, reaches the caller. Only
	 * NamingException and MessagingException are caught.
	 */
	public void executeChange(LicenceKey licence) {
		try { 
			MailSender.sendMail(createSubject(licence), createMessage(licence));
		} catch (NamingException ex) {
			Logger.getLogger(SubscriptionHandler.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MessagingException ex) {
			Logger.getLogger(SubscriptionHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private String createMessage(LicenceKey licence) {
		StringBuilder builder = new StringBuilder();
		// Lines end with the platform's line separator, so the body's line breaks differ between
		// operating systems.
		builder.append("Licensnyckel: ").append(licence.getId()).append(System.getProperty("line.separator"));
		builder.append("Kundnummer: ").append(licence.getCustomerId()).append(System.getProperty("line.separator"));
		builder.append("Kund: ").append(licence.getCustomerName()).append(System.getProperty("line.separator"));
		builder.append("Adress: ").append(licence.getCustomerAddress()).append(System.getProperty("line.separator"));
		builder.append("Telefon: ").append(licence.getCustomerPhone()).append(System.getProperty("line.separator"));
		builder.append("Faktureringsadress: ").append(licence.getCustomerEmail()).append(System.getProperty("line.separator"));
		builder.append(System.getProperty("line.separator"));
		// Dates are rendered through DateUtilities.toString.
		builder.append("Avtalsdatum: ").append(new DateUtilities(licence.getSubscriptionChanged()).toString()).append(System.getProperty("line.separator"));
		builder.append("Testperiodes utgång: ").append(new DateUtilities(licence.getExpires()).toString()).append(System.getProperty("line.separator"));
		builder.append("Faktureringsintervall: ").append(licence.getInvoicingInterval().getDisplayName()).append(System.getProperty("line.separator"));
		builder.append(System.getProperty("line.separator"));
		builder.append("Antal företag: ").append(licence.getNbrOfOrganisations()).append(System.getProperty("line.separator"));
		builder.append("Antal användare: ").append(licence.getNbrOfUsers()).append(System.getProperty("line.separator"));
		builder.append(System.getProperty("line.separator")); 
		// The licence id is appended directly to the crm/url setting with no separator added, and
		// this final line has no trailing line break.
		builder.append("Länk till Crm: ").append(ModeResolver.getSetting("crm/url")).append(licence.getId());
	 
		return builder.toString();
	}

	private String createSubject(LicenceKey licence) {
		StringBuilder builder = new StringBuilder();
		builder.append("BLe - kund ").append(licence.getId()).append(" / ").append(licence.getCustomerId()).append(" har valt faktureringsintervall");
		return builder.toString();
	}

}
