package se.calrelix.venus.core.support;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import se.calrelix.venus.core.ModeResolver;

/**
 * Sends a plain text mail through the mail session that the server binds under JNDI name
 * mail/Session. The recipient is the mail/recipient setting of defaults.xml.
 */
public class MailSender {

	public static void sendMail(String subject, String text) throws NamingException, MessagingException {
		Session session = (Session) new InitialContext().lookup("java:comp/env/mail/Session");
		MimeMessage message = new MimeMessage(session);
		message.setFrom();
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(ModeResolver.getSetting("mail/recipient")));
		message.setSubject(subject, "UTF-8");
		message.setText(text, "UTF-8");
		Transport.send(message);
	}
}
