package se.calrelix.venus.accounting.wizard.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A registration guide read from account-coding-guide.xml: its code (the name, e.g. "G301"), the
 * description shown to the user, the kind of event and its account lines in file order.
 */
public class RegistrationGuide {

	public enum Type {
		IN, OUT, MISCELLANOUS
	}

	private final String name;
	private String description;
	private Type type;
	private final List<RegistrationGuideAccount> accounts = new ArrayList<RegistrationGuideAccount>();

	public RegistrationGuide(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public List<RegistrationGuideAccount> getAccounts() {
		return accounts;
	}

	public void addAccount(RegistrationGuideAccount account) {
		accounts.add(account);
	}

	/**
	 * The description, as the guide lists show it.
	 */
	@Override
	public String toString() {
		return description;
	}
}
