/*
 * Carries one account line of a RegistrationGuide: the account number, its share of the balance, a
 * sort position and an optional info tag, with a back-reference to the owning guide. All values
 * are wrapper types, so anything never set reads as null.
 */
package se.calrelix.venus.accounting.wizard.xml;

public class RegistrationGuideAccount {
 
	private String name;
	private String accountNumber;
	/**
	 * RegistrationGuideFactory leaves this null when the info attribute is missing or empty.
	 */
	private String infoTag;
	private Integer sortOrder;
	private Boolean manuallyEditable;
	private Double balancePercentage;
	private RegistrationGuide registrationGuide;
	

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}
	
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	
	/**
	 * Returns a Boolean that is null when never set, so unboxing it straight into a boolean would
	 * throw.
	 */
	public Boolean isManuallyEditable() {
		return manuallyEditable;
	}
	
	public void setManuallyEditable(Boolean manuallyEditable) {
		this.manuallyEditable = manuallyEditable;
	}
	
	public Double getBalancePercentage() {
		return balancePercentage;
	}
	
	public void setBalancePercentage(Double balancePercentage) {
		this.balancePercentage = balancePercentage;
	}

	public RegistrationGuide getRegistrationGuide() {
		return registrationGuide;
	}

	public void setRegistrationGuide(RegistrationGuide registrationGuide) {
		this.registrationGuide = registrationGuide;
	}

	public String getInfoTag() {
		return infoTag;
	}

	public void setInfoTag(String infoTag) {
		this.infoTag = infoTag;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}
}
